/*
 * Fetches news data for the UI through NewsRepository and turns each request into a LiveData of
 * ResultMapper. Every getter follows the same path on the IO dispatcher. It builds a timestamp, a
 * nonce and a signature over both with Utilities, and reads the session id from MyApplication. It
 * then calls the matching repository method with the app key and emits a Success or an Error.
 * Success keeps the whole Retrofit Response, so observers read the body and status themselves. The
 * getters share only the repository and can be called in any order.
 */
package com.lorvaria.joyfulwalk.include.retrofit.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.lorvaria.joyfulwalk.MyApplication
import com.lorvaria.joyfulwalk.include.retrofit.model.News
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.NewsInCategory
import com.lorvaria.joyfulwalk.include.retrofit.model.ResponseBody
import com.lorvaria.joyfulwalk.include.retrofit.repository.NewsRepository
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import com.lorvaria.joyfulwalk.include.util.Utilities

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers

import java.io.IOException

import retrofit2.HttpException
import retrofit2.Response

/**
 * Each getter call returns a new LiveData whose block starts when it gains an active observer, so
 * calling a getter again and observing the result sends another request.
 */
class NewsViewModel : ViewModel() {

    /**
     * Created with the ViewModel and used by all four getters.
     */
    private val repository = NewsRepository()


    /**
     * liveData restarts this block from the top if it was cancelled after its observers went
     * inactive, so a rerun computes a new timestamp, nonce and signature.
     */
    fun getNewsCategoryList(): LiveData<ResultMapper<Response<ResponseBody<Array<NewsCategory>>>>> = liveData(Dispatchers.IO) {

        // The signature is computed from this timestamp and nonce, so the three values are taken
        // together here and sent as one set.
        val timestamps = Utilities().timestamps
        val nonce = Utilities().generateNonce()
        val signature = Utilities().generateSign(timestamps, nonce)
        // Read when the block runs, not when the getter is called.
        val sessionId = MyApplication.sessionID

        // Only the repository call and its handling are guarded; the signing values above are
        // computed before this try.
        try {

            repository.getNewsCategoryList(MyApplication.APP_Key, timestamps, nonce, signature, sessionId).let {

                // A 2xx response is emitted as a Success; any other status as an Error holding
                // an HttpException.
                if (it.isSuccessful) {

                    emit(ResultMapper.Success(it))
                } else {

                    emit(ResultMapper.Error(HttpException(it)))
                }
            }
        } catch (exception: IOException) {

            // I/O failures such as no connection or a timeout reach observers as an Error.
            emit(ResultMapper.Error(exception))
        } catch (httpException: HttpException) {

            // HttpException is not an IOException, so the clause above does not catch it. This and
            // any other exception is logged and emitted as an Error; a cancellation is rethrown.
            httpException.printStackTrace()
            emit(ResultMapper.Error(httpException))
        } catch (exception: CancellationException) {

            // This clause must stay ahead of the catch of Exception, which would otherwise turn a
            // cancelled load into an emitted Error.
            throw exception
        } catch (exception: Exception) {

            exception.printStackTrace()
            emit(ResultMapper.Error(exception))
        }
    }

    /**
     * Same flow as getNewsCategoryList, with newsId passed through unchanged as the last
     * repository argument.
     */
    fun getNewsContent(newsId: Int): LiveData<ResultMapper<Response<ResponseBody<Array<News>>>>> = liveData(Dispatchers.IO) {

        val timestamps = Utilities().timestamps
        val nonce = Utilities().generateNonce()
        val signature = Utilities().generateSign(timestamps, nonce)
        val sessionId = MyApplication.sessionID

        try {

            // A non-2xx status is wrapped in an HttpException here rather than thrown, so it
            // leaves through the else branch, not the catch clauses below.
            repository.getNewsContent(MyApplication.APP_Key, timestamps, nonce, signature, sessionId, newsId).let {

                if (it.isSuccessful) {

                    emit(ResultMapper.Success(it))
                } else {

                    emit(ResultMapper.Error(HttpException(it)))
                }
            }
        } catch (exception: IOException) {

            emit(ResultMapper.Error(exception))
        } catch (httpException: HttpException) {

            httpException.printStackTrace()
            emit(ResultMapper.Error(httpException))
        } catch (exception: CancellationException) {

            throw exception
        } catch (exception: Exception) {

            exception.printStackTrace()
            emit(ResultMapper.Error(exception))
        }
    }

    /**
     * categoryId, page, pageSize and lastNewsId reach the repository unchecked, so zero or
     * negative numbers are sent as given.
     */
    fun getNewsListInCategory(categoryId: Int, page: Int, pageSize: Int, lastNewsId: Int): LiveData<ResultMapper<Response<ResponseBody<Array<NewsInCategory>>>>> = liveData(Dispatchers.IO) {

        val timestamps = Utilities().timestamps
        val nonce = Utilities().generateNonce()
        val signature = Utilities().generateSign(timestamps, nonce)
        val sessionId = MyApplication.sessionID

        try {

            repository.getNewsListInCategory(MyApplication.APP_Key, timestamps, nonce, signature, sessionId, categoryId, page, pageSize, lastNewsId).let {

                if (it.isSuccessful) {

                    emit(ResultMapper.Success(it))
                } else {

                    emit(ResultMapper.Error(HttpException(it)))
                }
            }
        } catch (exception: IOException) {

            emit(ResultMapper.Error(exception))
        } catch (httpException: HttpException) {

            httpException.printStackTrace()
            emit(ResultMapper.Error(httpException))
        } catch (exception: CancellationException) {

            throw exception
        } catch (exception: Exception) {

            exception.printStackTrace()
            emit(ResultMapper.Error(exception))
        }
    }

    /**
     * Takes no arguments beyond the shared signing values, and its result is typed as an array of
     * News, like getNewsContent.
     */
    fun getTodayNewsList(): LiveData<ResultMapper<Response<ResponseBody<Array<News>>>>> = liveData(Dispatchers.IO) {

        val timestamps = Utilities().timestamps
        val nonce = Utilities().generateNonce()
        val signature = Utilities().generateSign(timestamps, nonce)
        val sessionId = MyApplication.sessionID

        try {

            repository.getTodayNewsList(MyApplication.APP_Key, timestamps, nonce, signature, sessionId).let {

                if (it.isSuccessful) {

                    emit(ResultMapper.Success(it))
                } else {

                    emit(ResultMapper.Error(HttpException(it)))
                }
            }
        } catch (exception: IOException) {

            emit(ResultMapper.Error(exception))
        } catch (httpException: HttpException) {

            httpException.printStackTrace()
            emit(ResultMapper.Error(httpException))
        } catch (exception: CancellationException) {

            throw exception
        } catch (exception: Exception) {

            exception.printStackTrace()
            emit(ResultMapper.Error(exception))
        }
    }
}
