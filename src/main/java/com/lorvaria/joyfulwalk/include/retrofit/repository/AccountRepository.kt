/*
 * Wraps the shared account service from ApiFactory so callers get login, logout, registration,
 * session refresh, device-token and lookup calls as suspend functions. Each method forwards its
 * arguments to one service call. Where the endpoint takes a body, the arguments are first bundled
 * into a request-data object. The Retrofit Response comes back untouched: HTTP error codes arrive
 * as a Response to inspect, not as exceptions, while network failures surface as exceptions from
 * the suspend call. No state is held beyond the service reference.
 */
package com.lorvaria.joyfulwalk.include.retrofit.repository

import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.ElderlyCenter
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.service.LoginData
import com.lorvaria.joyfulwalk.include.retrofit.service.LogoutData
import com.lorvaria.joyfulwalk.include.retrofit.service.RegisterDeviceTokenData
import com.lorvaria.joyfulwalk.include.retrofit.service.RegistrationData
import com.lorvaria.joyfulwalk.include.retrofit.service.UpdateSessionData

import retrofit2.Response

class AccountRepository {

    /**
     * ApiFactory is a Kotlin object, so every AccountRepository instance shares the one service
     * and HTTP client built there on first use.
     */
    private val accountService = ApiFactory.accountService

    suspend fun getAccountInfo(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String
    ): Response<ResponseBody<Array<AccountInfo>>> {
        return accountService.getAccountInfo(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        )
    }

    /**
     * Takes no signing values or session, so it can be called before any login.
     */
    suspend fun getAppVersion(): Response<ResponseBody<Array<Int>>> {
        return accountService.getAppVersion()
    }

    /**
     * Needs no sessionId, unlike the session-bound calls in this class.
     */
    suspend fun getElderlyCenterList(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String
    ): Response<ResponseBody<Array<ElderlyCenter>>> {
        return accountService.getElderlyCenterList(
                appKey = appKey,
                timestamps = timestamps,
                nonce = nonce,
                sign = sign
        )
    }

    /**
     * LoginData, like each request-data class here, is built by position, so its constructor order
     * must match this argument order. Since all fields are Strings, a swap would still compile and
     * quietly send, say, the password as memberName.
     */
    suspend fun loginAccount(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            memberName: String,
            password: String
    ): Response<ResponseBody<Array<AccountInfo>>> {
        return accountService.loginAccount(LoginData(
                appKey,
                timestamps,
                nonce,
                sign,
                memberName,
                password
        ))
    }

    suspend fun logoutAccount(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String
    ): Response<ResponseBody<Array<AccountInfo>>> {
        return accountService.logoutAccount(LogoutData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId
        ))
    }

    /**
     * All twelve values are Strings and pass through unchecked, so empty or malformed values reach
     * the server as they are.
     */
    suspend fun registerAccount(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            memberName: String,
            password: String,
            realName: String,
            phone: String,
            gender: String,
            elderlyCenterId: String,
            memberRoleId: String,
            birthdayYear: String
    ): Response<ResponseBody<Any>> {
        return accountService.registerAccount(RegistrationData(
                appKey,
                timestamps,
                nonce,
                sign,
                memberName,
                password,
                realName,
                phone,
                gender,
                elderlyCenterId,
                memberRoleId,
                birthdayYear
        ))
    }

    suspend fun registerDeviceToken(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            sessionId: String,
            deviceToken: String
    ): Response<ResponseBody<Any>> {
        return accountService.registerDeviceToken(RegisterDeviceTokenData(
                appKey,
                timestamps,
                nonce,
                sign,
                sessionId,
                deviceToken
        ))
    }

    /**
     * Sends only an id, a message and a token, with none of the signing values the other calls
     * carry.
     */
    suspend fun testPushNotification(
            id: Int,
            message: String,
            deviceToken: String
    ): Response<ResponseBody<Any>> {
        return accountService.testPushNotification(
                id,
                message,
                deviceToken
        )
    }

    /**
     * Passes refreshId where the other session calls pass sessionId; the result has the same
     * AccountInfo array type as loginAccount.
     */
    suspend fun updateSessionId(
            appKey: String,
            timestamps: String,
            nonce: String,
            sign: String,
            refreshId: String
    ): Response<ResponseBody<Array<AccountInfo>>> {
        return accountService.updateSessionId(UpdateSessionData(
                appKey,
                timestamps,
                nonce,
                sign,
                refreshId
        ))
    }
}
