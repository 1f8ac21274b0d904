/*
 * Keeps app-wide constants and the mutable session and refresh IDs in a companion, and registers
 * the default pull-to-refresh header when the application object is constructed.
 */
package com.lorvaria.joyfulwalk

import android.app.Application
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MyApplication : Application() {
    companion object {
        const val BASE_URL = "https://www.service.example/"
        const val PREFS_NAME = "joyfulwalk_prefs"
        const val APP_Key = "YOUR_APP_KEY"
        var sessionID : String = ""
        var refreshID : String = ""
    }

    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderFactory)
    }
}
