/*
 * Maps four news category IDs to localized names and images, and turns a numeric ID back into a
 * category.
 */
package com.lorvaria.joyfulwalk.include.enum_

import android.content.Context
import android.graphics.drawable.Drawable
import com.lorvaria.joyfulwalk.R

enum class Category(val id: Int) {
    Category1(1),
    Category2(2),
    Category3(3),
    Category4(4)
    ;

    /**
     * The names come from string resources, so they follow the device locale.
     */
    fun getName(context: Context) = when (this) {
        Category1 -> context.getString(R.string.news_category_1)
        Category2 -> context.getString(R.string.news_category_2)
        Category3 -> context.getString(R.string.news_category_3)
        Category4 -> context.getString(R.string.news_category_4)
    }

    /**
     * The return type is nullable because Context.getDrawable may return null.
     */
    fun getImage(context: Context): Drawable? = when (this) {
        Category1 -> context.getDrawable(R.drawable.news_category1)
        Category2 -> context.getDrawable(R.drawable.news_category2)
        Category3 -> context.getDrawable(R.drawable.news_category3)
        Category4 -> context.getDrawable(R.drawable.news_category4)
    }

    companion object {
        /**
         * Scans every value in declaration order; an unknown ID such as 0 or 5 returns null
         * instead of throwing.
         */
        fun getNewsCategoryById(id: Int): Category? {
            for (state in Category.values()) {
                if (state.id == id) {
                    return state
                }
            }
            return null
        }
    }
}
