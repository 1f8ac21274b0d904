/*
 * Exposes the account endpoints of AccountRepository to the UI as LiveData. These cover login,
 * logout, registration, session refresh, device-token registration, the app version check, the
 * centre list and a push test. Seven of the nine calls first build a timestamp, nonce and sign
 * with Utilities. getAccountInfo, logoutAccount and registerDeviceToken also read
 * MyApplication.sessionID, and updateSessionId reads MyApplication.refreshID. Each call then runs
 * the repository request on Dispatchers.IO and maps the outcome to ResultMapper. The one
 * repository instance is the only state kept, and MyApplication values are only read here, never
 * written.
 */
package com.lorvaria.joyfulwalk.include.retrofit.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.include.retrofit.model.AccountInfo
import com.lorvaria.joyfulwalk.include.retrofit.model.ElderlyCenter
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.repository.AccountRepository
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.Utilities
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Each call returns a new LiveData whose block sends its request once an observer is active. The
 * observer gets a Success for a 2xx response and an Error for anything else: a non-2xx response
 * (as an HttpException), an IOException or any other exception. A cancellation is rethrown, so
 * the builder runs the block again when an observer returns.
 */
class AccountViewModel : ViewModel() {

    /**
     * Created once with the view model and shared by every request below.
     */
    private val repository = AccountRepository()

    // 帳號 获取用户信息
    fun getAccountInfo(): LiveData<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> = liveData(Dispatchers.IO) {
        // These lines run when the block starts, which is when an observer first becomes active,
        // not when getAccountInfo is called. If the block is cancelled and later restarted, a new
        // timestamp, nonce and sign are made for the new request.
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        // The sign is derived from this exact current and nonce, and the same two values are sent
        // with it, so none of the three may be regenerated on its own. These lines sit outside the
        // try, so an exception thrown by Utilities is not turned into an Error emission.
        val sign = Utilities().generateSign(current, nonce)
        // Read once per block run, so a session ID set in MyApplication after this point is not
        // used by this request.
        val sessionId = MyApplication.sessionID

        // 為了讓 API 在意外情況下，
        // 如: api Error(斷網..等)
        // 拋出 error 不會中斷程式運行，
        // 在這裡使用 try catch 來做到

        try {
            val response = repository.getAccountInfo("YOUR_X_TOKEN", current, nonce, sign, sessionId)
            // isSuccessful holds for codes 200 through 299. A 401 or a 500, for example, takes the
            // else branch even though a response arrived.
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                // Wrapping the response in HttpException lets the observer handle a server-side
                // failure like a thrown one, while the exception still carries the status code and
                // the Response.
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            // Logs the stack trace before emitting; the IOException branch above emits without
            // logging.
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            // This catch must come before the catch of Exception. CancellationException is itself
            // an Exception, so the last branch would otherwise swallow it and emit an Error from a
            // block that is being stopped.
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }

    }

    // app版本 檢測新版本
    fun getAppVersion(): LiveData<ResultMapper<Response<ResponseBody<Array<Int>>>>> = liveData(Dispatchers.IO) {
        try {
            // Unlike most requests here, this one takes no token, timestamp, nonce or sign, so the
            // whole block is inside the try.
            val response = repository.getAppVersion()
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // 單位List 单位列表
    fun getElderlyCenterList(): LiveData<ResultMapper<Response<ResponseBody<Array<ElderlyCenter>>>>> = liveData(Dispatchers.IO) {
        // Same signing setup as getAccountInfo, but no session ID is read or sent.
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)

        try {
            val response = repository.getElderlyCenterList("YOUR_X_TOKEN", current, nonce, sign)
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // 登入
    fun loginAccount(memberName:String,password:String): LiveData<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> = liveData(Dispatchers.IO) {
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)
        // Only the result of encryptPassword is passed to the repository; the password parameter
        // itself is not sent.
        val pw = Utilities().encryptPassword(password)

        try {
            // Arguments are positional in the repository's order: token, current, nonce, sign,
            // then memberName and pw.
            val response = repository.loginAccount("YOUR_X_TOKEN", current, nonce, sign,memberName,pw)
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }

    }

    // 登出
    fun logoutAccount(): LiveData<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> = liveData(Dispatchers.IO) {
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)
        // Nothing in this block clears the session ID after a successful logout; the observer
        // receives only the Response.
        val sessionId = MyApplication.sessionID

        try {
            val response = repository.logoutAccount("YOUR_X_TOKEN", current, nonce, sign,sessionId)
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // 註冊
    fun registerAccount(memberName:String,
                        password:String,
                        realName:String,
                        phone:String,
                        gender:String,
                        elderlyCenterId:String,
                        memberRoleId:String,
                        birthdayYear:String
    ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)
        // Of the eight form fields, only password is changed before sending, through
        // encryptPassword as in loginAccount.
        val pw = Utilities().encryptPassword(password)

        try {
            // Twelve positional arguments: the four signing values come first, then the eight form
            // values in the order of the parameter list. Adding a field means changing this call
            // and the repository method together.
            val response = repository.registerAccount("YOUR_X_TOKEN",
                current,
                nonce,
                sign,
                memberName,
                pw,
                realName,
                phone,
                gender,
                elderlyCenterId,
                memberRoleId,
                birthdayYear
            )
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // 註冊裝置 Token
    fun registerDeviceToken(deviceToken:String): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)
        // The device token is sent together with the session ID held at the moment the block runs.
        val sessionId = MyApplication.sessionID

        try {
            val response = repository.registerDeviceToken("YOUR_X_TOKEN",
                current,
                nonce,
                sign,
                sessionId,
                deviceToken
            )
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // 測試推播
    fun testPushNotification(id: Int, message: String, deviceToken:String ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        try {
            // id, message and deviceToken are passed straight through with no signing values or
            // session.
            val response = repository.testPushNotification(id,
                message,
                deviceToken
            )
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }

    // Session 更新
    fun updateSessionId(): LiveData<ResultMapper<Response<ResponseBody<Array<AccountInfo>>>>> = liveData(Dispatchers.IO) {
        val current = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(current, nonce)
        // Uses refreshID rather than sessionID. Any new session data comes back only in the
        // emitted Response and is not stored in MyApplication here.
        val refreshId = MyApplication.refreshID

        try {
            val response = repository.updateSessionId("YOUR_X_TOKEN", current, nonce, sign, refreshId)
            if (response.isSuccessful){
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        }catch (ex: IOException){
            // 連接失誤 回傳 error
            emit(ResultMapper.Error(ex))
        }catch (ex: HttpException){
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }catch (ex: CancellationException){
            throw ex
        }catch (ex: Exception){
            // Anything not caught above is logged and delivered as an Error, so the observer sees
            // one emission instead of an uncaught exception.
            ex.printStackTrace()
            emit(ResultMapper.Error(ex))
        }
    }
}
