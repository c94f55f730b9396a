/*
 * Loads a contract's debt through request and keeps the last body received, which getActive
 * returns without a new call.
 */
package ru.zaltelor.startmobile.domain.repository

import androidx.lifecycle.MutableLiveData
import ru.zaltelor.startmobile.data.Debt
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.data.Event

class DebtRepository(
    private val networkService: NetworkService,
    private val authRepository: AuthRepository
) {

    val itemLiveData = MutableLiveData<Event<Debt>>()

    @Volatile
    private var active = Debt()

    /** The debt loaded last. */
    fun getActive() = active

    suspend fun get(contractID: String) = itemLiveData.request(authRepository) {
        // A reply without a body, such as an error, leaves the previous debt in place.
        networkService.getAPIService().getDebt(contractID).also { active = it.body() ?: active }
    }
}
