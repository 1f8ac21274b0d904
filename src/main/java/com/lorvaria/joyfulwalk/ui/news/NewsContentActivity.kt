/*
 * Shows one news item whose id arrives as the "newsId" intent extra; without that id the screen
 * closes at once. The observer fills the title, date, author and image, then gives the item's
 * content array to a ContentAdapter on the RecyclerView. Codes 21, 22 and 23 repeat the request
 * after two seconds on the shared handler. Code 101 sends a logout request and then calls
 * LogoutUtil.logout. A failed call shows a network toast.
 */
package com.lorvaria.joyfulwalk.ui.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.Content
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.NewsViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.ZoomyFragment
import com.lorvaria.joyfulwalk.ui.adapter.ContentAdapter

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_news_content.*

import retrofit2.Response

class NewsContentActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var mActivity: AppCompatActivity
    val newsViewModel = NewsViewModel()
    /**
     * -1 means no id; onCreate finishes the activity when newsId still has this value.
     */
    var newsId = -1
    var newsContentList: Array<Content>? = null
    var adapter: ContentAdapter? = null

    var handler = Handler()

    companion object {
        fun startActivity(context: Context, newsId: Int?) {
            val intent = Intent(context, NewsContentActivity::class.java)
            intent.putExtra("newsId", newsId)
            // No flags are set, so this screen stacks on top of the caller, and its back button
            // simply finishes it.
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_content)
        mActivity = this

        // When the extra is missing, the hasExtra check keeps newsId at -1. getIntExtra also falls
        // back to -1, so both paths end in the finish below.
        if (intent.hasExtra("newsId"))
            newsId = intent.getIntExtra("newsId", -1)
        if (newsId == -1) {
            finish()
            // Returning here skips view setup and the request, so no observer is registered for a
            // screen that is closing.
            return
        }

        action_bar_title?.text = getString(R.string.action_bar_title_news_content)
        btn_back?.setOnClickListener(this)

        rv_news_content.layoutManager = LinearLayoutManager(mActivity)
        getNewsContent()
    }

    /**
     * Runs on every resume, not only after creation, so the sizes are reapplied each time the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        updateFontScale()
    }

    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 21f,
            action_bar_title, news_content_title
        )
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 16f,
            news_content_date, news_content_author
        )
    }

    override fun onClick(v: View?) {
        when (v) {
            btn_back -> finish()
        }
    }

    internal fun getNewsContent() {
        // The same call serves the first load and each delayed retry, always with the newsId read
        // in onCreate.
        newsViewModel.getNewsContent(newsId)
            .observe(this, object : Observer<ResultMapper<Response<ResponseBody<Array<News>>>>> {
                override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<News>>>>) {
                    if (result is ResultMapper.Success) {
                        val body = result.data.body()
                        // This when has no else branch, so any other code, or a null body, changes
                        // nothing on screen.
                        when (body?.code) {
                            0 -> {
                                // getOrNull keeps an empty data array from throwing. With no item,
                                // the views keep their layout text and the list gets whatever
                                // newsContentList already holds.
                                val news = body.data?.getOrNull(0)
                                if (news != null) {
                                    news_content_title.text = news.title
                                    news_content_date.text = news.releaseAt
                                    news_content_author.text = news.created_by

                                    // The image view gets a picture and a tap-to-zoom listener
                                    // only when the item has an image path. That path is appended
                                    // to the host string from ApiFactory.fileHost.
                                    news.image?.let { image ->
                                        Glide.with(mActivity)
                                            .load(ApiFactory.fileHost("https://www.news-server.example/") + image)
                                            .into(news_content_image)

                                        news_content_image.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(view: View) {
                                                ZoomyFragment.beginTransaction(
                                                    mActivity,
                                                    ApiFactory.fileHost("https://www.news-server.example/") + image
                                                )
                                            }
                                        })
                                    }
                                    newsContentList = news.content
                                }
                                // The adapter is built once, from the array known at that moment
                                // or an empty one; later successes only call notifyDataSetChanged
                                // on it.
                                if (adapter == null) {
                                    adapter = ContentAdapter(mActivity, (newsContentList ?: arrayOf())) {

                                    }
                                    rv_news_content.adapter = adapter
                                } else {
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // A retry leaves the loaded views untouched and shows the user nothing
                            // while waiting.
                            21, 22, 23 -> {
                                // Retry after a short delay
                                handler.postDelayed({
                                    getNewsContent()
                                }, 2000)
                            }
                            101 -> {
                                // Log out on the server, then locally
                                AccountViewModel().logoutAccount()
                                    .observe(this@NewsContentActivity, object :
                                        Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                                        override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>) {
                                            LogoutUtil.logout(mActivity)
                                        }
                                    })
                            }
                        }
                    } else if (result is ResultMapper.Error) {
                        // This screen has no progress bar to hide, so the error path ends with
                        // this toast.
                        Toast.makeText(
                            mActivity,
                            getString(R.string.no_network),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
