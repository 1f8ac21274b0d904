/*
 * Binds a list of CheckPoint records into rows from cell_check_point_item. Each row shows a number
 * counted from one, a title supplied by the park and a preview image loaded with Glide.
 * onBindViewHolder wires three click targets. The map button and the content button both go to the
 * shared onClick callback, while the image opens YoutubeFragment directly. Titles come from the
 * park given at construction and are chosen by row position, not by anything in the CheckPoint
 * itself.
 */
package com.lorvaria.joyfulwalk.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPoint
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.ui.youtube.YoutubeFragment

import com.bumptech.glide.Glide

class EventCheckPointAdapter(
        val activity: AppCompatActivity,
        val park: Park,
        private val checkPointList: List<CheckPoint>,
        val onClick: (Any) -> Unit)
    : RecyclerView.Adapter<EventCheckPointAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return checkPointList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.also {
            FontSizeUtil.setMultipleTextViewFontSize(activity, 21f, it.number, it.title)
            FontSizeUtil.setMultipleTextViewFontSize(activity, 14f, it.btnShowMap, it.btnCheckPointContent)
        }.run {

            val checkPointItem = checkPointList[position]
            // video_image is a path appended to the server root. When it is null, a recycled
            // holder's earlier picture is cleared.
            checkPointItem.video_image?.let {
                Glide.with(activity)
                        .load(ApiFactory.fileHost("https://www.walk-server.example/") + it)
                        .into(image)
            } ?: Glide.with(activity).clear(image)
            // Numbers count from one, so position 0 shows "1".
            number.text = (position + 1).toString()
            // Only the first four check points have a name
            title.text = when(position) {
                0 -> park.getCheckPoint1(activity)
                1 -> park.getCheckPoint2(activity)
                2 -> park.getCheckPoint3(activity)
                3 -> park.getCheckPoint4(activity)
                else -> ""
            }

            // onClick receives an Int position here but a CheckPoint from the content button, so
            // the callback must tell the two apart by type.
            btnShowMap.setOnClickListener {
                onClick(position)
            }

            image.setOnClickListener {
                // With no video_url, a tap on the image does nothing, although the listener stays
                // installed.
                checkPointItem.video_url?.let{
                    YoutubeFragment.beginTransaction(activity, it)
                }
            }

            btnCheckPointContent.setOnClickListener {
                onClick(checkPointItem)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater
                .from(activity)
                .inflate(R.layout.cell_check_point_item, parent, false)

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup uses !!, so inflating a layout that lacks any of these ids fails as soon as
         * the holder is built.
         */
        var number = itemView.findViewById<TextView>(R.id.check_point_number)!!
        var title = itemView.findViewById<TextView>(R.id.check_point_title)!!
        var image = itemView.findViewById<ImageView>(R.id.check_point_image)!!
        var btnShowMap = itemView.findViewById<TextView>(R.id.btn_show_map)!!
        var btnCheckPointContent = itemView.findViewById<TextView>(R.id.btn_check_point_content)!!
    }

}
