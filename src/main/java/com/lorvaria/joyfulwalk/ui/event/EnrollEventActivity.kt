/*
 * Lists the events of one park, passed in as the serializable "park" extra, and opens an event's
 * detail screen when a row is tapped. Each onResume and each pull-to-refresh asks EventViewModel
 * for the park's events. On success the observer refills the shared eventList in place and only
 * notifies the adapter, which holds that same list. Result codes 21–23 schedule a retry on the
 * handler, 101 logs out, and any other code shows the server message. When the extra is absent,
 * onCreate finishes the activity at once.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.EnrollEventItemAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import retrofit2.Response

class EnrollEventActivity : AppCompatActivity() {
    private var adapter: EnrollEventItemAdapter? = null
    private lateinit var mActivity: AppCompatActivity
    private val eventViewModel = EventViewModel()
    /**
     * With no argument, Handler binds to the looper of the thread that creates the activity, the
     * main thread, so delayed retries run on the UI thread.
     */
    private val handler = Handler()
    private lateinit var park: Park
    /**
     * The adapter receives this exact list instance, so it is cleared and refilled rather than
     * reassigned; a new list would leave the adapter showing stale rows.
     */
    private var eventList = mutableListOf<Event>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enroll_event)
        mActivity = this
        if (intent?.extras?.containsKey("park")!!) {
            this.park = intent?.extras?.getSerializable("park") as Park
            val actionBarTitle = findViewById<TextView>(R.id.action_bar_title)
            // The title is the park name followed directly by the event string with no separator,
            // so a name "A" and string "B" give "AB".
            actionBarTitle?.text = String.format("%s%s", park.getName(mActivity), getString(R.string.event))
            val btnBack = findViewById<ImageView>(R.id.btn_back)
            btnBack?.setOnClickListener { finish() }

            val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getEventListInPark()
                }
            })

            // Only the layout manager is set here; the adapter is attached after the first
            // successful load.
            findViewById<RecyclerView>(R.id.rv_enroll).layoutManager = LinearLayoutManager(mActivity)
        } else {
            finish()
        }
    }

    private fun updateFontScale() {
        // Runs from onResume, so both sizes are applied again each time the screen comes back to
        // the foreground.
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            21f,
            findViewById<TextView>(R.id.action_bar_title)
        )
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            36f,
            findViewById<TextView>(R.id.no_items)
        )

    }
    override fun onResume() {
        super.onResume()
        updateFontScale()
        // Reloading on every resume refreshes the list after returning from an event's detail
        // screen.
        getEventListInPark()
    }

    private fun getEventListInPark() {
        getEventListInPark(park.id)
    }

    private fun getEventListInPark(parkId: Int) {
        // The LiveData is observed with this activity as lifecycle owner, so callbacks stop once
        // it is destroyed.
        eventViewModel.getEventListInPark(parkId).observe(this, object : Observer<ResultMapper<Response<ResponseBody<Array<Event>>>>> {
            override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<Event>>>>) {
                when (result) {
                    is ResultMapper.Success<Response<ResponseBody<Array<Event>>>> -> {
                        val body = result.data.body()
                        // A null body matches no code and falls through to the else branch.
                        when (body?.code) {
                            0 -> {
                                eventList.clear()
                                // Null data leaves the list empty, which leads to the no-events
                                // panel below.
                                body.data?.let {
                                    for (event in it) {
                                        eventList.add(event)
                                    }
                                }
                                // Exactly one of the empty panel and the list is visible after
                                // each successful load.
                                if (eventList.size > 0) {
                                    findViewById<LinearLayout>(R.id.no_items_available).visibility = View.GONE
                                    findViewById<RecyclerView>(R.id.rv_enroll).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.no_items).text = getString(R.string.no_events)
                                    findViewById<LinearLayout>(R.id.no_items_available).visibility = View.VISIBLE
                                    findViewById<RecyclerView>(R.id.rv_enroll).visibility = View.GONE
                                }
                                if (adapter == null) {
                                    // Created only on the first success, and later loads reuse it.
                                    // The click lambda casts the item to Event and opens its
                                    // detail screen by the event's code.
                                    adapter = EnrollEventItemAdapter(mActivity, eventList) { event ->
                                        EventDetailActivity.startActivity(this@EnrollEventActivity, (event as Event).code)
                                    }
                                    findViewById<RecyclerView>(R.id.rv_enroll).adapter = adapter
                                } else {
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // Retry the request after a short delay for these codes
                            21,
                            22,
                            23 -> {
                                // The retry reuses the same parkId after 2000 ms and repeats for
                                // as long as the server keeps answering 21, 22 or 23.
                                handler.postDelayed({
                                    getEventListInPark(parkId)
                                }, 2000L)
                            }
                            101 -> {
                                // The result of the logout request is not inspected;
                                // LogoutUtil.logout runs for any outcome.
                                AccountViewModel().logoutAccount().observe(this@EnrollEventActivity, object :
                                    Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                                    override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>?) {
                                        LogoutUtil.logout(mActivity)
                                    }
                                })
                            }
                            else -> {
                                Toast.makeText(mActivity, body?.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    is ResultMapper.Error -> Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    else -> {
                    }
                }
                // This runs after every outcome, including retries and network errors, so the
                // pull-to-refresh indicator always stops, with no delay, as a success for code 0.
                val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                refreshLayout?.finishRefresh(0, (result as? ResultMapper.Success)?.data?.body()?.code == 0, false)
            }
        })
    }
    companion object {
        /**
         * The park is stored under the "park" key, which onCreate checks for before reading it.
         */
        fun startActivity(context: Context, park: Park?) {
            val intent = Intent(context, EnrollEventActivity::class.java)
            intent.putExtra("park", park)
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
