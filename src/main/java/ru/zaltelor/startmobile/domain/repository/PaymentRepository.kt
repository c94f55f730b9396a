/*
 * Sends a payment through request, which posts LOADING on paymentLiveData, then SUCCESS with the
 * response body or ERROR with the server's message; a 401 triggers a new sign-in and a retry.
 */
package ru.zaltelor.startmobile.domain.repository

import androidx.lifecycle.MutableLiveData
import ru.zaltelor.startmobile.data.PaymentRegister
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.data.Event

class PaymentRepository(
    private val networkService: NetworkService,
    private val authRepository: AuthRepository
) {

    val paymentLiveData = MutableLiveData<Event<PaymentRegister>>()

    suspend fun register(contractID: String, payment: PaymentRegister) =
        paymentLiveData.request(authRepository) {
            networkService.getAPIService().registerPayment(contractID, payment)
        }
}
