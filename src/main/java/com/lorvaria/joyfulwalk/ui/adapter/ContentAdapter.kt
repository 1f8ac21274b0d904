/*
 * Binds an array of Content items into RecyclerView rows from cell_content_item. Each row shows
 * either the item's text or a network image, and shows nothing for any other type.
 * onCreateViewHolder inflates the row, and ViewHolder looks up its two views once.
 * onBindViewHolder then chooses the visible view from each item's contentType and wires the
 * clicks. Tapping a row passes the Content item to onClick, while tapping an image opens
 * ZoomyFragment on the same address Glide loaded.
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
import com.lorvaria.joyfulwalk.include.enum_.ContentType
import com.lorvaria.joyfulwalk.include.retrofit.model.Content
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.ui.ZoomyFragment

import com.bumptech.glide.Glide

class ContentAdapter(
        val activity: AppCompatActivity,
        var contentList: Array<Content>,
        val onClick: (Any) -> Unit)
    : RecyclerView.Adapter<ContentAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return contentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.also {
            // Text size is reapplied on every bind, before the per-type branch, so a recycled
            // holder gets 16f whatever item it showed before.
            FontSizeUtil.setMultipleTextViewFontSize(activity, 16f, it.textView)
        }.run {

            val contentItem = contentList[position]
            // Each branch sets the visibility of both views because holders are recycled, and a
            // holder last used for an image would otherwise keep showing it.
            when(contentItem.contentType) {
                ContentType.TEXT -> {
                    textView.text = contentItem.content
                    textView.visibility = View.VISIBLE
                    imageView.visibility = View.GONE
                }

                ContentType.IMAGE -> {
                    // Image content holds a path relative to the web server. Without one, a
                    // recycled holder's earlier picture and zoom target are cleared.
                    contentItem.content?.let { content ->
                        Glide.with(activity)
                                .load(ApiFactory.fileHost("https://www.walk-server.example/") + content)
                                .into(imageView)
                        imageView.setOnClickListener {
                            ZoomyFragment.beginTransaction(activity, ApiFactory.fileHost("https://www.walk-server.example/") + content)
                        }
                    } ?: run {
                        Glide.with(activity).clear(imageView)
                        imageView.setOnClickListener(null)
                    }
                    textView.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                }
                else -> {
                    textView.visibility = View.GONE
                    imageView.visibility = View.GONE
                }
            }

            // This is set on every bind so the listener captures this position's item, not the one
            // the holder showed before it was recycled.
            itemView.setOnClickListener {
                onClick(contentItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View = LayoutInflater
                .from(activity)
                .inflate(R.layout.cell_content_item, parent, false)

        return ViewHolder(itemView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes construction fail at once if the inflated layout lacks either id.
         */
        val textView = itemView.findViewById<TextView>(R.id.cell_content_text)!!
        val imageView = itemView.findViewById<ImageView>(R.id.cell_content_image)!!
    }

}
