/*
 * Shows a dialog with a title, a content text and confirm and cancel buttons, and reports which
 * button was pressed to an optional listener before closing. Button labels given through the
 * setters are only stored, and onCreate applies them, so the setters must be called before the
 * dialog is first shown. The confirm label falls back to a string resource, while the cancel
 * button is made visible only when a cancel label was supplied.
 */
package com.lorvaria.joyfulwalk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import com.lorvaria.joyfulwalk.R

class CustomAlertDialog(context: Context, private val title: String?, private val content: String?, private val listener: OnButtonClickListener?) :
    Dialog(context, R.style.MyDialogTheme), View.OnClickListener {
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    /**
     * The click is matched by reference against the two button views, and any other view does
     * nothing. The listener runs before dismiss, and a null listener still closes the dialog.
     */
    override fun onClick(v: View) {
        if (v == tvConfirm) {
            listener?.onConfirmClick()
            dismiss()
        } else if (v == tvCancel) {
            listener?.onCancelClick()
            dismiss()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custom_dialog)
        window?.setBackgroundDrawableResource(R.drawable.rounded_white_custom_dialog)
        tvTitle = findViewById(R.id.custom_dialog_title)
        tvContent = findViewById(R.id.custom_dialog_content)
        tvConfirm = findViewById(R.id.custom_dialog_confirm)
        tvCancel = findViewById(R.id.custom_dialog_cancel)
        tvConfirm?.setOnClickListener(this)
        tvCancel?.setOnClickListener(this)
        tvTitle?.text = title
        tvContent?.text = content
        // Without a cancel label, the cancel button keeps whatever visibility the custom_dialog
        // layout gives it.
        if (cancelText != null) {
            tvCancel?.text = cancelText
            tvCancel?.visibility = View.VISIBLE
        }
        tvConfirm?.text = confirmText ?: context.getString(R.string.custom_dialog_yes)
    }

    fun setCancelButtonText(text: String?) {
        cancelText = text
    }

    fun setConfirmButtonText(text: String?) {
        confirmText = text
    }

    abstract class OnButtonClickListener {
        abstract fun onCancelClick()
        abstract fun onConfirmClick()
    }

    init {
        // The back key and touches outside do not close the dialog, so the two buttons are the
        // only way out.
        setCancelable(false)
    }
}
