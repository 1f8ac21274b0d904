/*
 * Lets an event leader take attendance for one event, given its activity code. The member list
 * loads on every resume and on pull-to-refresh, and it fills a shared list that the adapter shows.
 * The leader can open the QR scanner, or pick a member by name and confirm, which sends
 * "activityCode-memberId" to the attendance call. Both network calls read the response code the
 * same way: 0 succeeds, 21 to 23 retry through the shared handler after two seconds, 101 logs out,
 * and anything else shows the server message.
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
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.Member
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.MemberAdapter
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import retrofit2.Response

/**
 * Registers itself as the click listener for the back, scan, name-picker and confirm views, and
 * onClick tells them apart by identity.
 */
class EventLeaderAttendanceActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mActivity: AppCompatActivity
    private lateinit var activityCode: String
    private var progressBarHelper: ProgressBarHelper? = null
    private var eventViewModel: EventViewModel = EventViewModel()
    /**
     * The adapter keeps a reference to this very list, so it is only changed in place and never
     * reassigned.
     */
    private var memberList: MutableList<Member> = mutableListOf()
    private var adapter: MemberAdapter? = null
    /**
     * Set only by the name picker; it stays null until a member is chosen, and while null the
     * confirm dialog sends nothing.
     */
    private var selectedMember: Member? = null
    /**
     * Holds the delayed retries posted by both network calls, so onDestroy can drop them all in
     * one call.
     */
    private var handler = Handler()

    companion object {
        // The extra key must match the one onCreate checks; without it the screen closes at once.
        fun startActivity(context: Context, activityCode: String?) {
            context.startActivity(Intent(context, EventLeaderAttendanceActivity::class.java).apply {
                putExtra("activityCode", activityCode)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_leader_attendance)
        mActivity = this
        progressBarHelper = ProgressBarHelper(mActivity)
        // Calling finish() inside onCreate skips onResume, so the lateinit activityCode is never
        // read when the extra is missing.
        if (intent.hasExtra("activityCode")) {
            activityCode = intent.getStringExtra("activityCode")!!
            findViewById<TextView>(R.id.action_bar_title)?.apply {
                text = getString(R.string.event_detail_leader_attendance)
            }
            findViewById<ImageView>(R.id.btn_back)?.setOnClickListener(this)
            findViewById<TextView>(R.id.btn_scan_qr).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_manually_user_name).setOnClickListener(this)
            findViewById<TextView>(R.id.btn_confirm_manually_attendance).setOnClickListener(this)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
                setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        getMemberListForCheckIn()
                    }
                })
            }
            findViewById<RecyclerView>(R.id.rv_leader_attendance_member_list)?.apply {
                layoutManager = LinearLayoutManager(mActivity)
            }
        } else {
            finish()
        }
    }

    /**
     * Refetching here also refreshes the counts after returning from the QR scanner, since that
     * screen is a separate activity.
     */
    override fun onResume() {
        super.onResume()
        updateFontScale()
        getMemberListForCheckIn()
    }

    override fun onPause() {
        super.onPause()
        // Keeps the progress dialog from outliving the visible screen, for example while the
        // scanner is open.
        progressBarHelper?.dismissDialog()
    }

    private fun getMemberListForCheckIn() {
        getMemberListForCheckIn(activityCode)
    }

    /**
     * Each call asks the view model for a new LiveData and observes it with this activity as
     * lifecycle owner, so the observer goes away when the screen is destroyed.
     */
    private fun getMemberListForCheckIn(activityCode: String) {
        eventViewModel.getMemberListForCheckIn(activityCode).observe(this, object : Observer<ResultMapper<Response<ResponseBody<Array<Member>>>>> {
            override fun onChanged(result: ResultMapper<Response<ResponseBody<Array<Member>>>>) {
                when (result) {
                    is ResultMapper.Success -> {
                        val response = result.data.body()
                        when (response?.code) {
                            0 -> {
                                // Clears and refills the existing list rather than replacing it,
                                // because the adapter holds this same instance and
                                // notifyDataSetChanged only redraws what it already references.
                                memberList.clear()
                                response.data?.let { members ->
                                    members.forEach { member ->
                                        memberList.add(member)
                                    }
                                }
                                // Counts members whose checkedIn flag is set; with 5 members and 3
                                // checked in, the header is formatted with 3 and 5. If data is
                                // null the count is null and the list is left empty.
                                val count = response.data?.filter { it.checkedIn }?.count()
                                findViewById<TextView>(R.id.leader_attendance_member_list_number)?.apply {
                                    text = String.format(getString(R.string.leader_attendance_member_list_number), count, memberList.size)
                                }
                                // The adapter is built once, on the first successful load, with a
                                // no-op item click; later loads only notify it.
                                if (adapter == null) {
                                    adapter = MemberAdapter(mActivity, memberList) { }
                                    findViewById<RecyclerView>(R.id.rv_leader_attendance_member_list).adapter = adapter
                                } else {
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // Codes 21 to 23: try again after two seconds
                            in 21..23 -> {
                                // Retries with the same code and no limit, so it keeps polling
                                // every two seconds while the server answers 21 to 23.
                                handler.postDelayed({
                                    getMemberListForCheckIn(activityCode)
                                }, 2000)
                            }
                            // Code 101: log the account out
                            101 -> {
                                // LogoutUtil.logout runs whatever result the logout request
                                // returns, error included.
                                AccountViewModel().logoutAccount().observe(this@EventLeaderAttendanceActivity, object : Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                                    override fun onChanged(it: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>) {
                                        LogoutUtil.logout(mActivity)
                                    }
                                })
                            }
                            else -> {
                                // A null body also lands here, since response?.code is then null,
                                // and the toast text is then null as well.
                                Toast.makeText(mActivity, response?.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    is ResultMapper.Error -> {
                        Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                    }
                }
                // Runs after every result, including errors and scheduled retries, so the
                // pull-to-refresh indicator never stays spinning; code 0 ends it as a success.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(0, (result as? ResultMapper.Success)?.data?.body()?.code == 0, false)
            }
        })
    }

    /**
     * The caller shows the progress bar before calling, and every final branch dismisses it. The
     * retry branch leaves it up, so it stays visible across retries.
     */
    private fun leaderTakeAttendance(code: String) {
        eventViewModel.leaderTakeAttendance(code).observe(this, object : Observer<ResultMapper<Response<ResponseBody<Any>>>> {
            override fun onChanged(result: ResultMapper<Response<ResponseBody<Any>>>) {
                when (result) {
                    is ResultMapper.Success -> {
                        val response = result.data.body()
                        when (response?.code) {
                            0 -> {
                                // Reloads the list so the checked-in count and rows reflect the
                                // new attendance, then shows the server's message.
                                getMemberListForCheckIn(activityCode)
                                showAttendanceDialog(response.msg)
                                progressBarHelper?.dismissDialog()
                            }
                            // Codes 21 to 23: try again after two seconds
                            21,
                            22,
                            23 -> {
                                handler.postDelayed({
                                    leaderTakeAttendance(code)
                                }, 2000)
                            }
                            // Code 101: log the account out
                            101 -> {
                                AccountViewModel().logoutAccount().observe(this@EventLeaderAttendanceActivity, object : Observer<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> {
                                    override fun onChanged(it: ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>) {
                                        LogoutUtil.logout(mActivity)
                                    }
                                })
                                progressBarHelper?.dismissDialog()
                            }
                            else -> {
                                // A failed attendance also reports through the dialog, but only
                                // when the server sent a message.
                                response?.msg?.let {
                                    showAttendanceDialog(it)
                                }
                                progressBarHelper?.dismissDialog()
                            }
                        }
                    }
                    is ResultMapper.Error -> {
                        Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                        progressBarHelper?.dismissDialog()
                    }
                }
            }
        })
    }

    /**
     * Wraps the message in a blank line above and below. Both buttons do nothing, so the dialog
     * only informs.
     */
    private fun showAttendanceDialog(msg: String?) {
        CustomAlertDialog(
            mActivity,
            getString(R.string.event_detail_attendance),
            String.format("\n%s\n", msg),
            object : CustomAlertDialog.OnButtonClickListener() {
                override fun onCancelClick() {}

                override fun onConfirmClick() {}
            }
        ).show()
    }

    /**
     * Sets the title to 21 and the other texts to 16 through FontSizeUtil; it runs on every resume
     * so a changed setting applies on return.
     */
    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, findViewById(R.id.action_bar_title))
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            16f,
            findViewById(R.id.btn_scan_qr),
            findViewById(R.id.leader_attendance_manually_title),
            findViewById(R.id.leader_attendance_user_name_title),
            findViewById(R.id.tv_manually_user_name),
            findViewById(R.id.btn_confirm_manually_attendance),
            findViewById(R.id.leader_attendance_member_list),
            findViewById(R.id.leader_attendance_member_list_number)
        )
    }

    override fun onClick(v: View?) {
        if (v == findViewById<ImageView>(R.id.btn_back)) {
            finish()
        } else if (v == findViewById<TextView>(R.id.btn_scan_qr)) {
            ScanQRCodeActivity.startActivity(mActivity, activityCode)
        } else if (v == findViewById<TextView>(R.id.tv_manually_user_name)) {
            // The names keep the order of memberList, so the picker's first-column index maps
            // straight back to a member.
            val memberNameList = memberList.map { it.real_name }
            // With no members loaded the picker never opens.
            if (memberNameList.isNotEmpty()) {
                val optionsSelectListener = OnOptionsSelectListener { options1, options2, options3, view ->
                    selectedMember = memberList[options1]
                    findViewById<TextView>(R.id.tv_manually_user_name).text = selectedMember?.real_name ?: ""
                }
                OptionsPickerBuilder(mActivity, optionsSelectListener)
                    .addOnCancelClickListener(null)
                    .setCancelText(getString(R.string.cancel))
                    .setSubmitText(getString(R.string.confirm))
                    .setTitleText(getString(R.string.leader_attendance_user_name))
                    .setOutSideCancelable(false)
                    .setSubmitColor(ContextCompat.getColor(this, R.color.action_bar_color))
                    .setCancelColor(ContextCompat.getColor(this, R.color.action_bar_color))
                    .setTitleColor(ContextCompat.getColor(this, R.color.black))
                    .setTextColorCenter(ContextCompat.getColor(this, R.color.grey_800))
                    .build<String?>()
                    .apply {
                        // Only one column is set, so options1 is the only index the select
                        // listener uses.
                        setPicker(memberNameList)
                    }
                    .show()
            }
        } else if (v == findViewById<TextView>(R.id.btn_confirm_manually_attendance)) {
            CustomAlertDialog(
                mActivity,
                getString(R.string.leader_attendance_manually_dialog_title),
                getString(R.string.leader_attendance_manually_dialog_text),
                object : CustomAlertDialog.OnButtonClickListener() {
                    override fun onConfirmClick() {
                        // Confirming without a picked member closes the dialog and sends no
                        // request.
                        selectedMember?.let {
                            progressBarHelper?.showProgressBar()
                            // With activityCode "E1" and member id 42, the code sent is "E1-42".
                            val code = String.format("%s-%s", activityCode, it.id)
                            leaderTakeAttendance(code)
                        }
                    }

                    override fun onCancelClick() {}

                }
            ).apply {
                setConfirmButtonText(getString(R.string.custom_dialog_yes))
                setCancelButtonText(getString(R.string.custom_dialog_no))
            }.show()
        }
    }

    /**
     * Removing every callback here stops a pending retry from running after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
