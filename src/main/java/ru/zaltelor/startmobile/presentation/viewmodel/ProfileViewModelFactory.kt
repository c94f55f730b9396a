/*
 * Lets ViewModelProvider build ProfileViewModel with the repositories this factory was given.
 */
package ru.zaltelor.startmobile.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.zaltelor.startmobile.domain.repository.AccountRepository
import ru.zaltelor.startmobile.domain.repository.AgreementRepository
import ru.zaltelor.startmobile.domain.repository.AuthRepository

class ProfileViewModelFactory(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository,
    private val agreementRepository: AgreementRepository,
) : ViewModelProvider.Factory {

    /**
     * modelClass is never checked: whatever class is asked for, a ProfileViewModel comes back, so
     * this factory fits only requests for ProfileViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ProfileViewModel(authRepository, accountRepository, agreementRepository) as T
}
