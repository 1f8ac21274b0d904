/*
 * Gives the event screens suspend wrappers over the shared event service: enrolment, event and
 * checkpoint lookups, game content, check-in, attendance and game completion. Lookups pass their
 * values straight to the service, while the actions wrap them in request-data objects built by
 * position, so constructor order must match. Each method returns the Retrofit Response as is,
 * leaving the caller to check the status and body. The appKey, timestamps, nonce and sign values
 * are never computed here; the caller supplies them for every call.
 */
package com.lorvaria.joyfulwalk.include.retrofit.repository

import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPointInPark
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.retrofit.model.Game
import com.lorvaria.joyfulwalk.include.retrofit.model.Member
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.service.EnrollData
import com.lorvaria.joyfulwalk.include.retrofit.service.MemberCheckInConfirmationData
import com.lorvaria.joyfulwalk.include.retrofit.service.MemberCompleteGameContentData
import com.lorvaria.joyfulwalk.include.retrofit.service.TakeAttendanceData

import retrofit2.Response

class EventRepository {

    /**
     * Taken from the ApiFactory object, so it is the same instance every EventRepository uses.
     */
    private val eventService = ApiFactory.eventService

    suspend fun eventEnrollment(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            activityCode: String
    ): Response<ResponseBody<Any>> {
        return eventService.eventEnrollment(EnrollData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                activityCode
        ))
    }

    /**
     * activityCode may be null here and is forwarded unchanged. The service receives parkId first
     * even though it is last in this signature, so a change to either parameter list has to keep
     * the two in step.
     */
    suspend fun getCheckPointListInPark(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            parkId: Int,
            activityCode: String?
    ): Response<ResponseBody<Array<CheckPointInPark>>> {
        return eventService.getCheckPointListInPark(
                parkId,
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                activityCode
        )
    }

    /**
     * activityCode moves to the front of the service's argument list; the result is an array type,
     * as with the list calls.
     */
    suspend fun getEventDetails(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            activityCode: String
    ): Response<ResponseBody<Array<Event>>> {
        return eventService.getEventDetails(
                activityCode,
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        )
    }

    /**
     * Unlike getCheckPointListInPark, parkId goes last to the service here, matching this
     * signature's order.
     */
    suspend fun getEventListInPark(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            parkId: Int
    ): Response<ResponseBody<Array<Event>>> {
        return eventService.getEventListInPark(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                parkId
        )
    }

    /**
     * gameId leads the service arguments; as a plain Int, a zero or negative id is not rejected
     * before the request.
     */
    suspend fun getGameContentInCheckPoint(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            gameId: Int
    ): Response<ResponseBody<Array<Game>>> {
        return eventService.getGameContentInCheckPoint(
                gameId,
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        )
    }

    suspend fun getMemberListForCheckIn(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            activityCode: String
    ): Response<ResponseBody<Array<Member>>> {
        return eventService.getMemberListForCheckIn(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                activityCode
        )
    }

    /**
     * code goes into TakeAttendanceData as given; an empty or wrong code is left for the server to
     * judge.
     */
    suspend fun leaderTakeAttendance(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            code: String
    ): Response<ResponseBody<Any>> {
        return eventService.leaderTakeAttendance(TakeAttendanceData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                code
        ))
    }

    suspend fun memberCheckInConfirmation(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            activityCode: String
    ): Response<ResponseBody<Any>> {
        return eventService.memberCheckInConfirmation(MemberCheckInConfirmationData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                activityCode
        ))
    }

    /**
     * Nine values go into MemberCompleteGameContentData by position, three of them Ints and
     * activityCode nullable. If this body goes out through the Gson converter set up in
     * ApiFactory, which does not serialize nulls, a null activityCode is left out of the JSON
     * rather than sent as null.
     */
    suspend fun  memberCompleteGameContent(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            activityCode: String?,
            parkId: Int,
            checkPointId: Int,
            gameId: Int
    ): Response<ResponseBody<Any>> {
        return eventService.memberCompleteGameContent(MemberCompleteGameContentData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                activityCode,
                parkId,
                checkPointId,
                gameId
        ))
    }

}
