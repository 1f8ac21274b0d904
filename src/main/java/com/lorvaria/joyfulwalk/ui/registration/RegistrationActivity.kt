/*
 * Collects a new member's details on a registration form and submits them to the server through
 * AccountViewModel. The gender, centre and role fields are filled from wheel pickers. At submit,
 * their display names are mapped back to the enum values or ids the request sends.
 * registerAccount() validates the input, disables the button and shows progress, then hands off to
 * its overload. That overload observes the result: it shows a success dialog, a message, or a
 * delayed resend. handler holds any pending resend, and onDestroy clears it.
 */
package com.lorvaria.joyfulwalk.ui.registration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Center
import com.lorvaria.joyfulwalk.include.enum_.Gender
import com.lorvaria.joyfulwalk.include.enum_.MemberRole
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.KeyboardUtil
import com.lorvaria.joyfulwalk.include.util.ProgressBarHelper
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.ui.dialog.CustomAlertDialog
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import kotlinx.android.synthetic.main.activity_registration.*

class RegistrationActivity : AppCompatActivity(), View.OnClickListener {

    // Set to this in onCreate and used as the context for toasts, dialogs and the picker, so it
    // must not be read before onCreate runs.
    private lateinit var mActivity: AppCompatActivity

    // Created in onCreate; onPause and every finished request dismiss it, so the spinner never
    // outlives a paused screen.
    private var progressBarHelper: ProgressBarHelper? = null

    // Built as a plain field, so a new instance comes with every new instance of this activity.
    private val accountViewModel = AccountViewModel()

    // Created with no looper argument on the thread that builds the activity, so delayed resends
    // run there.
    private val handler = Handler()

