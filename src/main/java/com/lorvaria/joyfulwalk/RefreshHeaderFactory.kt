package com.lorvaria.joyfulwalk

import android.content.Context
import f.i.a.a.a
import f.i.a.b.c.b
import f.i.a.b.c.i_2

object RefreshHeaderFactory : b {
    /**
     * Used as the default header creator for every SmartRefreshLayout.
     */
    override fun createRefreshHeader(context: Context, refreshLayout: i_2): a {
        refreshLayout.a(R.color.colorPrimary, android.R.color.white)
        return a(context)
    }
}
