/*
 * Shows one park's event checkpoints as a top image, an activity title and a list. Callers start
 * it through the companion helper with a park and an optional activity code. onCreate reads those
 * extras and wires the views, and onResume applies font sizes and requests the checkpoint list
 * again. Each successful reply refills one shared list that was given to the adapter on the first
 * load. Codes 21 to 23 retry through the handler after two seconds, 101 logs out, and onDestroy
 * drops any retry still waiting.
 */
package com.lorvaria.joyfulwalk.ui.event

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
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPoint
import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPointInPark
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.EventViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.adapter.EventCheckPointAdapter

import kotlinx.android.synthetic.main.activity_event_experience.*

import retrofit2.Response

class EventExperienceActivity : AppCompatActivity(), View.OnClickListener {
    private val eventViewModel = EventViewModel()
    /**
     * The adapter gets this list object when it is created, and later loads clear and refill it in
     * place, so it must not be swapped for a new list.
     */
    private var checkPointList = ArrayList<CheckPoint>()
    private lateinit var mActivity: AppCompatActivity
    private val handler = Handler()
    private var adapter: EventCheckPointAdapter? = null
    /**
     * Stays null when no code was passed; it is sent with every list request and passed on to the
     * checkpoint content screen.
     */
    private var activityCode: String? = null
    /**
     * Set only when the park extra is present; otherwise onCreate calls finish, and Android then
     * skips onResume, which reads this field.
     */
    private lateinit var park: Park

    companion object {
        /**
         * The activity code extra is always put, even when null, so onCreate's hasExtra check for
         * it is true for every launch made through this helper.
         */
        fun startActivity(context: Context, park: Park?, activityCode: String? = null) {
            context.startActivity(Intent(context, EventExperienceActivity::class.java).apply {
                putExtra("park", park)
                putExtra("activityCode", activityCode)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_experience)
        mActivity = this

        // Without a park there is nothing to load, so the screen closes at once.
        if (intent?.hasExtra("park")!!) {
            park = intent?.extras?.getSerializable("park") as Park
            // The else branch, which blanks the title, only runs for launches that bypass the
            // companion helper.
            if (intent.hasExtra("activityCode")) {
                activityCode = intent.getStringExtra("activityCode")
            } else {
                event_experience_title.text = ""
            }

            action_bar_title?.apply {
                text = park.getName(mActivity)
            }

            btn_back?.setOnClickListener(this)
            btn_fullmap.setOnClickListener(this)

            rv_event_experience.layoutManager = LinearLayoutManager(mActivity)
            // The list sits inside nested_scroll_view, so it scrolls with that view instead of on
            // its own.
            rv_event_experience.isNestedScrollingEnabled = false
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        updateFontScale()

        // Runs on every resume, so returning from a checkpoint screen fetches the list again.
        getCheckPointListInPark(park.id, activityCode)
    }

    private fun getCheckPointListInPark(parkId: Int, activityCode: String? = null) {
        eventViewModel.getCheckPointListInPark(parkId, activityCode)
            .observe(this, Observer {
                // A Success is sorted by the server's code field; an Error means no usable reply
                // and only shows the no-network message.
                when (it) {
                    is ResultMapper.Success<Response<ResponseBody<Array<CheckPointInPark>>>> -> {
                        val code = it.data.body()?.code
                        when {
                            0 == code -> {
                                // Only the first entry of the returned array is used for the title
                                // and the checkpoints; an empty array leaves both empty.
                                val checkpointsInPark = it.data.body()?.data?.getOrNull(0)
                                event_experience_image.setImageDrawable(park.getFullMapImage(mActivity))
                                event_experience_title.text = checkpointsInPark?.activity?.name
                                checkPointList.clear()
                                checkpointsInPark?.points?.forEach {
                                    checkPointList.add(it)
                                }

                                // The adapter is built on the first successful load only; later
                                // loads just notify it about the refilled list.
                                if (null == adapter) {
                                    adapter = EventCheckPointAdapter(
                                        mActivity,
                                        park,
                                        checkPointList
                                    ) { clicked ->
                                        if (clicked is Int) {
                                            nested_scroll_view.scrollTo(0, 0)
                                            event_experience_image.setImageDrawable(park.getCheckPointImage(clicked, mActivity))
                                        }
                                        // A CheckPoint opens its content screen with the same park
                                        // and activity code.
                                        if (clicked is CheckPoint) {
                                            CheckpointContentActivity.startActivity(
                                                mActivity,
                                                park,
                                                clicked.id,
                                                clicked.game_id,
                                                activityCode
                                            )
                                        }
                                    }
                                    rv_event_experience.adapter = adapter
                                } else {
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                            // Codes 21, 22 and 23 all repeat the same request after 2000 ms,
                            // posted on the handler so that onDestroy can cancel it.
                            21 == code -> handler.postDelayed({
                                getCheckPointListInPark(parkId, activityCode)
                            }, 2000)
                            22 == code -> handler.postDelayed({
                                getCheckPointListInPark(parkId, activityCode)
                            }, 2000)
                            23 == code -> handler.postDelayed({
                                getCheckPointListInPark(parkId, activityCode)
                            }, 2000)
                            101 == code -> {
                                // The logout call is made, and the local logout runs once its
                                // result arrives, whatever that result is.
                                AccountViewModel().logoutAccount().observe(this, Observer {
                                    LogoutUtil.logout(mActivity)
                                })
                            }
                            else -> Toast.makeText(
                                mActivity,
                                it.data.body()?.msg,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                    is ResultMapper.Error -> {
                        Toast.makeText(
                            mActivity,
                            getString(R.string.no_network),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
    }

    private fun updateFontScale() {
        // These sizes are applied on each resume, so a changed font setting takes effect when the
        // screen returns.
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, action_bar_title)

        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity,
            16f,
            event_experience_title
        )

        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 14f, btn_fullmap)
    }

    override fun onClick(v: View?) {
        when (v) {
            btn_back -> finish()
            btn_fullmap -> {
                // Puts the full map back in place of a checkpoint image chosen from the list.
                event_experience_image.setImageDrawable(park.getFullMapImage(mActivity))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
