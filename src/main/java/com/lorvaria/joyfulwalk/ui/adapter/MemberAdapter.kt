/*
 * Shows each Member as a list row with a name, a role, an attendance marker and a round avatar,
 * and reports taps on a row to the onClick callback. RecyclerView calls getItemCount for the row
 * count and onCreateViewHolder to inflate a cell_member_item view, whose child views ViewHolder
 * looks up once. It then calls onBindViewHolder to fill that holder for one position. Holders are
 * reused, so every bind sets each view's state again rather than relying on the inflated defaults.
 */
package com.lorvaria.joyfulwalk.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.model.Member
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class MemberAdapter (
    val context: Context,
    val memberList: List<Member>,
    val onClick: (member: Any?) -> Unit?
) : RecyclerView.Adapter<MemberAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var name : TextView = itemView.findViewById(R.id.member_list_item_name)
        var role : TextView = itemView.findViewById(R.id.member_list_item_role)

        var attendanceText : TextView = itemView.findViewById(R.id.member_list_item_attendance_text)
        var image : ImageView = itemView.findViewById(R.id.member_list_item_image)

        var attendanceLayout : LinearLayout = itemView.findViewById(R.id.member_list_item_attendance)

        var bottomLine : View = itemView.findViewById(R.id.cell_member_list_bottom_line)
    }

    override fun getItemCount(): Int {
        return memberList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cell_member_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Text sizes are applied on every bind rather than at inflation, so a reused holder always
        // gets them.
        FontSizeUtil.setMultipleTextViewFontSize(context,18f ,holder.name,holder.role)
        FontSizeUtil.setMultipleTextViewFontSize(context,12f,holder.attendanceText)

        val member = memberList[position]

        holder.name.text = member.real_name
        holder.role.text = member.memberRole?.getName(context)

        // INVISIBLE, not GONE, keeps the attendance marker's space, so rows line up whether or not
        // the member has checked in.
        if(member.checkedIn){
            holder.attendanceLayout.visibility = View.VISIBLE
        } else{
            holder.attendanceLayout.visibility = View.INVISIBLE
        }

        // The avatar value is a path joined to the server base URL. It is drawn cropped to a
        // circle.
        // With no avatar, a recycled holder's earlier picture is cleared.
        member.avatar?.let {
            Glide.with(context)
                .load(ApiFactory.fileHost("https://www.elderly-centre.example/") + it)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.image)
        } ?: Glide.with(context).clear(holder.image)

        // The last row has no separator line
        if(memberList.size == position+1){
            // With 5 members, only position 4 gives size == position + 1. The else branch shows
            // the line again on a holder that was last before being reused.
            holder.bottomLine.visibility = View.GONE
        }
        else{
            holder.bottomLine.visibility = View.VISIBLE
        }

        // The callback receives the Member bound here, typed as Any?. Each bind replaces the
        // holder's previous listener.
        holder.itemView.setOnClickListener { onClick(member) }
    }
}
