/*
 * Shows the news tab: a two-column grid of categories, each opening a category screen, and a list
 * of today's news fetched through the view model. The fetch runs on every resume and on each
 * pull-to-refresh. Its result code decides whether the list is filled, retried two seconds later,
 * or the account is logged out. Fetched items live in todayNewsList, which is cleared and refilled
 * before a new adapter is set. Any retry still pending on the handler is dropped in onDestroy.
 */
package com.lorvaria.joyfulwalk.ui.news

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Category
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.NewsViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.NewsCategoryAdapter
import com.lorvaria.joyfulwalk.ui.adapter.NewsItemAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class NewsFragment : Fragment() {
    private lateinit var mActivity: Activity
    private val newsViewModel: NewsViewModel = NewsViewModel()
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; only the delayed retries use it.
     */
    private val handler: Handler = Handler()

    /**
     * Holds only the latest successful fetch, because it is cleared before each refill, so
     * repeated responses never stack duplicate items.
     */
    private var todayNewsList: MutableList<News> = arrayListOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws when the fragment is not attached; later code uses this field as its context, so
        // onCreateView must run before it.
        mActivity = activity ?: throw NullPointerException()
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    /**
     * Font sizing and every lookup here go through requireView, so they can only run once the view
     * exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 手机设置字体大小对app失效
        updateFontScale()

        // 设置标题
        requireView().findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.action_bar_title_news)

        // 隐藏返回
        requireView().findViewById<ImageView>(R.id.btn_back)?.visibility = View.GONE

        // 下拉更新listener
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // The spinner this starts is closed at the end of the fetch's observer, not here.
            getTodayNews()
        }

        // RecyclerView 设置 和 adapter 设置
        requireView().findViewById<RecyclerView>(R.id.rv_news_category).layoutManager =
            GridLayoutManager(mActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_today_news).layoutManager =
            LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_news_category).adapter =
            NewsCategoryAdapter(mActivity, Category.values(), {
                // The adapter hands back the clicked item untyped; it is cast to Category to read
                // its id and display name.
                NewsInCategoryActivity.startActivity(mActivity, (it as Category).id, it.getName(mActivity))
            })
    }

    override fun onResume() {
        super.onResume()
        getTodayNews()
    }

    private fun getTodayNews() {
        // Each call attaches another observer, with the fragment as lifecycle owner, to whatever
        // getTodayNewsList returns.
        newsViewModel.getTodayNewsList().observe(
            this,
            Observer {
                when (it) {
                    is ResultMapper.Success -> {
                        val body: ResponseBody<Array<News>>? = it.data.body()
                        // A missing body gives a null code, which matches no branch, so only the
                        // refresh is finished, reported as failed.
                        when (body?.code) {
                            0 -> {
                                // 从服务器加载数据
                                todayNewsList.clear()
                                body.data?.forEach { news -> todayNewsList.add(news) }
                                // If data is null or an empty array, the size is 0, so the
                                // placeholder shows the no-news text and the list is hidden; the
                                // adapter is still set below.
                                if (todayNewsList.size > 0) {
                                    requireView().findViewById<LinearLayout>(R.id.no_items_available).visibility =
                                        View.GONE
                                    requireView().findViewById<ViewGroup>(R.id.rv_today_news).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<TextView>(R.id.no_items).text =
                                        getString(R.string.no_news)
                                    requireView().findViewById<LinearLayout>(R.id.no_items_available).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<ViewGroup>(R.id.rv_today_news).visibility =
                                        View.GONE
                                }
                                // A fresh adapter wraps the same list instance; a click casts the
                                // item to News and opens its content by id.
                                requireView().findViewById<RecyclerView>(R.id.rv_today_news).adapter =
                                    NewsItemAdapter(
                                        mActivity,
                                        todayNewsList,
                                        { news -> NewsContentActivity.startActivity(mActivity, (news as News).id) })
                            }
                            // Codes 21, 22 and 23 schedule another fetch after 2000 ms.
                            21, 22, 23 -> {
                                // 2秒后重试
                                handler.postDelayed(object : Runnable {
                                    override fun run() {
                                        getTodayNews()
                                    }
                                }, 2000)
                                // Returning early skips finishing the refresh, so the spinner
                                // stays up until a later response reaches the end of the observer.
                                return@Observer
                            }
                            // Code 101 first calls the logout request, then clears the local
                            // session on whatever result it emits.
                            101 -> AccountViewModel().logoutAccount().observe(this,
                                Observer {
                                    LogoutUtil.logout(mActivity)
                                })

                        }
                    }
                    is ResultMapper.Error -> {
                        // 无网络时
                        Toast.makeText(
                            mActivity,
                            getString(R.string.no_network),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
                // 停止刷新
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishRefresh(0, (it as? ResultMapper.Success)?.data?.body()?.code == 0, false)
            }
        )
    }

    // 更新字体大小
    private fun updateFontScale() {
        // The title gets 21f and the placeholder text 36f.
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            21f,
            requireView().findViewById(R.id.action_bar_title)
        )
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            36f,
            requireView().findViewById(R.id.no_items)
        )
    }

    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler, not just one
        // retry.
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
