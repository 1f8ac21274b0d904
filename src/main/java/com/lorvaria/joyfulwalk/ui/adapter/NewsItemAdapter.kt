/*
 * Shows News entries as rows with a title, a release date, an optional picture and a read or
 * unread status made of a colored dot and text. onBindViewHolder fills a reused holder from the
 * News at its position. A tap changes that News object's member_id, asks the whole list to redraw,
 * and then hands the News to onClick. The change is made on the element of newsList itself, so it
 * is seen by the redraw and by any other holder of the same list.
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
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

import com.bumptech.glide.Glide

class NewsItemAdapter(
    val context: Context,
    val newsList: List<News>,
    val onClick: (news: Any?) -> Unit
) : RecyclerView.Adapter<NewsItemAdapter.ViewHolder>(){

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var title : TextView = itemView.findViewById(R.id.cell_news_item_title)
        var date : TextView = itemView.findViewById(R.id.cell_news_item_date)
        var image : ImageView = itemView.findViewById(R.id.cell_news_item_image)
        var statusImage : ImageView = itemView.findViewById(R.id.cell_news_item_status_image)
        var statusText : TextView = itemView.findViewById(R.id.cell_news_item_status_text)
    }

    override fun getItemCount(): Int {
        return newsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cell_news_item,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        FontSizeUtil.setMultipleTextViewFontSize(context, 16f, holder.title)
        FontSizeUtil.setMultipleTextViewFontSize(context, 14f, holder.date, holder.statusText)

        val news = newsList[position]

        holder.title.text = news.title
        holder.date.text = news.releaseAt

        news.image?.let {
            Glide.with(context)
                .load(ApiFactory.fileHost("https://www.elderly-centre.example/") + it)
                .into(holder.image)
        }
        // Both branches set the icon and the text, so a reused holder never keeps the other
        // state's dot or label.
        if(news.isRead){
            holder.statusImage.setImageResource(R.drawable.green_circle)
            holder.statusText.text = context.getString(R.string.news_status_read)
        }
        else{
            holder.statusImage.setImageResource(R.drawable.red_circle)
            holder.statusText.text = context.getString(R.string.news_status_unread)
        }

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?){
                // This mutates the News object held in newsList before the redraw, so every row
                // rebinds from the updated data.
                news.member_id = "-1"

                notifyDataSetChanged()
                onClick(news)
            }
        })
    }
}
