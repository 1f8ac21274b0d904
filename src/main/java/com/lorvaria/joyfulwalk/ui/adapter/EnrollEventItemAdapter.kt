/*
 * Binds a list of Event records into rows from cell_enroll_event_item. Each row shows the event's
 * name, reformatted date, time, the two leader names and an applied marker. onCreateViewHolder
 * inflates a row whose ViewHolder caches all eight views. onBindViewHolder sets font sizes, fills
 * in the text, then decides the dimmed state in two steps: first the event status, then the header
 * flags. Tapping anywhere on a row hands the Event to onClick.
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
import com.lorvaria.joyfulwalk.include.enum_.EventStatus
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.util.DateFormatUtil
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

import java.text.SimpleDateFormat

class EnrollEventItemAdapter(
        val context: Context,
        private val eventsList: List<Event>,
        val onClick: (Any) -> Unit)
    : RecyclerView.Adapter<EnrollEventItemAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return eventsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.also {
            FontSizeUtil.setMultipleTextViewFontSize(context, 16f, it.title)
            FontSizeUtil.setMultipleTextViewFontSize(context, 14f, it.leader, it.leader2, it.btnDetail, it.applied)
            FontSizeUtil.setMultipleTextViewFontSize(context, 12f, it.date, it.dayTime)
        }.run {

            val event = eventsList[position]
            event.run {
                title.text = name
                // activity_date must be non-null and parse as yyyy-MM-dd; the !! throws on null,
                // so an event with no date stops the bind.
                val eventDate = DateFormatUtil.getDateWithPattern("yyyy-MM-dd", activity_date!!)
                val format = SimpleDateFormat("MM月d日")
                date.text = format.format(eventDate)
                dayTime.text = activity_time

                // Events the user already joined are dimmed and marked as applied
                when(getEventStatus()) {
                    EventStatus.ENROLLED, EventStatus.CHECK_IN, EventStatus.CHECKED_IN -> {
                        holder.image.alpha = 0.2f
                        applied.visibility = View.VISIBLE
                    }
                    else -> {
                        // Resetting alpha and visibility here matters because a recycled holder
                        // may still carry the dimmed state of an earlier event.
                        holder.image.alpha = 1f
                        applied.visibility = View.GONE
                    }
                }

                // This runs after the status check, so it overrides it. An event whose status is
                // outside the three joined states, but where is_header1 or is_header2 is true,
                // still ends at alpha 0.2 with the applied label shown.
                if (is_header1 || is_header2) {
                    holder.image.alpha = 0.2f
                    applied.visibility = View.VISIBLE
                }

                // Builds "label:name" and falls back to a dash when header1 is null, so an event
                // with no first leader shows the label followed by ":-".
                leader.text = String.format("%s:%s",
                        context.getString(R.string.registration_role_leader),
                        header1?.real_name ?: "-")
                leader2.text = String.format("%s:%s",
                        context.getString(R.string.registration_role_leader2),
                        header2?.real_name ?: "-")

            }

            // The listener is reassigned on each bind so a recycled holder reports the current
            // event, not an earlier one.
            itemView.setOnClickListener {
                onClick(event)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater
                .from(context)
                .inflate(R.layout.cell_enroll_event_item, parent, false)

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title = itemView.findViewById<TextView>(R.id.event_item_title)!!
        var applied = itemView.findViewById<TextView>(R.id.event_item_applied)!!
        var leader = itemView.findViewById<TextView>(R.id.event_item_leader)!!
        var leader2 = itemView.findViewById<TextView>(R.id.event_item_leader2)!!
        var date = itemView.findViewById<TextView>(R.id.event_item_date)!!
        var dayTime = itemView.findViewById<TextView>(R.id.event_item_day_time)!!
        var image = itemView.findViewById<ImageView>(R.id.event_item_image)!!
        var btnDetail = itemView.findViewById<TextView>(R.id.event_item_btn_detail)!!
    }

}
