/*
 * Lists third-party libraries, showing each library's name as a title above its license text.
 */
package com.lorvaria.joyfulwalk.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

class ThirdPartyLicenseAdapter(
    val activity: Activity,
    val thirdPartyLibraryList: Array<String>,
    val thirdPartyLicenseList: Array<String>
) : RecyclerView.Adapter<ThirdPartyLicenseAdapter.ViewHolder>(){

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        val title : TextView = itemView.findViewById(R.id.license_title)
        val content : TextView = itemView.findViewById(R.id.license_content)
    }

    override fun getItemCount(): Int {
        // The row count comes only from the library names. thirdPartyLicenseList must hold at
        // least as many entries, in the same order, because position 3 reads element 3 of both
        // arrays.
        return thirdPartyLibraryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.cell_third_party_library_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Text sizes are set again on each bind because holders are reused.
        FontSizeUtil.setMultipleTextViewFontSize(activity,20f,holder.title)
        FontSizeUtil.setMultipleTextViewFontSize(activity,14f,holder.content)

        holder.title.text = thirdPartyLibraryList[position]
        holder.content.text = thirdPartyLicenseList[position]
    }

}
