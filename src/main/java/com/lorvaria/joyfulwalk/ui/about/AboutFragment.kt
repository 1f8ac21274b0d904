/*
 * Shows the About screen: it inflates the layout, sets the title and version label, hides the back
 * button, loads the launch image with Glide, and wires three buttons to open the statement and
 * license screens. The host activity is stored in onCreateView and then used as the context for
 * the click handlers, Glide and font sizing, so it must be set before any of those run. Font sizes
 * are applied again on every onResume, which comes after onViewCreated.
 */
package com.lorvaria.joyfulwalk.ui.about

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.StatementType
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil

import com.bumptech.glide.Glide

class AboutFragment : Fragment() {
    private lateinit var mActivity: Activity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // activity!! throws if the fragment is not attached at this point.
        mActivity = activity!!

        return inflater.inflate(R.layout.fragment_about, container, false)
    }

    override fun onResume() {
        super.onResume()
        updateFontScale()
    }

    /**
     * Applies three size tiers of 21, 18 and 14 to the title, the three buttons and the version
     * label. requireView() throws when no view exists, but onResume always follows view creation.
     */
    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 21f,
            requireView().findViewById(R.id.action_bar_title)
        )

        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 18f,
            requireView().findViewById(R.id.btn_plan_introduction),
            requireView().findViewById(R.id.btn_third_party_libraries),
            requireView().findViewById(R.id.btn_terms_and_condition)
        )

        FontSizeUtil.setMultipleTextViewFontSize(
            mActivity, 14f,
            requireView().findViewById(R.id.version_name)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.action_bar_title).text =
            getString(R.string.about_title)

        // The safe call does nothing when the layout has no btn_back.
        requireView().findViewById<ImageView>(R.id.btn_back)?.visibility = View.GONE

        requireView().findViewById<TextView>(R.id.btn_plan_introduction).setOnClickListener {
            StatementActivity.startActivity(mActivity, StatementType.PLAN_INTRODUCTION)
        }

        requireView().findViewById<TextView>(R.id.btn_terms_and_condition).setOnClickListener {
            StatementActivity.startActivity(mActivity, StatementType.TERM_AND_CONDITION)
        }

        requireView().findViewById<TextView>(R.id.btn_third_party_libraries).setOnClickListener {
            ThirdPartyLicenseActivity.startActivity(mActivity)
        }

        // Joins the localized label and the fixed version text with " : ". For example, a version
        // string of "Version" gives "Version : 1.0.4".
        val versionName = String.format(
            "%s : %s", getString(R.string.version),
            "1.0.4"
        )
        requireView().findViewById<TextView>(R.id.version_name).text = versionName


        // Glide is bound to the host activity, so the request follows that activity's lifecycle.
        Glide.with(mActivity).load(R.drawable.launch_screen)
            .into(requireView().findViewById<ImageView>(R.id.launch_screen))
    }
}
