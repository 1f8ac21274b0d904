/*
 * Holds one page of news items together with its paging counters.
 */
package com.lorvaria.joyfulwalk.include.retrofit.model

data class NewsInCategory(
    var current_page: Int?,
    var last_page: Int?,
    var from: Int?,
    var to: Int?,
    var total: Int?,
    var per_page: Int?,
    var data: Array<News>?
)
