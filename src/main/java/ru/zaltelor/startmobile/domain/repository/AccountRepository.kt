/*
 * The active account's contract ID is the remembered login, or empty when none is remembered.
 */
package ru.zaltelor.startmobile.domain.repository

import ru.zaltelor.startmobile.data.Account

class AccountRepository(private val authRepository: AuthRepository) {

    /** The signed-in user's contract. */
    fun getActive() = Account(authRepository.getActive().login ?: "")
}
