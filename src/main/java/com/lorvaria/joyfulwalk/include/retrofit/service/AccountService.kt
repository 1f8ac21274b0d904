/*
 * Declares Retrofit endpoints for accounts, sessions, centre lists, push tokens and app version.
 * Each method suspends and returns the raw Response, so callers check the HTTP status before
 * reading the ResponseBody wrapper. GET calls send appkey, timestamps, nonce and sign as query
 * parameters, while POST calls carry them inside body objects.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.ElderlyCenter
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AccountService {
    @POST("api/v1/member")
    suspend fun registerAccount(
        @Body registrationData: RegistrationData
    ): Response<ResponseBody<Any>>

    /**
     * Login, logout and session update all POST to the same path, and the body picks the action:
     * LoginData sends _method PUT and LogoutData sends DELETE.
     */
    @POST("api/v1/session")
    suspend fun loginAccount(
        @Body loginData: LoginData
    ): Response<ResponseBody<Array<AccountInfo>>>

    @POST("api/v1/session")
    suspend fun logoutAccount(
        @Body logoutData: LogoutData
    ): Response<ResponseBody<Array<AccountInfo>>>

    @POST("api/v1/session")
    suspend fun updateSessionId(
        @Body updateSessionData: UpdateSessionData
    ): Response<ResponseBody<Array<AccountInfo>>>


    /**
     * The account comes back as an array of AccountInfo, not as a single object.
     */
    @GET("api/v1/member")
    suspend fun getAccountInfo(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<AccountInfo>>>

    @GET("api/v1/eldercenters")
    suspend fun getElderlyCenterList(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String
    ): Response<ResponseBody<Array<ElderlyCenter>>>

    /**
     * Only id, message and token are sent here, with none of the signing parameters.
     */
    @GET("api/test/fcm")
    suspend fun testPushNotification(
        @Query("id") id: Int,
        @Query("message") message: String,
        @Query("token") deviceToken: String
    ): Response<ResponseBody<Any>>

    @POST("api/v1/member/pushtoken")
    suspend fun registerDeviceToken(
        @Body registerDeviceTokenData: RegisterDeviceTokenData
    ): Response<ResponseBody<Any>>

    @GET("api/v1/version")
    suspend fun getAppVersion(): Response<ResponseBody<Array<Int>>>
}
