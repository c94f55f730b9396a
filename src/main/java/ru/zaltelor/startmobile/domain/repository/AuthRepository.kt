/*
 * Keeps login and password in SharedPreferences; on a 401, request calls logInAgain, which turns
 * them into a session on the shared NetworkService.
 */
package ru.zaltelor.startmobile.domain.repository

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import ru.zaltelor.startmobile.data.User
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.data.Event

class AuthRepository(
    private val preferences: SharedPreferences,
    private val networkService: NetworkService
) {

    val changeLiveData = MutableLiveData<Event<User>>()

    /** The signed-in user: the remembered login, which is the contract number. */
    fun getActive() = User(preferences.getString(LOGIN, null))

    fun rememberUser(login: String, password: String) {
        // apply saves in the background, but getString on these preferences sees the new values at
        // once.
        preferences.edit().putString(LOGIN, login).putString(PASSWORD, password).apply()
    }

    /** Signs in with the remembered login and password and keeps the new session. */
    suspend fun logInAgain(): Boolean {
        val login = preferences.getString(LOGIN, null) ?: return false
        val password = preferences.getString(PASSWORD, null) ?: return false
        val response = networkService.getAPIService().logIn(User(login, password))
        // Assigned even when sign-in fails and there is no body, so a refused sign-in drops the
        // old session to null.
        networkService.session = response.body()?.session
        return response.isSuccessful
    }

    /**
     * Passes itself to request, so a 401 on the password change also triggers logInAgain and a
     * repeat.
     */
    suspend fun update(password: String) = changeLiveData.request(this) {
        networkService.getAPIService().changePassword(User(password = password))
    }

    private companion object {
        const val LOGIN = "login"
        const val PASSWORD = "password"
    }
}
