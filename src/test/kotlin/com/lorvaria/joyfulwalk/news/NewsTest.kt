/*
 * Drives the news tab, the category list and the news content screens against server replies
 * seeded from JSON files. The tests check today's list and the categories, paging in steps of 20,
 * pull-to-refresh, the empty states and image zoom. They also check the read mark after a screen
 * resumes, a retry two seconds after codes 21 to 23, a toast on failed replies, and logout when
 * the server no longer knows the session. The last test checks how the News model formats its
 * release date and read flag.
 */
package com.lorvaria.joyfulwalk.news

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.MainActivity
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.rows
import com.lorvaria.joyfulwalk.assertLoggedOut
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.NewsViewModel
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.ZoomyFragment
import com.lorvaria.joyfulwalk.ui.news.NewsContentActivity
import com.lorvaria.joyfulwalk.ui.news.NewsInCategoryActivity
import com.lorvaria.joyfulwalk.visibleTexts
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

class NewsTest : AppTest() {
    /**
     * Built with the same pattern the rows show, so 5 January 2024 becomes "05/01/2024".
     */
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    /**
     * A getter, so each use asks Robolectric for the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Also serves as the id in the content path "api/v1/message/$newest" in the retry and failure
     * tests.
     */
    private val newest = 34 // the seed's latest item, "Centre notice no. 1", released today

