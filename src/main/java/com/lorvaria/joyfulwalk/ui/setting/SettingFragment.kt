/*
 * Shows the signed-in account's details, lets the user pick one of three font scales, and runs a
 * logout after the user confirms it. Each time the screen resumes, it re-applies the stored font
 * scale and fetches the account info. The account and logout requests both observe results from
 * AccountViewModel, and both post a retry on the shared handler when the response code is 21, 22
 * or 23. The font scale is stored through UserPreference as 0, 1 or 2, and setFontScale reads it
 * back to highlight the matching button before FontSizeUtil resizes the text views. mActivity is
 * assigned in onCreateView, so every method that uses it must run after that.
 */
package com.lorvaria.joyfulwalk.ui.setting

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.retrofit.repository.ApiFactory
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.include.util.LogoutUtil
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.UserPreference
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class SettingFragment : Fragment(), View.OnClickListener {

    private lateinit var mActivity: Activity
    /**
     * One view model instance serves both the account-info request and the logout request.
     */
    private val accountViewModel = AccountViewModel()
    /**
     * Created in onCreateView; until then it is null and the safe calls skip the dialog.
     */
    private var progressBarHelper: ProgressBarHelper? = null
    /**
     * Both retry loops post to this handler, so onDestroy can drop every pending retry at once.
     */
    private var handler = Handler()

    /**
     * Each call starts a fresh request and adds a new observer to it; the result decides whether
     * to fill the header, retry, or end the session.
     */
    private fun getAccountInfo() {
        accountViewModel.getAccountInfo().observe(this, Observer { result ->
            if (result is ResultMapper.Success) {
                val responseCode = result.data.body()?.code
                when (responseCode) {
                    // Retry after a short delay
                    21, 22, 23 -> {
                        // Calls getAccountInfo again after 2000 ms, which sends a new request;
                        // this repeats for as long as one of these codes comes back.
                        handler.postDelayed({
                            getAccountInfo()
                        }, 2000L)
                    }
                    0 -> {
                        // getOrNull(0) gives null for an empty or missing list, so the views keep
                        // their current text.
                        val data = result.data.body()?.data?.getOrNull(0)
                        data?.let {
                            view?.findViewById<TextView>(R.id.user_name)?.text = it.real_name
                            view?.findViewById<TextView>(R.id.user_center)?.text = it.elder_center?.full_name
                            view?.findViewById<TextView>(R.id.user_phone)?.text = it.phone
                            view?.findViewById<TextView>(R.id.user_role)?.text = it.memberRole?.getName(mActivity)

                            // get user avatar
                            val avatar = it.avatar
                            val userImage = view?.findViewById<ImageView>(R.id.user_image)!!
                            // The avatar path is appended to the host string that
                            // ApiFactory.fileHost returns, and Glide draws the image cropped to a
                            // circle.
                            Glide
                                .with(mActivity)
                                .load(ApiFactory.fileHost("https://www.service.example/") + avatar)
                                .apply(RequestOptions.circleCropTransform())
                                .into(userImage)
                        }
                    }
                    101 -> {
                        // Code 101 sends a logout request, and LogoutUtil.logout runs when that
                        // request emits a result, whatever its outcome.
                        AccountViewModel().logoutAccount().observe(this, Observer {
                            LogoutUtil.logout(mActivity)
                        })
                    }
                    else -> {

                    }
                }
            } else if (result is ResultMapper.Error) {
                // Only an Error result shows this toast; success codes with no matching branch
                // fall into the empty else branch and change nothing.
                Toast.makeText(
                    mActivity,
                    getString(R.string.no_network),
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Runs after the user confirms in the dialog, with the progress bar already showing; every
     * final branch dismisses it, while the retry branch leaves it up.
     */
    private fun logoutAccount() {
        accountViewModel.logoutAccount().observe(this, Observer { result ->
            if (result is ResultMapper.Success) {
                val responseCode = result.data.body()?.code
                when (responseCode) {
                    // Retry after a short delay
                    21, 22, 23 -> {
                        handler.postDelayed({
                            logoutAccount()
                        }, 2000L)
                    }
                    // Both 0 and 101 end the local session through LogoutUtil.
                    0, 101 -> {
                        LogoutUtil.logout(mActivity)
                        progressBarHelper?.dismissDialog()
                    }
                    else -> {
                        // Any other code shows the server's message and stays on this screen.
                        Toast.makeText(
                            mActivity,
                            result.data.body()?.msg,
                            Toast.LENGTH_LONG
                        ).show()
                        progressBarHelper?.dismissDialog()
                    }
                }
            } else if (result is ResultMapper.Error) {
                Toast.makeText(
                    mActivity,
                    getString(R.string.no_network),
                    Toast.LENGTH_LONG
                ).show()
                progressBarHelper?.dismissDialog()
            }
        })
    }

    /**
     * A missing preference falls back to 1, the middle button; any value outside 0 to 2 leaves all
     * three buttons unhighlighted.
     */
    private fun setFontScale() {
        val userPreference = UserPreference(mActivity)
        val scale = userPreference.fontScale ?: 1

        // Highlight the button of the selected font scale.
        view?.findViewById<TextView>(R.id.btn_small_text)
            ?.setBackgroundResource(if (scale == 0) R.drawable.round_corner_button_green else R.drawable.round_corner_button_stroke)
        // With scale 2, for example, only the big button turns green with white text, and the
        // other two keep the stroke background with grey text.
        view?.findViewById<TextView>(R.id.btn_mid_text)
            ?.setBackgroundResource(if (scale == 1) R.drawable.round_corner_button_green else R.drawable.round_corner_button_stroke)
        view?.findViewById<TextView>(R.id.btn_big_text)
            ?.setBackgroundResource(if (scale == 2) R.drawable.round_corner_button_green else R.drawable.round_corner_button_stroke)

        view?.findViewById<TextView>(R.id.btn_small_text)
            ?.setTextColor(ContextCompat.getColor(mActivity, if (scale == 0) R.color.white else R.color.grey_900))
        view?.findViewById<TextView>(R.id.btn_mid_text)
            ?.setTextColor(ContextCompat.getColor(mActivity, if (scale == 1) R.color.white else R.color.grey_900))
        view?.findViewById<TextView>(R.id.btn_big_text)
            ?.setTextColor(ContextCompat.getColor(mActivity, if (scale == 2) R.color.white else R.color.grey_900))
    }

    /**
     * Relies on view!!, so it must only run while the view exists; onResume and the click handler
     * both satisfy this. It uses 21 as the base size for the title and 18 for every other label.
     */
    private fun updateFontScale() {
        setFontScale()
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, view!!.findViewById<TextView>(R.id.action_bar_title))
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 18f,
            view!!.findViewById<TextView>(R.id.btn_big_text),
            view!!.findViewById<TextView>(R.id.btn_mid_text),
            view!!.findViewById<TextView>(R.id.btn_small_text),
            view!!.findViewById<TextView>(R.id.btn_logout),
            view!!.findViewById<TextView>(R.id.user_name),
            view!!.findViewById<TextView>(R.id.user_center),
            view!!.findViewById<TextView>(R.id.user_phone),
            view!!.findViewById<TextView>(R.id.user_role),
            view!!.findViewById<TextView>(R.id.user_center_heading),
            view!!.findViewById<TextView>(R.id.user_phone_heading),
            view!!.findViewById<TextView>(R.id.user_role_heading),
            view!!.findViewById<TextView>(R.id.font_setting_title)
        )
    }

    /**
     * The clicked view is matched by identity against this fragment's own views; each font button
     * stores its scale and then refreshes the highlight and sizes right away.
     */
    override fun onClick(view: View?) {
        when (view) {
            this.view?.findViewById<TextView>(R.id.btn_logout) -> {
                // Nothing is sent until the user confirms; cancelling only closes the dialog.
                val logoutDialog = CustomAlertDialog(
                    mActivity,
                    getString(R.string.logout),
                    getString(R.string.logout_dialog_text),
                    object : CustomAlertDialog.OnButtonClickListener() {
                        override fun onConfirmClick() {
                            // The progress bar is shown before the request so that logoutAccount's
                            // dismiss calls have something to close.
                            progressBarHelper?.showProgressBar()
                            logoutAccount()
                        }

                        override fun onCancelClick() {
                        }

                    })
                logoutDialog.setConfirmButtonText(getString(R.string.custom_dialog_yes))
                logoutDialog.setCancelButtonText(getString(R.string.custom_dialog_no))
                logoutDialog.show()
            }
            this.view?.findViewById<TextView>(R.id.btn_big_text) -> {
                val userPreference = UserPreference(mActivity)
                userPreference.fontScale = 2
                updateFontScale()
            }
            this.view?.findViewById<TextView>(R.id.btn_mid_text) -> {
                val userPreference = UserPreference(mActivity)
                userPreference.fontScale = 1
                updateFontScale()
            }
            this.view?.findViewById<TextView>(R.id.btn_small_text) -> {
                val userPreference = UserPreference(mActivity)
                userPreference.fontScale = 0
                updateFontScale()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Query the active Activity and check exist or not
        this.activity?.let {
            // Throwing when no activity is attached keeps mActivity initialized for every later
            // callback that reads it.
            mActivity = it
        } ?: throw NullPointerException()

        progressBarHelper = ProgressBarHelper(mActivity)

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Hides the progress dialog whenever the screen is left, even while a logout request is
        // still pending.
        progressBarHelper?.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        // The font scale is applied first so that a change made elsewhere shows at once; account
        // info is fetched on every resume, so returning to the screen refreshes it.
        updateFontScale()
        getAccountInfo()
        // Clears any progress dialog left showing from before the pause.
        progressBarHelper?.dismissDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view?.findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.title_setting)
        // The settings screen shows its title but hides the action bar's back button.
        view?.findViewById<ImageView>(R.id.btn_back)?.visibility = View.GONE
        // All four buttons share this fragment's onClick handler, which tells them apart by view.
        view?.findViewById<TextView>(R.id.btn_big_text)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.btn_mid_text)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.btn_small_text)?.setOnClickListener(this)
        view?.findViewById<TextView>(R.id.btn_logout)?.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
