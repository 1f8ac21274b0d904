/*
 * Maps each of three parks to its localized name, four checkpoint texts, four checkpoint images, a
 * full map and a general image, all read from Android resources through a Context the caller
 * passes in. Each lookup is an exhaustive when over the constant, so a new constant must be added
 * to every method before the code compiles. The companion turns a stored numeric id back into a
 * constant. The checkpoint text getters numbered 1 to 4 pair with getCheckPointImage indexes 0 to
 * 3.
 */
package com.lorvaria.joyfulwalk.include.enum_

import android.content.Context
import android.graphics.drawable.Drawable
import com.lorvaria.joyfulwalk.R

/**
 * id is the numeric key that getParkById matches. It is separate from the ordinal, so
 * FUNG_TAK_PARK has id 1 but ordinal 0.
 */
enum class Park(val id: Int) {
    FUNG_TAK_PARK(1),
    MORSE_PARK_NO_4(2),
    PO_KONG_VILLAGE_ROAD_PARK(3);

    /**
     * Every getter reads resources at call time, so results follow the passed Context's current
     * configuration and nothing is cached on the enum.
     */
    fun getName(context: Context): String {
        return when(this) {
            FUNG_TAK_PARK -> context.getString(R.string.fung_tak_park)
            MORSE_PARK_NO_4 -> context.getString(R.string.morse_park_no_4)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getString(R.string.po_kong_village_road_park)
        }
    }

    /**
     * Checkpoint numbering is one-based in these getter names, unlike the index that
     * getCheckPointImage takes.
     */
    fun getCheckPoint1(context: Context):String{
        return when(this) {
            FUNG_TAK_PARK -> context.getString(R.string.fung_tak_park_cp1)
            MORSE_PARK_NO_4 -> context.getString(R.string.morse_park_no_4_cp1)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getString(R.string.po_kong_village_road_park_cp1)
        }
    }

    fun getCheckPoint2(context: Context):String{
        return when(this) {
            FUNG_TAK_PARK -> context.getString(R.string.fung_tak_park_cp2)
            MORSE_PARK_NO_4 -> context.getString(R.string.morse_park_no_4_cp2)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getString(R.string.po_kong_village_road_park_cp2)
        }
    }

    fun getCheckPoint3(context: Context): String {
        return when(this) {
            FUNG_TAK_PARK -> context.getString(R.string.fung_tak_park_cp3)
            MORSE_PARK_NO_4 -> context.getString(R.string.morse_park_no_4_cp3)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getString(R.string.po_kong_village_road_park_cp3)
        }
    }

    fun getCheckPoint4(context: Context): String {
        return when(this) {
            FUNG_TAK_PARK -> context.getString(R.string.fung_tak_park_cp4)
            MORSE_PARK_NO_4 -> context.getString(R.string.morse_park_no_4_cp4)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getString(R.string.po_kong_village_road_park_cp4)
        }
    }

    // index is zero-based; any index outside 0..3 gives null
    fun getCheckPointImage(index: Int, context: Context): Drawable? {
        // Index 0 selects the cp1 drawable, so the image matching getCheckPoint3 text is at index
        // 2.
        return when(this) {
            FUNG_TAK_PARK -> {
                when(index) {
                    0 -> context.getDrawable(R.drawable.fung_tak_park_cp1)
                    1 -> context.getDrawable(R.drawable.fung_tak_park_cp2)
                    2 -> context.getDrawable(R.drawable.fung_tak_park_cp3)
                    3 -> context.getDrawable(R.drawable.fung_tak_park_cp4)
                    else -> null
                }
            }
            MORSE_PARK_NO_4 -> {
                when(index) {
                    0 -> context.getDrawable(R.drawable.morse_park_no_4_cp1)
                    1 -> context.getDrawable(R.drawable.morse_park_no_4_cp2)
                    2 -> context.getDrawable(R.drawable.morse_park_no_4_cp3)
                    3 -> context.getDrawable(R.drawable.morse_park_no_4_cp4)
                    else -> null
                }
            }
            PO_KONG_VILLAGE_ROAD_PARK -> {
                when(index) {
                    0 -> context.getDrawable(R.drawable.po_kong_village_road_park_cp1)
                    1 -> context.getDrawable(R.drawable.po_kong_village_road_park_cp2)
                    2 -> context.getDrawable(R.drawable.po_kong_village_road_park_cp3)
                    3 -> context.getDrawable(R.drawable.po_kong_village_road_park_cp4)
                    else -> null
                }
            }
        }
    }

    fun getFullMapImage(context: Context): Drawable? {
        return when(this) {
            FUNG_TAK_PARK -> context.getDrawable(R.drawable.fung_tak_park_fullmap)
            MORSE_PARK_NO_4 -> context.getDrawable(R.drawable.morse_park_no_4_fullmap)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getDrawable(R.drawable.po_kong_village_road_park_fullmap)
        }
    }

    fun getImage(context: Context): Drawable? {
        return when(this) {
            FUNG_TAK_PARK -> context.getDrawable(R.drawable.fung_tak_park)
            MORSE_PARK_NO_4 -> context.getDrawable(R.drawable.morse_park_no_4)
            PO_KONG_VILLAGE_ROAD_PARK -> context.getDrawable(R.drawable.po_kong_village_road_park)
        }
    }

    companion object {
        /**
         * This is a linear scan over all constants. A null id, or one with no match such as 0 or
         * 4, returns null. If two constants shared an id, the first declared would win.
         */
        fun getParkById(id: Int?): Park? {
            for (n in values()) {
                if (n.id == id) {
                    return n
                }
            }
            return null
        }
    }

}
