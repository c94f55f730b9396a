/*
 * Fetches the list of payment methods through request, which posts LOADING and then SUCCESS or
 * ERROR on liveData and, after a 401, signs in again and retries.
 */
package ru.zaltelor.startmobile.domain.repository

import androidx.lifecycle.MutableLiveData
import ru.zaltelor.startmobile.data.PaymentMethod
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.data.Event

class PaymentMethodRepository(
    private val networkService: NetworkService,
    private val authRepository: AuthRepository
) {

    val liveData = MutableLiveData<Event<List<PaymentMethod>>>()

    suspend fun getAll() = liveData.request(authRepository) {
        networkService.getAPIService().getPaymentMethods()
    }
}
