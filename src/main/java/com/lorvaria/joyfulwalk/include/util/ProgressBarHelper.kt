/*
 * Shows a non-cancelable progress dialog from the progress_dialog layout, created lazily once per
 * helper and reused on later calls.
 */
package com.lorvaria.joyfulwalk.include.util

import android.content.Context
import com.lorvaria.joyfulwalk.R
import androidx.appcompat.app.AlertDialog

class ProgressBarHelper(val context: Context) {
    private var progressDialog: AlertDialog? = null

    /**
     * Only hides the dialog; the instance is kept so showProgressBar can show it again.
     */
    fun dismissDialog() {
        progressDialog?.dismiss()
    }

    fun showProgressBar() {
        if (progressDialog == null) {
            val alertDialog = AlertDialog.Builder(context, R.style.MyDialogTheme)
            alertDialog.setCancelable(false)
            alertDialog.setView(R.layout.progress_dialog)
            progressDialog = alertDialog.create()
        }
        progressDialog?.show()
    }
}