    companion object {

        // Starts the screen with a plain intent carrying no extras; the form always opens empty.
        fun startActivity(context: Context) {
            val intent = Intent(context, RegistrationActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Routes the back and submit buttons, the three picker fields and the role info icon to the
    // single onClick below.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        mActivity = this
        progressBarHelper = ProgressBarHelper(mActivity)
        action_bar_title.setText(R.string.title_registration)

        btn_back.setOnClickListener(this)
        btn_registration.setOnClickListener(this)

        text_gender.setOnClickListener(this)
        text_center.setOnClickListener(this)
        text_role.setOnClickListener(this)

        iv_role.setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        progressBarHelper?.dismissDialog()
    }

    // Branches on view identity, so each view set up in onCreate needs its own case here.
    override fun onClick(v: View) {
        when (v) {

            btn_back -> {
                finish()
            }

            btn_registration -> {
                registerAccount()
            }

            text_gender -> {

                KeyboardUtil.hideSoftKeyboard(this)

                // List order sets the picker rows; showPicker maps the chosen row index back into
                // this same list.
                val items = arrayListOf(
                    Gender.MALE.getName(this),
                    Gender.FEMALE.getName(this)
                )
                val title = getString(R.string.title_picker_choose_gender)

                showPicker(items, text_gender, title)
            }

            text_center -> {

                KeyboardUtil.hideSoftKeyboard(this)

                // showPicker leaves this field empty if the chosen name equals the
                // registration_none_center string, and getCenterId then sends an empty id.
                val items = arrayListOf(
                    Center.NONE.getName(this),
                    Center.WONG_TAI_SIN_CENTER.getName(this),
                    Center.CHUK_YUEN_CENTER.getName(this),
                    Center.KINDLY_LIGHT_CHURCH_CENTER.getName(this)
                )
                val title = getString(R.string.title_picker_choose_center)

                showPicker(items, text_center, title)
            }

            text_role -> {

                KeyboardUtil.hideSoftKeyboard(this)

                val items = arrayListOf(
                    MemberRole.ELDERLY.getName(this),
                    MemberRole.VOLUNTEER.getName(this)
                )
                val title = getString(R.string.title_picker_choose_role)

                showPicker(items, text_role, title)
            }

            iv_role -> {
                val title = getString(R.string.registration_role)
                val content = getString(R.string.registration_role_dialog_content)
                // Info-only dialog with a null listener; it only shows text and has no follow-up
                // action.
                val dialog = CustomAlertDialog(mActivity, title, content, null)
                dialog.setConfirmButtonText(getString(R.string.custom_dialog_finish))
                dialog.show()
            }
        }
    }

    // Checks run in a fixed order, and only the first failure shows a message. Real name, phone,
    // gender, centre and role are not checked and may be sent empty.
    private fun registerAccount() {

        val memberName = edit_text_login_name.text.toString()
        val password = edit_text_password.text.toString()
        val confirmPassword = edit_text_confirm_password.text.toString()
        val realName = edit_text_name.text.toString()
        val phone = edit_text_phone.text.toString()
        val gender = getGenderValue()
        val elderlyCenterId = getCenterId()
        val memberRoleId = getMemberRoleId()
        val birthdayYear = edit_text_birth_year.text.toString()

        if (memberName.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.login_name_empty), Toast.LENGTH_LONG).show()
            return
        }

        if (password.isEmpty() || confirmPassword.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.password_empty), Toast.LENGTH_LONG).show()
            return
        }

        if (password != confirmPassword) {
            Toast.makeText(mActivity, getString(R.string.password_does_not_match), Toast.LENGTH_LONG).show()
            return
        }

        if (birthdayYear.isEmpty()) {
            Toast.makeText(mActivity, getString(R.string.birthday_year_invalid), Toast.LENGTH_LONG).show()
            return
        }

        // Used only for the range check below; the request still carries the original string.
        val birthdayYearInt = Integer.parseInt(birthdayYear)

        // The range includes both ends, for example 1900 and 1950 pass while 1899 and 3000 are
        // rejected with the same message as an empty year.
        if (birthdayYearInt !in 1900..2999) {
            Toast.makeText(mActivity, getString(R.string.birthday_year_invalid), Toast.LENGTH_LONG).show()
            return
        }

        // Stays disabled until the observer below reaches its final lines, so a second tap cannot
        // send a duplicate request.
        btn_registration.isEnabled = false

        progressBarHelper?.showProgressBar()
        registerAccount(memberName, password, realName, phone, gender, elderlyCenterId, memberRoleId, birthdayYear)
    }

    // Split from the validating method so a delayed resend can repeat the request without reading
    // or checking the form again.
    private fun registerAccount(
        memberName: String,
        password: String,
        realName: String,
        phone: String,
        gender: String,
        elderlyCenterId: String,
        memberRoleId: String,
        birthdayYear: String) {

        accountViewModel.registerAccount(
            memberName,
            password,
            realName,
            phone,
            gender,
            elderlyCenterId,
            memberRoleId,
            birthdayYear
        ).apply {

            // Bound to this activity's lifecycle; each call, resends included, adds an observer on
            // whatever registerAccount returns.
            observe(this@RegistrationActivity, Observer { result ->

                when (result) {

                    is ResultMapper.Success -> {

                        val body = result.data.body()

                        // Code 0 means success. Codes 21 to 23 trigger a resend. Any other code,
                        // or a null body, shows the body's msg.
                        when (body?.code) {
                            0 -> {

                                val title = getString(R.string.registration_success_dialog_title)
                                val content = getString(R.string.registration_success_dialog_content)

                                val dialog = CustomAlertDialog(mActivity, title, content, object : CustomAlertDialog.OnButtonClickListener() {
                                    override fun onConfirmClick() {
                                        finish()
                                    }

                                    override fun onCancelClick() {
                                    }
                                })

                                // Not cancelable, so leaving only happens through confirm, which
                                // finishes the screen.
                                dialog.setCancelable(false)
                                dialog.setConfirmButtonText(getString(R.string.custom_dialog_finish))
                                dialog.show()
                            }
                            21, 22, 23 -> {
                                // Retry after a delay; progress stays shown and the button stays disabled
                                handler.postDelayed({
                                    // Resends the values captured at the first submit, even if the
                                    // user has edited the fields since.
                                    registerAccount(memberName, password, realName, phone, gender, elderlyCenterId, memberRoleId, birthdayYear)
                                }, 2000)
                                return@Observer
                            }
                            else -> Toast.makeText(mActivity, body?.msg, Toast.LENGTH_LONG).show()
                        }
                    }
                    is ResultMapper.Error -> Toast.makeText(mActivity, getString(R.string.no_network), Toast.LENGTH_LONG).show()
                }

                // Reached after success, a server message or a network error. The resend path
                // returns before these lines.
                progressBarHelper?.dismissDialog()
                btn_registration.isEnabled = true
            })
        }
    }

    // Shows a single-column wheel built from items. The chosen entry is written into editText, or
    // the field is cleared if the entry matches the registration_none_center string.
    private fun showPicker(items: ArrayList<String>, editText: TextView, title: String) {

        val listener = OnOptionsSelectListener { options1, _, _, _ ->

            val item = items[options1]

            if (item == getString(R.string.registration_none_center)) {
                editText.text = ""
            } else {
                editText.text = item
            }
        }

        val pickerBuilder = OptionsPickerBuilder(mActivity, listener)
        pickerBuilder.addOnCancelClickListener(null)
        pickerBuilder.setCancelText(getString(R.string.cancel))
        pickerBuilder.setSubmitText(getString(R.string.confirm))
        pickerBuilder.setTitleText(title)
        // Only the cancel or submit buttons can close the picker; tapping outside does nothing.
        pickerBuilder.setOutSideCancelable(false)
        pickerBuilder.setSubmitColor(ContextCompat.getColor(this, R.color.action_bar_color))
        pickerBuilder.setCancelColor(ContextCompat.getColor(this, R.color.action_bar_color))
        pickerBuilder.setTitleColor(ContextCompat.getColor(this, R.color.black))
        pickerBuilder.setTextColorCenter(ContextCompat.getColor(this, R.color.grey_800))
        // Preselects the row whose text matches the field's current value, found by indexOf in the
        // same list the picker shows.
        pickerBuilder.setSelectOptions(if (editText.text != null) items.indexOf(editText.text.toString()) else 0)

        val picker = pickerBuilder.build<String>()
        picker.setPicker(items)
        picker.show()
    }

    // Turns the shown gender name back into its value; an unmatched or empty name yields an empty
    // string.
    private fun getGenderValue(): String {
        val genderName = text_gender.text.toString()
        return Gender.getGenderByName(genderName, this)?.value ?: ""
    }

    // Same lookup for the centre: a name with no match, including the cleared none choice, is sent
    // as an empty id.
    private fun getCenterId(): String {
        val centerName = text_center.text.toString()
        val centerId = Center.getCenterByName(centerName, this)?.id

        return centerId?.toString() ?: ""
    }

    // Role name to id as a string, or empty when the field holds no known role name.
    private fun getMemberRoleId(): String {
        val roleName = text_role.text.toString()
        val roleId = MemberRole.getMemberRoleByName(roleName, this)?.id

        return roleId?.toString() ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // A retry still waiting on the handler goes with the screen.
        handler.removeCallbacksAndMessages(null)
    }
}
