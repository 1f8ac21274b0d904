/*
 * Offers the news screens suspend wrappers over the shared news service for categories, a
 * category's news, single items and today's list. Every call is a read that takes the signing
 * values and a sessionId and returns the Retrofit Response untouched for the caller to check.
 */
package com.lorvaria.joyfulwalk.include.retrofit.repository

import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsInCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody

import retrofit2.Response

class NewsRepository {

    /**
     * The one news service built by the ApiFactory object, shared across instances.
     */
    private val newsService = ApiFactory.newsService

    suspend fun getNewsCategoryList(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String
    ): Response<ResponseBody<Array<NewsCategory>>> {
        return newsService.getNewsCategoryList(
                appKey = appKey,
                timestamps = timestamps,
                nonce = nonce,
                sign = sign,
                sessionId = sessionId
        )
    }

    /**
     * newsId is moved to the front of the service's arguments.
     */
    suspend fun getNewsContent(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            newsId: Int
    ): Response<ResponseBody<Array<News>>> {
        return newsService.getNewsContent(
                newsId,
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        )
    }

    /**
     * categoryId, page, pageSize and lastNewsId pass through as they are. No range checks are
     * made, so zero or negative values go to the server unchanged.
     */
    suspend fun getNewsListInCategory(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            categoryId: Int,
            page: Int,
            pageSize: Int,
            lastNewsId: Int
    ): Response<ResponseBody<Array<NewsInCategory>>> {
        return newsService.getNewsListInCategory(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                categoryId,
                page,
                pageSize,
                lastNewsId
        )
    }

    /**
     * Same inputs as getNewsCategoryList, with no id or paging values.
     */
    suspend fun getTodayNewsList(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String
    ): Response<ResponseBody<Array<News>>> {
        return newsService.getTodayNewsList(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        )
    }

}
