/*
 * Shows a paged list of news items for one category passed in through intent extras, and opens an
 * item's detail screen when it is tapped. onCreate reads the extras and wires up pull-to-refresh
 * and a bottom-of-scroll listener. Both of these, plus the first load, call getNewsListInCategory,
 * which observes the view model result and appends to one list that backs the adapter.
 * isFetchingData and isEndReach gate every load, so only one request runs at a time and none runs
 * after a short page; currentPage and lastNewsId carry paging state between calls. Server codes
 * decide between showing data, logging out, retrying after two seconds, or just stopping the
 * refresh indicators.
 */
package com.lorvaria.joyfulwalk.ui.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.NewsViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.NewsItemAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_news_in_category.*

class NewsInCategoryActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mActivity: AppCompatActivity
    private var categoryName: String? = null
    // -1 means no category was passed, and onCreate then finishes the screen.
    private var categoryId = -1
    // Next page to request; it moves up by one after each response with code 0.
    private var currentPage: Int = 1
    private var pageSize: Int = 20
    // Id of the first listed item, sent with later page requests; it stays 0 until a load produces
    // a non-null first id.
    private var lastNewsId: Int = 0
    private val newsViewModel = NewsViewModel()
    private var adapter: NewsItemAdapter? = null
    private var newsListInCategory = mutableListOf<News>()
    // Total reported with page 1; if a later page reports a different total, the list reloads from
    // page 1.
    private var newsTotal = 0
    // Both flags are checked at the top of getNewsListInCategory, and either one being true drops
    // the call.
    private var isFetchingData: Boolean = false
    private var isEndReach: Boolean = false
    // Holds the delayed retries for codes 21 to 23; onDestroy clears them.
    private val handler = Handler()



    companion object {
        // The extra keys must match the ones onCreate reads.
        fun startActivity(context: Context, categoryId: Int, categoryName: String?) {
            val intent = Intent(context, NewsInCategoryActivity::class.java)
            intent.putExtra("categoryId", categoryId)
            intent.putExtra("categoryName", categoryName)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_in_category)
        mActivity = this

        if (intent.hasExtra("categoryId")) {
            categoryId = intent.getIntExtra("categoryId", -1)
        }

        // A missing id also leaves -1 here, so the screen closes before any views are wired or any
        // request is sent.
        if (categoryId == -1) {
            finish()
            return
        }

        if (intent.hasExtra("categoryName")) {
            categoryName = intent.getStringExtra("categoryName")
        }

        action_bar_title?.let {
            // The category name (empty if absent) is joined directly to the list-title string,
            // with no separator.
            val title = String.format(
                    "%s%s",
                    categoryName ?: "",
                    getString(R.string.action_bar_title_news_list)
            )
            action_bar_title.text = title
        }

        btn_back?.setOnClickListener(this)

        // Load-more is off, so paging happens only through the scroll listener below.
        refreshLayout?.setEnableLoadMore(false)

        refreshLayout?.setOnRefreshListener {
            // Clearing the end flag lets the page-1 reload with lastId 0 pass the guard; a fetch
            // already in flight still blocks it.
            isEndReach = false
            getNewsListInCategory(1, 0)
        }

        rv_news_in_category.layoutManager = LinearLayoutManager(mActivity)
        nsv_news_in_category.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, _, _, _ ->

            val child: View = view.getChildAt(0)

            // Load the next page once the bottom of the content is reached
            if (child.bottom - (view.height + view.scrollY) == 0) {
                // The listener can fire repeatedly at the exact bottom, and isFetchingData keeps
                // these from becoming duplicate requests.
                getNewsListInCategory(currentPage, lastNewsId)
            }
        })

        getNewsListInCategory(currentPage, lastNewsId)
    }


    private fun getNewsListInCategory(page: Int, lastId: Int) {
        if (isFetchingData || isEndReach) return

        isFetchingData = true

        // Each call adds a new observer tied to this activity's lifecycle.
        newsViewModel.getNewsListInCategory(
                categoryId,
                page,
                pageSize,
                lastId
        ).observe(this, Observer { result ->

            if (result is ResultMapper.Success) {

                val response = result.data.body()

                when (response?.code) {

                    0 -> {

                        val data = response?.data
                        // Page 1 resets the list and the paging state; currentPage ends up as 2
                        // after the increment below.
                        if (page == 1) {
                            newsListInCategory.clear()
                            currentPage = page
                            lastNewsId = lastId
                            newsTotal = data?.getOrNull(0)?.total ?: 0
                        } else if (newsTotal != data?.getOrNull(0)?.total ?: 0) {
                            // The total changed on the server, reload from the first page
                            isFetchingData = false
                            isEndReach = false
                            // Both flags are cleared first so the recursive call passes the guard;
                            // returning skips appending this page.
                            getNewsListInCategory(1, 0)
                            return@Observer
                        }

                        // Items are appended in order, with no check for duplicates.
                        data?.getOrNull(0)?.data?.let {list ->
                            list.forEach {
                                newsListInCategory.add(it)
                            }
                        }

                        // The adapter is created once around the same list object, so later
                        // appends only need notifyDataSetChanged.
                        if (adapter == null) {
                            adapter = NewsItemAdapter(
                                    mActivity,
                                    newsListInCategory
                            ) {
                                NewsContentActivity.startActivity(mActivity, (it as News).id)
                            }
                            rv_news_in_category.adapter = adapter
                        } else {
                            adapter?.notifyDataSetChanged()
                        }

                        if (newsListInCategory.size > 0) {
                            // A null first id leaves 0 here, so the next load tries to set it
                            // again.
                            if (lastNewsId == 0 && newsListInCategory.size > 0) {
                                lastNewsId = newsListInCategory[0].id ?: 0
                            }
                            rv_news_in_category.visibility = View.VISIBLE
                            no_items_available.visibility = View.GONE
                        } else {
                            no_items.text = getString(R.string.no_news)
                            rv_news_in_category.visibility = View.GONE
                            no_items_available.visibility = View.VISIBLE
                        }

                        // A full page means more may follow: with pageSize 20, a page of 20 items
                        // keeps paging on, while a page of 13 sets isEndReach and shows the
                        // no-more-data footer.
                        if ((data?.getOrNull(0)?.data?.size ?: 0) >= pageSize && newsListInCategory.size != 0) {
                            no_more_data.visibility = View.GONE

                        } else {
                            isEndReach = true
                            no_more_data.visibility =
                                    if (newsListInCategory.size != 0) View.VISIBLE else View.GONE
                        }

                        refreshLayout?.finishRefresh(0, true, false)
                        refreshLayout?.finishLoadMore()
                        isFetchingData = false
                        currentPage += 1
                    }

                    // isFetchingData is not cleared in this branch, so every later load returns at
                    // the guard.
                    101 -> {
                        AccountViewModel().logoutAccount().observe(this, Observer {
                            LogoutUtil.logout(mActivity)
                        })
                    }

                    21, 22, 23 -> {

                        // Retry the same request after a delay
                        handler.postDelayed({
                            isFetchingData = false
                            getNewsListInCategory(page, lastId)
                        }, 2000L)

                    }

                    else -> {
                        // Any other code stops the indicators and releases the guard, leaving the
                        // list and the page unchanged.
                        refreshLayout?.finishRefresh(0, true, false)
                        refreshLayout?.finishLoadMore()
                        isFetchingData = false
                    }
                }

            } else if (result is ResultMapper.Error) {

                // Any Error result shows the no-network message; currentPage is unchanged, so the
                // next scroll to the bottom requests the same page again.
                Toast.makeText(
                        mActivity,
                        getString(R.string.no_network),
                        Toast.LENGTH_LONG
                ).show()

                refreshLayout?.finishRefresh(0, true, false)
                refreshLayout?.finishLoadMore()
                isFetchingData = false
            }
        })
    }

    private fun updateFontScale() {
        // Each view gets its own base size, passed to FontSizeUtil.
        FontSizeUtil.setMultipleTextViewFontSize(
                mActivity,
                21.0f,
                action_bar_title
        )

        FontSizeUtil.setMultipleTextViewFontSize(
                mActivity,
                36.0f,
                no_items
        )

        FontSizeUtil.setMultipleTextViewFontSize(
                mActivity,
                18.0f,
                no_more_data
        )
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so the sizes are applied again each time the screen returns
        // to the front.
        updateFontScale()
    }

    override fun onClick(v: View?) {
        // Only the back button is handled; clicks from any other view are ignored.
        if (v == btn_back) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
