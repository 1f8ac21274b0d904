/*
 * Supplies the default header for SmartRefreshLayout: each call tints the calling layout with the
 * primary color on white, then returns a new classic header.
 */
package com.lorvaria.joyfulwalk

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator

object RefreshHeaderFactory : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, refreshLayout: RefreshLayout): ClassicsHeader {
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)
        return ClassicsHeader(context)
    }
}
