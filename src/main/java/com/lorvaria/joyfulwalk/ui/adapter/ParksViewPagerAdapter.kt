/*
 * Supplies three fixed pages to a ViewPager, one ParkInfoFragment per Park, and uses the park
 * names as page titles.
 */
package com.lorvaria.joyfulwalk.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.lorvaria.joyfulwalk.include.enum_.Park
import com.lorvaria.joyfulwalk.ui.parks.ParkInfoFragment

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state,
 * while the other pages stop at started.
 */
class ParksViewPagerAdapter (
    val context: Context,
    fm: FragmentManager
): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    override fun getCount(): Int {
        return 3
    }

    override fun getItem(position: Int): Fragment {
        // Each position must map to the same Park here and in getPageTitle. Any position other
        // than 0 or 1 gives the third park.
        return when(position){
            0 -> {ParkInfoFragment.newInstance(Park.FUNG_TAK_PARK)}
            1 -> {ParkInfoFragment.newInstance(Park.MORSE_PARK_NO_4)}
            else -> {ParkInfoFragment.newInstance(Park.PO_KONG_VILLAGE_ROAD_PARK)}
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position){
            0 -> {Park.FUNG_TAK_PARK.getName(context)}
            1 -> {Park.MORSE_PARK_NO_4.getName(context)}
            else -> {Park.PO_KONG_VILLAGE_ROAD_PARK.getName(context)}
        }
    }
}
