package ru.zaltelor.startmobile.domain.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import retrofit2.Response
import ru.zaltelor.startmobile.domain.repository.data.Event
import ru.zaltelor.startmobile.domain.repository.data.Message
import ru.zaltelor.startmobile.domain.repository.data.Status

/**
 * Runs a server call and reports it on this LiveData as AgreementRepository does: LOADING, then
 * SUCCESS with the body, or ERROR with the server's message. On 401 it signs in again and repeats
 * the call; a cancelled call ends as NODATA.
 */
suspend fun <T> MutableLiveData<Event<T>>.request(
    authRepository: AuthRepository,
    call: suspend () -> Response<T>
) {
    postValue(Event(Status.LOADING, null, null))
    try {
        val response = call()
        if (response.isSuccessful) {
            postValue(Event(Status.SUCCESS, response.body(), null))
        } else if (response.code() == 401) {
            if (authRepository.logInAgain()) request(authRepository, call)
            else postValue(Event(Status.ERROR, null, "Пользователь не авторизован"))
        } else {
            val error = try {
                Gson().fromJson(response.errorBody()?.string(), Message::class.java).error
            } catch (e: Exception) {
                "Ошибка обработки полученных данных"
            }
            postValue(Event(Status.ERROR, null, error))
        }
    } catch (e: CancellationException) { postValue(Event(Status.NODATA, null, e.toString())) }
    catch (e: Throwable) { postValue(Event(Status.ERROR, null, e.message)) }
}
