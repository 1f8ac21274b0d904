package com.lorvaria.joyfulwalk.include.util

import android.content.Context
import com.lorvaria.joyfulwalk.R
import e.b.k.d_2

class ProgressBarHelper(val context: Context) {
    private var progressDialog: d_2? = null

    /**
     * Does nothing if the dialog was never shown.
     */
    fun dismissDialog() {
        progressDialog?.dismiss()
    }

    fun showProgressBar() {
        // The dialog is built once per helper and reused on later calls.
        if (progressDialog == null) {
            val alertDialog = d_2.a(context, R.style.MyDialogTheme)
            alertDialog.a(false)
            alertDialog.a(R.layout.progress_dialog)
            progressDialog = alertDialog.a()
        }
        progressDialog?.show()
    }
}
