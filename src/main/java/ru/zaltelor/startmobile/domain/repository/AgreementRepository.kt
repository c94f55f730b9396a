/*
 * Wraps the agreement endpoints of the network service and publishes each call's progress as Event
 * objects on two LiveData streams, one for reads and one for writes. Every call first posts
 * LOADING with an empty or prepared Agreement, then exactly one outcome: SUCCESS with the response
 * body, ERROR with a server or local message, or NODATA on cancellation. A 401 response asks the
 * auth repository to log in again and, if that succeeds, repeats the same call from the start.
 */
package ru.zaltelor.startmobile.domain.repository

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import ru.zaltelor.startmobile.data.Agreement
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.data.Event
import ru.zaltelor.startmobile.domain.repository.data.Message
import ru.zaltelor.startmobile.domain.repository.data.Status

class AgreementRepository(
    private val networkService: NetworkService,
    private val authRepository: AuthRepository
) {

    /**
     * postValue lets the suspend functions publish from any thread; observers of this stream see
     * the LOADING and outcome events of get calls.
     */
    val agreementGetLiveData = MutableLiveData<Event<Agreement>>()
    private fun postAgreementGetValue(status: Status, item: Agreement? = null, error:String?=null) {
        agreementGetLiveData.postValue(Event(status, item, error))
    }

    val agreementPutLiveData = MutableLiveData<Event<Agreement>>()
    private fun postAgreementPutValue(status: Status, item: Agreement? = null, error:String?=null) {
        agreementPutLiveData.postValue(Event(status, item, error))
    }

    /**
     * Fetches the agreement named by code for the contract; the empty Agreement is what observers
     * get whenever no body is available.
     */
    suspend fun get(contractID:String, code:String) {

        val item = Agreement()

        postAgreementGetValue(Status.LOADING, item)

        // A CancellationException is caught and reported as NODATA instead of propagating, and any
        // other Throwable becomes ERROR with its message.
        try {

            val response = networkService.getAPIService().getAgreement(contractID, code)

            if (response.isSuccessful) {

                postAgreementGetValue(Status.SUCCESS, response.body() ?: item)

            } else if (response.code() == 401){//Если 401 ошибка - НЕ авторизован

                // The repeated call posts LOADING again, so after a successful re-login observers
                // see a second LOADING before the final result.
                if (authRepository.logInAgain()) {
                    get(contractID, code)
                } else //Не удалось продлить сессию - Неавторизован
                    postAgreementGetValue(Status.ERROR, item,"Пользователь не авторизован")

            } else {
                try {
                    val gson = Gson()
                    // If the error body is null, Gson returns null, so reading message.error
                    // throws and the catch below posts the generic text.
                    val message =
                        gson.fromJson(response.errorBody()?.string(), Message::class.java)
                    postAgreementGetValue(Status.ERROR, item, message.error)
                } catch (e: Exception) {
                    postAgreementGetValue(Status.ERROR, item, "Ошибка обработки полученных данных")
                }
            }

        } catch (e: CancellationException) { postAgreementGetValue(Status.NODATA, item, e.toString()) }
        catch (e: Throwable) { postAgreementGetValue(Status.ERROR, item, e.message) }
    }


    suspend fun update(contractID:String, value:Boolean) {

        val item = Agreement()
        // This fixed code selects which agreement the PUT writes; only value changes between
        // calls.
        item.code = "IS_BILL_EMAIL_SENT"
        item.value = value

        postAgreementPutValue(Status.LOADING, item)

        try {

            val response = networkService.getAPIService().setAgreement(contractID, item)

            if (response.isSuccessful) {

                // A successful response with an empty body falls back to the item that was sent.
                postAgreementPutValue(Status.SUCCESS, response.body() ?: item)

            } else if (response.code() == 401){//Если 401 ошибка - НЕ авторизован

                if (authRepository.logInAgain()) {
                    update(contractID, value)
                } else //Не удалось продлить сессию - Неавторизован
                    postAgreementPutValue(Status.ERROR, item,"Пользователь не авторизован")

            } else {
                try {
                    val gson = Gson()
                    val message =
                        gson.fromJson(response.errorBody()?.string(), Message::class.java)
                    postAgreementPutValue(Status.ERROR, item, message.error)
                } catch (e: Exception) {
                    postAgreementPutValue(Status.ERROR, item, "Ошибка обработки полученных данных")
                }
            }

        } catch (e: CancellationException) { postAgreementPutValue(Status.NODATA, item, e.toString()) }
        catch (e: Throwable) { postAgreementPutValue(Status.ERROR, item, e.message) }

    }

}
