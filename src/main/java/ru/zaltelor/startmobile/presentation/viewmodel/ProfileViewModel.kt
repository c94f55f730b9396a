/*
 * Backs a profile screen that reads and updates an agreement flag, changes the password and
 * optionally remembers the user's credentials. Each action starts a coroutine in viewModelScope
 * and returns nothing. Outcomes appear only on the repositories' LiveData, which the screen must
 * get from the getters and observe.
 */
package ru.zaltelor.startmobile.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.zaltelor.startmobile.data.Agreement
import ru.zaltelor.startmobile.data.User
import ru.zaltelor.startmobile.domain.repository.AccountRepository
import ru.zaltelor.startmobile.domain.repository.AgreementRepository
import ru.zaltelor.startmobile.domain.repository.AuthRepository
import ru.zaltelor.startmobile.domain.repository.data.Event

class ProfileViewModel(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository,
    private val agreementRepository: AgreementRepository,
) : ViewModel() {

    fun getAgreementGetLiveData(): LiveData<Event<Agreement>> {
        return agreementRepository.agreementGetLiveData
    }

    fun getAgreementPutLiveData(): LiveData<Event<Agreement>> {
        return agreementRepository.agreementPutLiveData
    }

    /**
     * The code selects which agreement to fetch, and the result arrives on agreementGetLiveData,
     * while setAgreement's result arrives on agreementPutLiveData.
     */
    fun getAgreement(code: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val contract = accountRepository.getActive().contractID()
            agreementRepository.get(contract, code)
        }
    }

    fun setAgreement(value: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val contract = accountRepository.getActive().contractID()
            agreementRepository.update(contract, value)
        }
    }

    fun getAuthPatchLiveData(): LiveData<Event<User>> {
        return authRepository.changeLiveData
    }

    fun changePassword(password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            authRepository.update(password)
        }
    }

    fun rememberUser(password: String, checked: Boolean) {
        // Nothing is stored unless the remember option is checked.
        if (!checked) return
        // Unlike the other calls, this one launches on viewModelScope's default main dispatcher
        // rather than Dispatchers.IO.
        viewModelScope.launch {
            // A null login falls back to "0", which is then passed as the key under which the
            // password is remembered.
            val currentContract: String = authRepository.getActive().login ?: "0"
            authRepository.rememberUser(currentContract, password)
        }
    }

}
