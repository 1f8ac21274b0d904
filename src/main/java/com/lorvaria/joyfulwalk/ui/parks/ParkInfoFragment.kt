/*
 * Shows the detail page for one Park read from the fragment arguments: its image, its title, three
 * collapsible text sections (background, routes and features, transport) and two buttons that open
 * the enroll and experience screens for that park. onCreateView stores the host activity in
 * mActivity. onViewCreated then scales the fonts, fills the texts for the park and registers this
 * fragment as the one click listener for the three section headers and both buttons. onClick
 * updates openIndex for header taps, and toggleVisibility redraws all three sections from it, so
 * at most one section is open at a time.
 */
package com.lorvaria.joyfulwalk.ui.parks

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.ui.event.EnrollEventActivity
import com.lorvaria.joyfulwalk.ui.event.EventExperienceActivity

class  ParkInfoFragment : Fragment(), View.OnClickListener {

    companion object {

        /**
         * This is the way to build the page: a fragment created without it has no arguments, so
         * the first read of park fails in requireArguments.
         */
        @JvmStatic
        fun newInstance(park: Park) =
                ParkInfoFragment().apply {
                    // The park travels in the arguments, which the system keeps when it re-creates
                    // this page after a restore.
                    arguments = Bundle().apply { putSerializable("park", park) }
                }
    }

    /**
     * Not cached: every access reads the value from the arguments again and casts it back to Park.
     */
    val park: Park get() = requireArguments().getSerializable("park") as Park

    /**
     * Assigned in onCreateView, so updateFontScale, onClick and onViewCreated depend on view
     * creation having run first.
     */
    lateinit var mActivity: Activity
    /**
     * Only onClick writes it and only toggleVisibility reads it; onViewCreated does not apply it,
     * so the layout's own visibility shows until the first header tap.
     */
    var openIndex = 0 // 0 - close all ; 1 - background ; 2 - routes and feature ; 3 - transport

