package com.lorvaria.joyfulwalk.include.retrofit.service

import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsInCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody

import k.r
import k.y.e_2
import k.y.p
import k.y.q

interface NewsService {

    @e_2("api/v1/index/message")
    suspend fun getTodayNewsList(
        @q("appkey") appKey: String,
        @q("timestamps") timestamps: String,
        @q("nonce") nonce: String,
        @q("sign") sign: String,
        @q("session_id") sessionId: String
    ): r<ResponseBody<Array<News>>>

    /**
     * The "newsId" string must match the {newsId} placeholder in the path; rename both together.
     * It returns the same Array<News> type as getTodayNewsList.
     */
    @e_2("api/v1/message/{newsId}")
    suspend fun getNewsContent(
        @p("newsId") newsId: Int,
        @q("appkey") appKey: String,
        @q("timestamps") timestamps: String,
        @q("nonce") nonce: String,
        @q("sign") sign: String,
        @q("session_id") sessionId: String
    ): r<ResponseBody<Array<News>>>

    @e_2("api/v1/index/message/category")
    suspend fun getNewsCategoryList(
        @q("appkey") appKey: String,
        @q("timestamps") timestamps: String,
        @q("nonce") nonce: String,
        @q("sign") sign: String,
        @q("session_id") sessionId: String
    ): r<ResponseBody<Array<NewsCategory>>>

    /**
     * The four filter and paging arguments are nullable, unlike the first five, which callers must
     * always pass.
     */
    @e_2("api/v1/message")
    suspend fun getNewsListInCategory(
        @q("appkey") appKey: String,
        @q("timestamps") timestamps: String,
        @q("nonce") nonce: String,
        @q("sign") sign: String,
        @q("session_id") sessionId: String,
        @q("category_id") categoryId: Int?,
        @q("page") page: Int?,
        @q("pagesize") pageSize: Int?,
        @q("lastid") lastNewsId: Int?
    ): r<ResponseBody<Array<NewsInCategory>>>
}
