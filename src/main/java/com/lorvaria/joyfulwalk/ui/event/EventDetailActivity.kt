/*
 * Shows one event's details, loaded by the event code that arrives as an intent extra. Each
 * onResume and each pull-to-refresh fetches the event again through EventViewModel. The observer
 * fills the views and stores the event in eventDetails, which onClick then reads to decide what
 * the status button does. Enrolling goes through a confirmation dialog and eventEnrollment, and
 * after success the details are fetched again so the button shows the new status. Server codes 21,
 * 22 and 23 make either request repeat after two seconds on the shared handler, and onDestroy
 * clears that handler.
 */
package com.lorvaria.joyfulwalk.ui.event

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.EventStatus
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.model.Content
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.ContentAdapter
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import retrofit2.Response

class EventDetailActivity: AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * The extra key must match the one onCreate checks with hasExtra and reads into
         * activityCode; without that key the screen finishes at once.
         */
        fun startActivity(context: Context, activityCode: String?) {
            val intent = Intent(context, EventDetailActivity::class.java)
            intent.putExtra("activityCode", activityCode)
            context.startActivity(intent)
        }
    }

    private var progressBarHelper: ProgressBarHelper? = null
    private lateinit var mActivity: AppCompatActivity
    private var contentAdapter: ContentAdapter? = null
    /**
     * Holds the last event from a successful load and stays null until then, so clicks on the
     * status or leader buttons do nothing before the first load.
     */
    private var eventDetails: Event? = null
    private var descriptionsList: Array<Content>? = null
    /**
     * Set only in onCreate when the extra is present; the no-argument getEventDetails reads it.
     */
    private lateinit var activityCode: String
    private val eventViewModel = EventViewModel()
    /**
     * Carries the delayed retries from both requests so that onDestroy can drop them all at once.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_detail)
        mActivity = this
        // The helper is made before any request, because the enrollment confirmation shows it and
        // eventEnrollment dismisses it.
        progressBarHelper = ProgressBarHelper(mActivity)

        // Views and listeners are wired up only when an event code was passed; otherwise nothing
        // is bound and the activity finishes.
        if (intent.hasExtra("activityCode")) {
            activityCode = intent.getStringExtra("activityCode")!!
            findViewById<TextView?>(R.id.action_bar_title)?.text = getString(R.string.event_detail)
            findViewById<ImageView?>(R.id.btn_back)?.setOnClickListener(this)
            findViewById<TextView>(R.id.btn_event_status).setOnClickListener(this)
            findViewById<TextView>(R.id.btn_leader_attendance).setOnClickListener(this)

            // Pull-to-refresh reuses the same loader as onResume, so it ends only when
            // finishRefresh is called at the bottom of the observer.
            findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getEventDetails()
                }
            })

            findViewById<RecyclerView>(R.id.rv_event_detail).layoutManager = LinearLayoutManager(mActivity)
        } else finish()
    }

    override fun onPause() {
        super.onPause()
        // Hides any enrollment progress dialog that is still open when the screen goes to the
        // background.
        progressBarHelper?.dismissDialog()
    }

    /**
     * Runs on every return to the screen, so the font size setting is applied again and the status
     * is reloaded, for example after coming back from the QR screen.
     */
    override fun onResume() {
        super.onResume()
        updateFontScale()
        getEventDetails()
    }

    /**
     * No-argument form for the refresh listener, reading the code stored by onCreate.
     */
    private fun getEventDetails() {
        getEventDetails(activityCode)
    }

    private fun getEventDetails(activityCode: String) {
        // Each call starts a new request with its own LiveData, observed until this activity's
        // lifecycle ends.
        eventViewModel.getEventDetails(activityCode).observe(
            this,
            Observer<ResultMapper<Response<ResponseBody<Array<Event>>>>> { result ->
                when (result) {
                    is ResultMapper.Success -> {
                        // A missing body gives a null code, which lands in the else branch and
                        // shows body?.msg as the toast text.
                        val body = result.data.body()
                        when (body?.code) {
                            // Code 0 is success. Only the first event in data is shown; an empty
                            // data leaves the screen as it was.
                            0 -> {
                                // Get event details
                                eventDetails = body?.data?.getOrNull(0)
                                eventDetails?.let { event ->
                                    event.image?.let {
                                        // The event's image path is appended to the file host to
                                        // form the full URL that Glide loads.
                                        Glide.with(mActivity).load(ApiFactory.fileHost("https://www.walkcentre.example/") + it)
                                            .into(findViewById<ImageView>(R.id.event_detail_image))
                                    }

                                    findViewById<TextView>(R.id.event_detail_title).text = event.name
                                    findViewById<TextView>(R.id.event_detail_code).text = event.code
                                    findViewById<TextView>(R.id.event_detail_date).text = event.activity_date
                                    findViewById<TextView>(R.id.event_detail_apm).text = event.activity_time

                                    // A leader of the event (either flag) always gets the enter
                                    // label plus the leader attendance button, whatever the event
                                    // status is.
                                    if (event.is_header1 || event.is_header2) {
                                        findViewById<TextView?>(R.id.btn_event_status)?.visibility = View.VISIBLE
                                        findViewById<TextView?>(R.id.btn_event_status)?.text = getString(R.string.event_detail_enter)
                                        findViewById<TextView?>(R.id.btn_leader_attendance)?.visibility = View.VISIBLE
                                    } else {
                                        findViewById<TextView?>(R.id.btn_event_status)?.visibility = View.VISIBLE
                                        // Members get a label chosen by status; any other status
                                        // leaves the button visible with empty text.
                                        findViewById<TextView?>(R.id.btn_event_status)?.text = when (event.getEventStatus()) {
                                            EventStatus.NOT_ENROLLED -> getString(R.string.event_detail_apply)
                                            EventStatus.ENROLLED -> getString(R.string.event_detail_you_applied)
                                            EventStatus.CHECK_IN -> getString(R.string.event_detail_attendance)
                                            EventStatus.CHECKED_IN -> getString(R.string.event_detail_enter)
                                            else -> ""
                                        }
                                        // When the member is already enrolled, the button is
                                        // disabled and dimmed to 0.7 alpha, so onClick's ENROLLED
                                        // branch is reached only if the button is still enabled.
                                        findViewById<TextView>(R.id.btn_event_status).isEnabled = event.getEventStatus() != EventStatus.ENROLLED
                                        findViewById<TextView>(R.id.btn_event_status).alpha = if (event.getEventStatus() == EventStatus.ENROLLED) 0.7f else 1f
                                        findViewById<TextView?>(R.id.btn_leader_attendance)?.visibility = View.GONE
                                    }

                                    // When description is null, the list keeps what it showed
                                    // before.
                                    eventDetails?.description?.also { description ->
                                        descriptionsList = description
                                        // The adapter is built once; later loads hand it the new
                                        // description array and call notifyDataSetChanged.
                                        if (contentAdapter == null) {
                                            // The item-click lambda is empty, so tapping a
                                            // description item does nothing.
                                            contentAdapter = ContentAdapter(mActivity, description) {

                                            }
                                            findViewById<RecyclerView>(R.id.rv_event_detail).adapter = contentAdapter
                                        } else {
                                            contentAdapter?.contentList = description
                                            contentAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                    findViewById<TextView>(R.id.event_info_deadline).text = event.enroll_duedate
                                    findViewById<TextView>(R.id.event_info_quota).text = event.enroll_qty.toString()
                                    // Two leaders are joined with "、"; for example, header1 named
                                    // A and header2 named B show "A、B". With no header2, only
                                    // header1's name is shown.
                                    findViewById<TextView>(R.id.event_info_leader).text = if (event.header2 != null) String.format(
                                        "%s、%s",
                                        event.header1?.real_name,
                                        event.header2?.real_name
                                    ) else event.header1?.real_name

                                    // The park is looked up from park_id; an id with no match
                                    // leaves the text null.
                                    findViewById<TextView>(R.id.event_info_place).text = Park.getParkById(event.park_id)?.getName(mActivity)
                                    // A null difficulty is treated as 0, which shows five grey
                                    // stars.
                                    setStar(event.difficuty_degree ?: 0)
                                }
                            }
                            21, 22, 23 -> {
                                // Retry after two seconds without finishing the refresh
                                handler.postDelayed({
                                    getEventDetails(activityCode)
                                }, 2000)
                                // Leaving the observer here skips finishRefresh, so the refresh
                                // indicator keeps spinning until the retry gives a final answer.
                                return@Observer
                            }
                            101 -> {
                                // Log the account out
                                AccountViewModel().logoutAccount().observe(this, Observer {
                                    LogoutUtil.logout(mActivity)
                                })
                            }
                            else -> Toast.makeText(mActivity, body?.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                    is ResultMapper.Error -> {
                        Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    }
                }
                // Reached for every outcome except the retry codes, so the refresh indicator
                // always ends once a final answer arrives, as a success for code 0.
                findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.finishRefresh(0, (result as? ResultMapper.Success)?.data?.body()?.code == 0, false)
            })
    }

    /**
     * Called after the user confirms, with the progress bar already showing. Every final outcome
     * dismisses it, while a retry code keeps it up across the two-second wait. On success the
     * details are reloaded so the button moves to the ENROLLED state.
     */
    private fun eventEnrollment(activityCode: String) {
        eventViewModel.eventEnrollment(activityCode).observe(
            this,
            Observer<ResultMapper<Response<ResponseBody<Any>>>> { result ->
                when (result) {
                    is ResultMapper.Success -> {
                        val body = result.data.body()
                        when (body?.code) {
                            0 -> {
                                // The reload runs on its own observer; the dialog is dismissed
                                // right away rather than after the reload finishes.
                                getEventDetails(activityCode)
                                progressBarHelper?.dismissDialog()
                            }
                            21, 22, 23 -> {
                                // Retry after two seconds
                                handler.postDelayed({
                                    eventEnrollment(activityCode)
                                }, 2000)
                            }
                            101 -> {
                                // Log the account out
                                AccountViewModel().logoutAccount().observe(this, Observer {
                                    LogoutUtil.logout(mActivity)
                                })
                                progressBarHelper?.dismissDialog()
                            }
                            else -> {
                                Toast.makeText(mActivity, body?.msg, Toast.LENGTH_LONG).show()
                                progressBarHelper?.dismissDialog()
                            }
                        }
                    }
                    is ResultMapper.Error -> {
                        Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                        progressBarHelper?.dismissDialog()
                    }
                }
            })
    }

    /**
     * Applies the user's font size setting to three groups, at base sizes 21, 16 and 14. It runs
     * from onResume, so a size change made on another screen shows up on return.
     */
    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, findViewById(R.id.action_bar_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 16f, findViewById(R.id.event_detail_title), findViewById(R.id.btn_event_status),
            findViewById(R.id.btn_leader_attendance), findViewById(R.id.event_info_title), findViewById(R.id.event_detail_description_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 14f, findViewById(R.id.event_detail_code), findViewById(R.id.event_detail_date),
            findViewById(R.id.event_detail_apm), findViewById(R.id.deadline), findViewById(R.id.quota), findViewById(R.id.leader), findViewById(R.id.place), findViewById(R.id.difficulty),
            findViewById(R.id.event_info_deadline), findViewById(R.id.event_info_quota), findViewById(R.id.event_info_leader), findViewById(R.id.event_info_place))
    }

    override fun onClick(v: View) {
        // The clicked view is compared with each looked-up view in turn, and the first match wins.
        when (v) {
            findViewById<ImageView?>(R.id.btn_back) -> finish()
            findViewById<TextView?>(R.id.btn_event_status) -> {
                eventDetails?.also { event ->
                    if (event.is_header1 || event.is_header2) {
                        EventExperienceActivity.startActivity(mActivity, Park.getParkById(event.park_id), event.code)
                    } else {
                        when (event.getEventStatus()) {
                            EventStatus.NOT_ENROLLED -> {
                                // Enrolling needs a yes/no confirmation; only confirm shows the
                                // progress bar and sends the request, and cancel does nothing.
                                val customAlertDialog = CustomAlertDialog(mActivity, getString(R.string.enroll_event_dialog_title),
                                    getString(R.string.enroll_event_dialog_text), object : CustomAlertDialog.OnButtonClickListener() {
                                        override fun onConfirmClick() {
                                            progressBarHelper?.showProgressBar()
                                            eventEnrollment(activityCode)
                                        }
                                        override fun onCancelClick() {}
                                    })
                                customAlertDialog.setConfirmButtonText(getString(R.string.custom_dialog_yes))
                                customAlertDialog.setCancelButtonText(getString(R.string.custom_dialog_no))
                                customAlertDialog.show()
                            }
                            // Normally unreachable, because the load disables the button for
                            // ENROLLED; it is kept as a reminder toast.
                            EventStatus.ENROLLED -> Toast.makeText(mActivity, getString(R.string.event_detail_you_applied), Toast.LENGTH_LONG).show()
                            // During check-in, the QR screen receives the event code and name and
                            // the member's name and id, any of which may be null.
                            EventStatus.CHECK_IN -> EventQRCodeActivity.startActivity(mActivity, event.code, event.name,
                                event.member?.real_name, event.member?.id)
                            EventStatus.CHECKED_IN -> EventExperienceActivity.startActivity(mActivity, Park.getParkById(event.park_id), event.code)
                            else -> {}
                        }
                    }
                }
            }
            // Opens leader attendance for the loaded event's code; before a load, eventDetails is
            // null and a null code is passed.
            findViewById<TextView?>(R.id.btn_leader_attendance) -> EventLeaderAttendanceActivity.startActivity(mActivity, eventDetails?.code)
        }
    }

    /**
     * Colours the first number stars yellow and the rest grey. For example, 3 gives yellow for
     * indices 0 to 2 and grey for 3 and 4. Any number of 5 or more fills all five stars, and 0 or
     * less leaves all five grey.
     */
    private fun setStar(number: Int) {
        val stars = listOf<ImageView>(
            findViewById<ImageView>(R.id.star_1),
            findViewById<ImageView>(R.id.star_2),
            findViewById<ImageView>(R.id.star_3),
            findViewById<ImageView>(R.id.star_4),
            findViewById<ImageView>(R.id.star_5)
        )
        stars.forEachIndexed { i, star ->
            star.setImageResource(R.drawable.icon_difficulty)
            star.setColorFilter(ContextCompat.getColor(mActivity, if (number > i) R.color.foot_print_yellow else R.color.foot_print_gray))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
