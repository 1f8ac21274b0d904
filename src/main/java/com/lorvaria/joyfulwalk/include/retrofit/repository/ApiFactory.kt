package com.lorvaria.joyfulwalk.include.retrofit.repository

import com.lorvaria.joyfulwalk.include.retrofit.service.AccountService
import com.lorvaria.joyfulwalk.include.retrofit.service.EventService
import com.lorvaria.joyfulwalk.include.retrofit.service.NewsService

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.GsonBuilder
import com.squareup.moshi.Json

object ApiFactory {

    // Shared client used by every service
    private val okHttpClient: OkHttpClient

    /**
     * Object initializers run in source order, so this block runs before the service properties
     * below. Moving those properties above it would let retrofit() read okHttpClient before it is
     * set.
     */
    init {
        val okHttpBuilder = OkHttpClient.Builder()

        okHttpBuilder.addInterceptor(loggingInterceptor())

        okHttpClient = okHttpBuilder.build()

    }

    private fun loggingInterceptor(): HttpLoggingInterceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        // Level NONE keeps the interceptor in the chain but logs nothing.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        return loggingInterceptor
    }

    // The server's address: the system property joyfulwalk.baseUrl where one is set (runs and
    // tests point it at the stand-in server), read once
    private val baseUrl: String = System.getProperty("joyfulwalk.baseUrl") ?: "https://www.service-host.example/"

    // Where the screens' images and voice clips come from: the system property joyfulwalk.fileUrl
    // where one is set (runs and tests point it at the stand-in server) takes the place of each
    // file host that the code names, read once
    private val fileUrl: String? = System.getProperty("joyfulwalk.fileUrl")

    fun fileHost(host: String): String = fileUrl ?: host

    private fun retrofit(): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                // Request bodies go out under the wire names their @Json annotations declare
                .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                        .setFieldNamingStrategy { it.getAnnotation(Json::class.java)?.name ?: it.name }.create()))
                .client(okHttpClient)
                .build()
    }

    val accountService: AccountService = retrofit().create(AccountService::class.java)
    val newsService: NewsService = retrofit().create(NewsService::class.java)
    val eventService: EventService = retrofit().create(EventService::class.java)

}
