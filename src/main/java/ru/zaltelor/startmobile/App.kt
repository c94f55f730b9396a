/*
 * Builds the app's repositories once, when the process starts, and keeps them in fields that
 * screens and tests read from the Application. A single NetworkService is shared by every
 * repository that talks to the server, so the session AuthRepository stores on it is sent by all
 * of them.
 */
package ru.zaltelor.startmobile

import android.app.Application
import ru.zaltelor.startmobile.data.api.NetworkService
import ru.zaltelor.startmobile.domain.repository.AccountRepository
import ru.zaltelor.startmobile.domain.repository.AgreementRepository
import ru.zaltelor.startmobile.domain.repository.AuthRepository
import ru.zaltelor.startmobile.domain.repository.ChargeTypeRepository
import ru.zaltelor.startmobile.domain.repository.DebtRepository
import ru.zaltelor.startmobile.domain.repository.PaymentMethodRepository
import ru.zaltelor.startmobile.domain.repository.PaymentRepository

class App : Application() {
    /**
     * Set only in onCreate; reading any of these fields earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var authRepository: AuthRepository
    lateinit var accountRepository: AccountRepository
    lateinit var agreementRepository: AgreementRepository
    lateinit var debtRepository: DebtRepository
    lateinit var paymentRepository: PaymentRepository
    lateinit var paymentMethodRepository: PaymentMethodRepository
    lateinit var chargeTypeRepository: ChargeTypeRepository

    override fun onCreate() {
        super.onCreate()
        val networkService = NetworkService(getString(R.string.base_url))
        // Built before the rest because most of them take it; login and password are kept in the
        // private "auth" preferences file.
        authRepository = AuthRepository(getSharedPreferences("auth", MODE_PRIVATE), networkService)
        accountRepository = AccountRepository(authRepository)
        agreementRepository = AgreementRepository(networkService, authRepository)
        debtRepository = DebtRepository(networkService, authRepository)
        paymentRepository = PaymentRepository(networkService, authRepository)
        paymentMethodRepository = PaymentMethodRepository(networkService, authRepository)
        chargeTypeRepository = ChargeTypeRepository(getString(R.string.charge_type))
    }
}
