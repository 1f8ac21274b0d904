/*
 * Hosts the parks tab screen. It inflates the layout, sets the action bar title and hides the back
 * button, then attaches a ParksViewPagerAdapter to the ViewPager and links the TabLayout to it so
 * the tabs follow the pages. mActivity is captured in onCreateView and then used in onViewCreated,
 * for both font scaling and adapter construction.
 */
package com.lorvaria.joyfulwalk.ui.parks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorvaria.joyfulwalk.R
import com.lorvaria.joyfulwalk.include.util.FontSizeUtil
import com.lorvaria.joyfulwalk.ui.adapter.ParksViewPagerAdapter
import com.google.android.material.tabs.TabLayout

class ParksFragment : Fragment() {

    lateinit var mActivity: AppCompatActivity
    lateinit var viewPagerAdapter: ParksViewPagerAdapter

    private fun updateFontScale() {
        // The action bar title is scaled at 21.
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 21f, requireView().findViewById<TextView>(R.id.action_bar_title))
        FontSizeUtil.setMultipleTextViewFontSize(mActivity, 16f)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The cast throws if the host is not an AppCompatActivity.
        mActivity = this.activity as AppCompatActivity

        return inflater.inflate(R.layout.fragment_parks, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateFontScale()

        requireView().findViewById<TextView>(R.id.action_bar_title)?.text = getString(R.string.title_parks)
        requireView().findViewById<ImageView>(R.id.btn_back)?.visibility = View.GONE

        // Built on childFragmentManager, so the page fragments are nested under this fragment
        // rather than the activity.
        viewPagerAdapter = ParksViewPagerAdapter(mActivity, this.childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.parks_view_pager).adapter = viewPagerAdapter
        // setupWithViewPager creates the tabs from the adapter's page titles and keeps the tab
        // selection and the current page in step.
        requireView().findViewById<TabLayout>(R.id.parks_tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.parks_view_pager))
    }
}
