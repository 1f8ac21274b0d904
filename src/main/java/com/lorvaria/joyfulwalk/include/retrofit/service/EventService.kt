/*
 * Declares Retrofit endpoints for park events: listing and detailing activities, enrolment, leader
 * attendance, member check-in confirmation, and checkpoints with their games. Reads are GET calls
 * signed with appkey, timestamps, nonce, sign and session_id query parameters. Writes POST a body
 * object that carries the same fields. Each method suspends and returns the raw Response wrapping
 * a ResponseBody, usually with an array payload.
 */
package com.lorvaria.joyfulwalk.include.retrofit.service

import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPointInPark
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.retrofit.model.Game
import com.lorvaria.joyfulwalk.include.retrofit.model.Member
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface EventService {
    @GET("api/v1/activity")
    suspend fun getEventListInPark(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String,
        @Query("park_id") parkId: Int
    ): Response<ResponseBody<Array<Event>>>

    /**
     * The activity code fills the URL path, and the single event still arrives as an array.
     */
    @GET("api/v1/activity/{activityCode}")
    suspend fun getEventDetails(
        @Path("activityCode") activityCode: String,
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<Event>>>

    @POST("api/v1/activity/member/enroll")
    suspend fun eventEnrollment(
        @Body enrollData: EnrollData
    ): Response<ResponseBody<Any>>

    /**
     * This GET and the POST below share one path: the GET reads the members to check in, and the
     * POST records attendance.
     */
    @GET("api/v1/activity/member/sign")
    suspend fun getMemberListForCheckIn(
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String,
        @Query("activity_code") activityCode: String
    ): Response<ResponseBody<Array<Member>>>

    @POST("api/v1/activity/member/sign")
    suspend fun leaderTakeAttendance(
        @Body takeAttendanceData: TakeAttendanceData
    ): Response<ResponseBody<Any>>

    /**
     * Confirmation goes to the separate confirm sub-path with a body holding session_id and
     * activity_code.
     */
    @POST("api/v1/activity/member/sign/confirm")
    suspend fun memberCheckInConfirmation(
        @Body memberCheckInConfirmationData: MemberCheckInConfirmationData
    ): Response<ResponseBody<Any>>

    /**
     * activityCode may be null, and Retrofit then leaves the activity_code query parameter out of
     * the URL.
     */
    @GET("api/v1/activity/park/{parkId}")
    suspend fun getCheckPointListInPark(
        @Path("parkId") parkId: Int,
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String,
        @Query("activity_code") activityCode: String?
    ): Response<ResponseBody<Array<CheckPointInPark>>>

    @GET("api/v1/activity/game/{gameId}")
    suspend fun getGameContentInCheckPoint(
        @Path("gameId") gameId: Int,
        @Query("appkey") appKey: String,
        @Query("timestamps") timestamps: String,
        @Query("nonce") nonce: String,
        @Query("sign") sign: String,
        @Query("session_id") sessionId: String
    ): Response<ResponseBody<Array<Game>>>

    /**
     * Completion posts to a fixed path, unlike the lookup above, which puts gameId in the URL.
     */
    @POST("api/v1/activity/park/point/game")
    suspend fun memberCompleteGameContent(
        @Body memberCompleteGameContentData: MemberCompleteGameContentData
    ): Response<ResponseBody<Any>>
}
