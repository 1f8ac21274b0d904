/*
 * Lists the Category values of the given array as rows, one per element in array order. Each row
 * shows the title and icon that the Category gives for the context, and a tap passes that Category
 * to onClick. Each bind resets the title's text size and replaces the image and click listener,
 * because holders are reused across positions.
 */
package com.lorvaria.joyfulwalk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Category
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

class NewsCategoryAdapter(
    val context: Context,
    val categoryList: Array<Category>,
    val onClick: (category: Any?) -> Unit?
):RecyclerView.Adapter<NewsCategoryAdapter.ViewHolder>(){

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var title : TextView = itemView.findViewById(R.id.cell_category_title)
        var image : ImageView = itemView.findViewById(R.id.cell_category_image)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_news_category,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        FontSizeUtil.setMultipleTextViewFontSize(context,18f,holder.title)

        val categoryItem = categoryList[position]

        holder.title.text = categoryItem.getName(context)
        holder.image.setImageDrawable(categoryItem.getImage(context))
        // The listener captures this row's Category, so a tap reports the item bound here, not
        // whatever position the holder is later reused for.
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onClick(categoryItem)
            }
        })
    }

}