    /**
     * Idles the main looper after the click so that the switch to the news tab has run. The
     * controller is returned so a test can pause and resume the activity.
     */
    private fun newsTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.navigation_news).performClick()
        idle()
        return main
    }

    /**
     * The list screen takes its category from these two extras; the name is used for the title, so
     * "Health tips" shows as "Health tips News".
     */
    private fun category(id: Int, name: String) = Robolectric.buildActivity(NewsInCategoryActivity::class.java,
            Intent(app, NewsInCategoryActivity::class.java).putExtra("categoryId", id).putExtra("categoryName", name)).setup().get()

    private fun content(id: Int) = Robolectric.buildActivity(NewsContentActivity::class.java,
            Intent(app, NewsContentActivity::class.java).putExtra("newsId", id)).setup().get()

    /**
     * Runs the main-looper tasks that are due now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The list asks for its next page when scrolled to the bottom, as the paging test relies on.
     */
    private fun scrollToBottom(nsv: NestedScrollView) {
        idleFor(100) // lets the list lay out what it got
        nsv.scrollTo(0, nsv.getChildAt(0).bottom) // clamped to the last screenful; its listener fires
    }

    @Test
    fun newsTabShowsCategoriesAndTodaysNewsAndOpensThem() {
        // The finally block restores the full seed even if login or the wait fails, so the rest of
        // this test and later tests read the normal data.
        server.reset("seed-no-news-today.json")
        val main = try {
            login()
            newsTab().get().also { waitFor("the empty message") { it.findViewById<View>(R.id.no_items_available).isShown } }
        } finally {
            server.reset("seed.json")
        }
        val empty = main.findViewById<View>(R.id.no_items_available)
        assertEquals(listOf("There is no news yet."), visibleTexts(empty))

        login()
        // autoRefresh triggers the same reload a pull down would, so the screen fetches again from
        // the restored seed.
        main.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val todays = main.list(R.id.rv_today_news)
        // idleFor inside the condition keeps the clock moving, so the refresh and its replies can
        // finish between checks.
        waitFor("today's news after pull to refresh") { idleFor(100); todays.isShown && todays.childCount == 2 }
        assertFalse(empty.isShown)
        // Each row reads as title, release date and read mark; both of today's items start unread.
        assertEquals(listOf(listOf("Centre notice no. 1", today, "Unread"), listOf("Health tip no. 1", today, "Unread")), rows(todays))

        val categories = main.list(R.id.rv_news_category)
        assertEquals(listOf("Health tips", "Centre notices", "Walking stories", "Special offers"), rows(categories).flatten())
        // Category images follow position: the first row shows news_category1, and so on up to the
        // fourth.
        assertEquals(listOf(R.drawable.news_category1, R.drawable.news_category2, R.drawable.news_category3, R.drawable.news_category4),
                (0..3).map { shadowOf(categories.getChildAt(it).findViewById<ImageView>(R.id.cell_category_image).drawable).createdFromResId })

        // The second category is Centre notices; its list holds six items, with "Centre notice no.
        // 6" last.
        categories.getChildAt(1).performClick()
        val list = startedActivity(main, NewsInCategoryActivity::class.java)
        assertEquals("Centre notices News", list.text(R.id.action_bar_title))
        waitFor("the category's news") { list.list(R.id.rv_news_in_category).childCount == 6 }
        assertEquals("Centre notice no. 6", rows(list.list(R.id.rv_news_in_category)).last()[0])

        todays.getChildAt(1).performClick()
        val opened = startedActivity(main, NewsContentActivity::class.java)
        waitFor("the news content") { opened.text(R.id.news_content_title) == "Health tip no. 1" }
    }

    @Test
    fun categoryListPagesBy20UntilAShortPageAndRefreshesFromPage1() {
        login()
        val list = category(1, "Health tips")
        val rv = list.list(R.id.rv_news_in_category)
        val end = list.findViewById<View>(R.id.no_more_data)
        val nsv = list.findViewById<NestedScrollView>(R.id.nsv_news_in_category)
        waitFor("page 1") { rv.adapter?.itemCount == 20 }
        assertEquals("Health tips News", list.text(R.id.action_bar_title))
        assertFalse(end.isShown)

        scrollToBottom(nsv)
        waitFor("page 2") { rv.adapter?.itemCount == 25 }
        // Lets the five new rows lay out before rows() reads them.
        idleFor(100)
        assertEquals((1..25).map { "Health tip no. $it" }, rows(rv).map { it[0] })
        assertTrue(end.isShown)
        assertEquals("No more news", list.text(R.id.no_more_data))
        scrollToBottom(nsv) // past the end nothing more is asked for
        // Leaves time for any stray request to land before the count is checked.
        settle(500)
        assertEquals(25, rv.adapter!!.itemCount)

        nsv.scrollTo(0, 0) // back to the top, where a pull down refreshes
        list.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor("page 1 again") { idleFor(100); rv.adapter?.itemCount == 20 }
        assertFalse(end.isShown)

        val none = category(4, "Special offers")
        waitFor("the empty message") { none.findViewById<View>(R.id.no_items_available).isShown }
        assertEquals("There is no news yet.", none.text(R.id.no_items))
        assertFalse(none.list(R.id.rv_news_in_category).isShown || none.findViewById<View>(R.id.no_more_data).isShown)
    }

    @Test
    fun newsContentShowsTheItemMarksItReadAndZoomsItsImage() {
        login()
        val main = newsTab()
        val todays = main.get().list(R.id.rv_today_news)
        waitFor("today's news") { todays.childCount == 2 }
        main.get().list(R.id.rv_news_category).getChildAt(0).performClick()
        val list = startedActivity(main.get(), NewsInCategoryActivity::class.java)
        waitFor("the category's news") { list.list(R.id.rv_news_in_category).childCount > 0 }
        list.list(R.id.rv_news_in_category).getChildAt(0).performClick()

        val content = startedActivity(list, NewsContentActivity::class.java)
        val items = content.list(R.id.rv_news_content)
        waitFor("the content items") { idleFor(100); items.childCount == 3 }
        assertEquals(listOf("News Details", "Health tip no. 1", today, "Health team",
                "Tip 1: walk at a pace that still lets you talk, and rest when you need to.",
                "Drink water before and after every walk."), visibleTexts(content.window.decorView))
        assertTrue(items.getChildAt(1).findViewById<View>(R.id.cell_content_image).isShown)

        val header = content.findViewById<ImageView>(R.id.news_content_image)
        waitFor("the header image from the stand-in") { idleFor(50); header.drawable != null }
        // the stand-in's images/news.png, 240 x 160, fitted to the view's width
        assertEquals(listOf(header.width, header.width * 160 / 240), listOf(header.drawable.intrinsicWidth, header.drawable.intrinsicHeight))
        // Clicking the header adds a ZoomyFragment, whose view's first child is the enlarged
        // ImageView; clicking that view removes the fragment again.
        header.performClick()
        idle()
        val zoomy = content.supportFragmentManager.fragments.single { it is ZoomyFragment }
        assertTrue(zoomy.requireView().isShown)
        val enlarged = (zoomy.requireView() as ViewGroup).getChildAt(0) as ImageView
        waitFor("the enlarged image") { idleFor(50); enlarged.drawable != null }
        zoomy.requireView().performClick()
        idle()
        assertTrue(content.supportFragmentManager.fragments.none { it is ZoomyFragment })

        main.pause().resume() // the News tab shows again and reloads
        // Only the second row, Health tip no. 1, the item just opened, turns to "Read".
        waitFor("the read mark") { rows(todays).map { it.last() } == listOf("Unread", "Read") }
    }

    @Test
    fun newsScreensRetryAfterTwoSecondsOnCodes21To23() {
        login()
        // Each call makes the next reply on that path carry the given code once, so every screen's
        // first request gets 21, 22 or 23.
        server.answerNext("api/v1/index/message", 21, 1)
        server.answerNext("api/v1/message", 22, 1)
        server.answerNext("api/v1/message/$newest", 23, 1)
        val main = newsTab().get()
        val list = category(2, "Centre notices")
        val content = content(newest)
        settle()
        // No adapter and an empty title mean nothing was shown from the coded replies.
        assertNull(main.list(R.id.rv_today_news).adapter)
        assertNull(list.list(R.id.rv_news_in_category).adapter)
        assertEquals("", content.text(R.id.news_content_title))
        // Moves the clock past the two-second retry delay so the screens ask again and get normal
        // replies.
        idleFor(2000)
        waitFor("the answers after the retry") {
            idleFor(100) // in case an answer came late
            main.list(R.id.rv_today_news).adapter?.itemCount == 2 && list.list(R.id.rv_news_in_category).adapter?.itemCount == 6 &&
                    content.text(R.id.news_content_title) == "Centre notice no. 1"
        }
    }

    @Test
    fun newsScreensReportAFailedReplyAndTakeAnEmptyContent() {
        login()
        // Code 0 on the content request leaves an adapter with no items and a blank title, and no
        // error is shown.
        server.answerNext("api/v1/message/$newest", 0, 1)
        val empty = content(newest)
        waitFor("the empty content") { empty.list(R.id.rv_news_content).adapter != null }
        assertEquals(0 to "", empty.list(R.id.rv_news_content).adapter!!.itemCount to empty.text(R.id.news_content_title))

        // All four paths fail once with 404. The test expects three toasts from the screens and an
        // Error result for the category list observed below.
        for (path in listOf("api/v1/index/message/category", "api/v1/index/message", "api/v1/message", "api/v1/message/$newest")) {
            server.answerNext(path, 404, 1)
        }
        var categories: Any? = null
        // observeForever needs no lifecycle owner; the callback keeps the latest result for the
        // check below.
        NewsViewModel().getNewsCategoryList().observeForever { categories = it }
        newsTab()
        category(2, "Centre notices")
        content(newest)
        waitFor("three failures shown") { ShadowToast.shownToastCount() == 3 && categories != null }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_network)))
        assertTrue(categories is ResultMapper.Error)
    }

    @Test
    fun anUnknownSessionLogsOutFromEachNewsScreen() {
        login()
        // After this, every request carries a session the server no longer knows, so each screen
        // finishes and the stored session id is cleared.
        server.forgetSessions()
        for (screen in listOf(newsTab().get(), category(1, "Health tips"), content(newest))) {
            waitFor("logout from ${screen.javaClass.simpleName}") { screen.isFinishing }
            assertLoggedOut(screen)
        }
        assertNull(UserPreference(app).sessionId)
    }

    @Test
    fun releaseDateAndReadMark() {
        val news = News(1, null, "t", "2024-01-05 13:30:00", null, null, null)
        assertEquals("05/01/2024", news.releaseAt)
        assertFalse(news.isRead)
        news.release_at = null
        news.member_id = "2"
        assertEquals("", news.releaseAt)
        assertTrue(news.isRead)
    }
}
