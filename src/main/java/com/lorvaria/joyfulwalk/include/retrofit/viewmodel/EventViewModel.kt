/*
 * Wraps each event, check-point, game and member request of EventRepository in a LiveData that
 * runs the call on the IO dispatcher and publishes one ResultMapper value. Every method follows
 * the same path: build a timestamp, a nonce and a sign from them, read the current
 * MyApplication.sessionID, pass these with MyApplication.APP_Key and the method's own arguments to
 * the matching repository method, then map the Response. A 2xx response becomes Success holding
 * the whole Response, and anything else becomes Error. The methods share the single repository
 * instance and no other state, so they may be called in any order; each call returns a new
 * LiveData that sends its own request once it gains an active observer.
 */
package com.lorvaria.joyfulwalk.include.retrofit.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.include.retrofit.model.CheckPointInPark
import com.lorvaria.joyfulwalk.include.retrofit.model.Event
import com.lorvaria.joyfulwalk.include.retrofit.model.Game
import com.lorvaria.joyfulwalk.include.retrofit.model.Member
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.repository.EventRepository
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.Utilities
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/**
 * Holds no results itself; callers keep the returned LiveData and observe it, since calling the
 * same method a second time builds a second LiveData and sends a second request.
 */
class EventViewModel : ViewModel() {

    /**
     * Created once with the ViewModel and shared by every method below; it is public, so callers
     * can also reach the repository directly.
     */
    val repository = EventRepository()

    /**
     * A successful response emits a Success. A non-2xx response (as an HttpException), an
     * IOException or any other exception emits an Error; a cancellation is rethrown, so the
     * builder runs the block again when an observer returns.
     */
    fun eventEnrollment(
        activityCode: String
    ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        // The timestamp, nonce and sign are made inside the builder block, so a run started again
        // after cancellation gets fresh values rather than reusing the first ones.
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        // The sign is derived from this exact timestamp and nonce, so the three must be sent
        // together in the same request.
        val sign = Utilities().generateSign(timestamps, nonce)
        // The session id is read when the block runs, not when the method is called, so a session
        // that changes in between is the one sent.
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.eventEnrollment(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, activityCode
            )
            // Only the status code decides the branch: a 2xx reply with a null or empty body still
            // emits Success, so observers must check the body themselves.
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                // Wrapping the failed response keeps its status, so for a 404 reply the observer
                // receives an Error whose HttpException reports code 404 and still carries the
                // Response with its error body.
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            // This is logged and passed to observers as an Error.
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            // Network and I/O failures are passed to observers as an Error.
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            // This catch must stay above the generic Exception catch, because
            // CancellationException is itself an Exception; without it a cancelled request would
            // emit an Error instead of stopping.
            throw e
        } catch (e: Exception) {
            // This catches everything else, logs it and passes it on as an Error.
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * activityCode defaults to null, and null is handed to the repository unchanged, so the list
     * can be requested with only a park id.
     */
    fun getCheckPointListInPark(
        parkId: Int,
        activityCode: String? = null
    ): LiveData<ResultMapper<Response<ResponseBody<Array<CheckPointInPark>>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.getCheckPointListInPark(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, parkId, activityCode
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            // An IOException is not printed, unlike the other failures, so timeouts and lost
            // connections reach observers without a stack trace in the log.
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * The reply is typed as an array of Event even though a single activityCode is sent, so a
     * caller must pick the entry it needs from the array.
     */
    fun getEventDetails(
        activityCode: String
    ): LiveData<ResultMapper<Response<ResponseBody<Array<Event>>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.getEventDetails(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, activityCode
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * The reply is typed as an array of Event; an empty array in a 2xx reply still counts as
     * Success.
     */
    fun getEventListInPark(
        parkId: Int
    ): LiveData<ResultMapper<Response<ResponseBody<Array<Event>>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.getEventListInPark(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, parkId
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * Besides the signing values, the gameId is the only request argument; the reply is typed as
     * an array of Game.
     */
    fun getGameContentInCheckPoint(
        gameId: Int
    ): LiveData<ResultMapper<Response<ResponseBody<Array<Game>>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.getGameContentInCheckPoint(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, gameId
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * Failures here are checked in the same order as above: HttpException, then IOException, then
     * cancellation, then any other Exception.
     */
    fun getMemberListForCheckIn(
        activityCode: String
    ): LiveData<ResultMapper<Response<ResponseBody<Array<Member>>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.getMemberListForCheckIn(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, activityCode
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * This method takes a code parameter rather than activityCode, and its reply body is typed
     * Any, so observers can rely only on the status and the wrapper fields.
     */
    fun leaderTakeAttendance(
        code: String
    ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.leaderTakeAttendance(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, code
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * As with eventEnrollment and leaderTakeAttendance, the reply body is typed Any, so Success
     * only signals a 2xx status.
     */
    fun memberCheckInConfirmation(
        activityCode: String
    ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.memberCheckInConfirmation(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, activityCode
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

    /**
     * Callers pass parkId, checkPointId, gameId and then activityCode, but the repository receives
     * activityCode ahead of the three ids; keep this order in step with the repository's signature
     * when changing either.
     */
    fun memberCompleteGameContent(
        parkId: Int, checkPointId: Int, gameId: Int, activityCode: String? = null
    ): LiveData<ResultMapper<Response<ResponseBody<Any>>>> = liveData(Dispatchers.IO) {
        val timestamps = Utilities().getTimestamps()
        val nonce = Utilities().generateNonce()
        val sign = Utilities().generateSign(timestamps, nonce)
        var sessionId = MyApplication.sessionID

        try {
            val response = repository.memberCompleteGameContent(
                MyApplication.APP_Key, timestamps, nonce, sign, sessionId, activityCode, parkId, checkPointId, gameId
            )
            if (response.isSuccessful) {
                emit(ResultMapper.Success(response))
            } else {
                emit(ResultMapper.Error(HttpException(response)))
            }
        } catch (e: HttpException) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        } catch (e: IOException) {
            emit(ResultMapper.Error(e))
        } catch (e: CancellationException) {
            // A rethrown cancellation emits nothing, so an observer sees no value from this run.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            emit(ResultMapper.Error(e))
        }
    }

}
