/*
 * Declares four Retrofit suspend GET calls for news: today's list, one item by id, the category
 * list, and a paged list within one category. Every call sends the same five query parameters.
 * Each call returns the raw Response, so the caller must check the HTTP status before reading the
 * array inside the ResponseBody wrapper.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsInCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsService {

    @GET("api/v1/index/message")
    suspend fun getTodayNewsList(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<News>>>

    /**
     * newsId is substituted into the URL path. The result is still typed as an array of News
     * rather than a single item.
     */
    @GET("api/v1/message/{newsId}")
    suspend fun getNewsContent(
        @Path("newsId") newsId: Int,
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<News>>>

    @GET("api/v1/index/message/category")
    suspend fun getNewsCategoryList(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<NewsCategory>>>

    /**
     * Retrofit drops any query parameter whose value is null, so categoryId, page, pagesize and
     * lastid can each be left out. Callers pass only the filters they need.
     */
    @GET("api/v1/message")
    suspend fun getNewsListInCategory(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String,
        @Query("category_id") categoryId: Int?,
        @Query("page") page: Int?,
        @Query("pagesize") pageSize: Int?,
        @Query("lastid") lastNewsId: Int?
    ): Response<ResponseBody<Array<NewsInCategory>>>
}
