/*
 * Connects a payment screen to the account, debt, payment, payment-method and charge-type
 * repositories. Each loading call starts a coroutine on Dispatchers.IO in viewModelScope, which is
 * cancelled when the ViewModel is cleared. It then returns the repository's LiveData at once, so
 * results reach observers through that shared LiveData rather than through a return value.
 */
package ru.zaltelor.startmobile.presentation.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.zaltelor.startmobile.data.PaymentMethod
import ru.zaltelor.startmobile.data.PaymentRegister
import ru.zaltelor.startmobile.data.Debt
import ru.zaltelor.startmobile.domain.repository.AccountRepository
import ru.zaltelor.startmobile.domain.repository.ChargeTypeRepository
import ru.zaltelor.startmobile.domain.repository.DebtRepository
import ru.zaltelor.startmobile.domain.repository.PaymentMethodRepository
import ru.zaltelor.startmobile.domain.repository.PaymentRepository
import ru.zaltelor.startmobile.domain.repository.data.Event

class PaymentViewModel(
    private val accountRepository: AccountRepository,
    private val debtRepository: DebtRepository,
    private val paymentRepository: PaymentRepository,
    private val paymentMethodRepository: PaymentMethodRepository,
    private val chargeTypeRepository: ChargeTypeRepository,
) : ViewModel() {

    fun getPaymentMethodList(): LiveData<Event<List<PaymentMethod>>> {
        // The fetch is not awaited before returning, and the returned LiveData is the repository's
        // own field, so every call hands out the same object.
        viewModelScope.launch(Dispatchers.IO) { paymentMethodRepository.getAll() }
        return paymentMethodRepository.liveData
    }

    fun getDebt(): LiveData<Event<Debt>> {
        viewModelScope.launch(Dispatchers.IO) {
            // The contract is looked up inside the coroutine, so the active account is read off
            // the main thread when the job runs, not when getDebt was called.
            val contract = accountRepository.getActive().contractID()
            debtRepository.get(contract)
        }
        return debtRepository.itemLiveData
    }

    /**
     * Runs synchronously on the calling thread, so it returns the sum of whatever debt the
     * repository holds as active at that moment.
     */
    fun getSumPay(): String {
        return debtRepository.getActive().sum
    }

    fun getPaymentLiveData(): LiveData<Event<PaymentRegister>> {
        return paymentRepository.paymentLiveData
    }

    fun register(sum: String, paymentType: String): LiveData<Event<PaymentRegister>> {
        viewModelScope.launch(Dispatchers.IO) {
            val payment = PaymentRegister().apply {
                // A null period or acquiring on the active debt becomes an empty string, and each
                // field calls getActive separately.
                period = debtRepository.getActive().period?.id() ?: ""
                acquiring = debtRepository.getActive().acquiring ?: ""
                amount = sum
                this.paymentType = paymentType
            }
            val contract = accountRepository.getActive().contractID()
            paymentRepository.register(contract, payment)
        }
        // This is the same LiveData that getPaymentLiveData returns, so an observer attached there
        // also sees this registration's result.
        return paymentRepository.paymentLiveData
    }

    fun chargeType(): String {
        return chargeTypeRepository.getChargeType()
    }
}
