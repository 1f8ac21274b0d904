/*
 * Checks AccountViewModel's LiveData against the server's answers. valueOf observes each LiveData
 * until its first value arrives and returns that value as a Success.
 */
package com.lorvaria.joyfulwalk.account

import androidx.lifecycle.LiveData
import com.lorvaria.joyfulwalk.AppTest
import com.lorvaria.joyfulwalk.include.retrofit.viewmodel.AccountViewModel
import com.lorvaria.joyfulwalk.include.util.ResultMapper
import org.junit.Assert.assertEquals
import org.junit.Test

/** The first value [live] delivers to an observer, which must be a success. */
fun <T> AppTest.valueOf(live: LiveData<ResultMapper<T>>): ResultMapper.Success<T> {
    var value: ResultMapper<T>? = null
    // The observer is never removed; it only has to catch the first value.
    live.observeForever { value = it }
    waitFor("an answer") { value != null }
    // A first value that is not a Success fails here with a ClassCastException.
    return value as ResultMapper.Success<T>
}

class AccountViewModelTest : AppTest() {
    private val viewModel = AccountViewModel()

    @Test
    fun versionAndCentresAreTheServers() {
        // The version comes back as the parts 1, 0 and 4.
        assertEquals(listOf(1, 0, 4), valueOf(viewModel.getAppVersion()).data.body()!!.data!!.toList())
        val centres = valueOf(viewModel.getElderlyCenterList()).data.body()!!.data!!
        assertEquals(listOf(1, 2, 3), centres.map { it.id })
        assertEquals("Chuk Yuen Neighbourhood Elderly Centre", centres[1].full_name)
    }

    @Test
    fun testPushAnswersByWhetherTheTokenIsRegistered() {
        // Before login and registration the token is unknown, and the server answers code 3. The
        // same call answers 0 once the token is registered.
        assertEquals(3, valueOf(viewModel.testPushNotification(1, "hello", "token-1")).data.body()!!.code)
        login()
        assertEquals(0, valueOf(viewModel.registerDeviceToken("token-1")).data.body()!!.code)
        val sent = valueOf(viewModel.testPushNotification(1, "hello", "token-1")).data.body()!!
        assertEquals(0 to "message 1 sent to walker: hello", sent.code to sent.msg)
    }
}
