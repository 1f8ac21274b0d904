/*
 * Hides the soft keyboard, either for an activity's focused view or for a given view; a null
 * activity or view is ignored.
 */
package com.lorvaria.joyfulwalk.include.util

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    fun hideSoftKeyboard(activity: Activity?) {
        activity?.let {
            val inputMethodManager = it.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Without a focused view there is no window token to use, so nothing is hidden.
            if (it.currentFocus != null && inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(it.currentFocus!!.windowToken, 0)
                inputMethodManager.hideSoftInputFromInputMethod(it.currentFocus!!.windowToken, 0)
            }
        }
    }

    fun hideSoftKeyboard(view: View?) {
        view?.let {
            val inputMethodManager = it.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            // Uses the passed view's own window token rather than whichever view has focus.
            inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }
}
