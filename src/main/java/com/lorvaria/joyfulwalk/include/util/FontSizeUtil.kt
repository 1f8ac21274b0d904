/*
 * Applies one sp text size to several TextViews, shifted by the user's stored font scale
 * preference.
 */
package com.lorvaria.joyfulwalk.include.util

import android.content.Context
import android.util.TypedValue
import android.widget.TextView

object FontSizeUtil {
    fun setMultipleTextViewFontSize(context: Context, fontSize: Float, vararg textViews: TextView) {
        // A null preference falls back to the middle setting 1.
        val selectedFontSize = UserPreference(context).fontScale ?: 1
        for (textView in textViews) {
            // Scale 0 shrinks by 2 sp and 2 grows by 2, so a base of 14 gives 12, 14 or 16; any
            // other value keeps the base.
            when (selectedFontSize) {
                0 -> textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize - 2)
                1 -> textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
                2 -> textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize + 2)
                else -> textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            }
        }
    }
}