    /**
     * Sets every section from openIndex instead of flipping the tapped one, so opening one
     * collapses the others. For example, with openIndex 2 the routes text is visible with an up
     * arrow, while background and transport are gone with down arrows; with 0 all three are
     * hidden.
     */
    private fun toggleVisibility() {
        requireView().findViewById<TextView>(R.id.tv_park_background).visibility = if (openIndex == 1) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_park_routes_feature).visibility = if (openIndex == 2) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_park_transport).visibility = if (openIndex == 3) View.VISIBLE else View.GONE

        requireView().findViewById<ImageView>(R.id.arrow_park_background).setImageResource(if (openIndex == 1) R.drawable.icon_arrow_up else R.drawable.icon_arrow_down)
        requireView().findViewById<ImageView>(R.id.arrow_park_route_feature).setImageResource(if (openIndex == 2) R.drawable.icon_arrow_up else R.drawable.icon_arrow_down)
        requireView().findViewById<ImageView>(R.id.arrow_park_transport).setImageResource(if (openIndex == 3) R.drawable.icon_arrow_up else R.drawable.icon_arrow_down)
    }

    /**
     * Uses three size tiers, all passed with mActivity as context: 24 for the park title, 16 for
     * the section headers and both buttons, and 14 for the three body texts.
     */
    private fun updateFontScale() {
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 24f, requireView().findViewById(R.id.park_info_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 16f, requireView().findViewById(R.id.tv_park_background_title),requireView().findViewById(R.id.tv_park_routes_feature_title),
                requireView().findViewById(R.id.tv_park_transport_title), requireView().findViewById(R.id.park_btn_enroll),requireView().findViewById(R.id.park_btn_experience))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 14f,  requireView().findViewById(R.id.tv_park_background),requireView().findViewById(R.id.tv_park_routes_feature),requireView().findViewById(R.id.tv_park_transport))
    }

    /**
     * Matches the tapped view against each view found by id. Tapping the header that is already
     * open sets openIndex to 0. For example, with openIndex 1, a background tap closes everything,
     * while a transport tap sets 3 and collapses background.
     */
    override fun onClick(v: View) {
        when {
            v == requireView().findViewById<RelativeLayout>(R.id.rl_background) -> {
                openIndex = if (openIndex == 1) 0 else 1
                toggleVisibility()
            }
            v == requireView().findViewById<RelativeLayout>(R.id.rl_routes_feature) -> {
                openIndex = if (openIndex == 2) 0 else 2
                toggleVisibility()
            }
            v == requireView().findViewById<RelativeLayout>(R.id.rl_transport) -> {
                openIndex = if (openIndex == 3) 0 else 3
                toggleVisibility()
            }
            // Both buttons pass the host activity and this page's park to the next screen.
            v == requireView().findViewById<TextView>(R.id.park_btn_enroll) ->
                EnrollEventActivity.startActivity(mActivity, park)
            v == requireView().findViewById<TextView>(R.id.park_btn_experience) ->
                EventExperienceActivity.startActivity(mActivity, park)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Throws at once if the fragment has no host activity, instead of failing later on first
        // use of mActivity.
        mActivity = this.activity ?: throw NullPointerException()

        return inflater.inflate(R.layout.fragment_parks_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs inside onViewCreated because updateFontScale needs requireView, which only returns
        // a view once onCreateView has produced one.
        updateFontScale()

        requireView().findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.title_parks)
        requireView().findViewById<ImageView>(R.id.btn_back)?.visibility = View.GONE

        // The image comes from the park itself, resolved with the activity as context.
        requireView().findViewById<ImageView>(R.id.park_info_image)?.setImageDrawable(park.getImage(mActivity))

        // Only three parks have their own string sets; any other park keeps whatever text the
        // layout defines.
        when (park) {
            Park.PO_KONG_VILLAGE_ROAD_PARK -> {
                requireView().findViewById<TextView>(R.id.park_info_title)?.text = getString(R.string.po_kong_village_road_park)
                requireView().findViewById<TextView>(R.id.tv_park_background)?.text = getString(R.string.po_kong_village_road_park_background)
                requireView().findViewById<TextView>(R.id.tv_park_routes_feature)?.text = getString(R.string.po_kong_village_road_park_route_feature)
                requireView().findViewById<TextView>(R.id.tv_park_transport)?.text = getString(R.string.po_kong_village_road_park_transportation)
            }
            Park.FUNG_TAK_PARK -> {
                requireView().findViewById<TextView>(R.id.park_info_title)?.text = getString(R.string.fung_tak_park)
                requireView().findViewById<TextView>(R.id.tv_park_background)?.text = getString(R.string.fung_tak_park_background)
                requireView().findViewById<TextView>(R.id.tv_park_routes_feature)?.text = getString(R.string.fung_tak_park_route_feature)
                requireView().findViewById<TextView>(R.id.tv_park_transport)?.text = getString(R.string.fung_tak_park_transportation)
            }
            Park.MORSE_PARK_NO_4 -> {
                requireView().findViewById<TextView>(R.id.park_info_title)?.text = getString(R.string.morse_park_no_4)
                requireView().findViewById<TextView>(R.id.tv_park_background)?.text = getString(R.string.morse_park_no_4_background)
                requireView().findViewById<TextView>(R.id.tv_park_routes_feature)?.text = getString(R.string.morse_park_no_4_route_feature)
                requireView().findViewById<TextView>(R.id.tv_park_transport)?.text = getString(R.string.morse_park_no_4_transportation)
            }
            else -> {}
        }

        // Every tappable element shares this fragment as its listener, and onClick tells them
        // apart.
        requireView().findViewById<RelativeLayout>(R.id.rl_background).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_routes_feature).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_transport).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.park_btn_enroll).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.park_btn_experience).setOnClickListener(this)
    }
}
