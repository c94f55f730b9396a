/*
 * Drives PaymentViewModel against the server that WithServer starts, covering the method list, the
 * debt sum, payment registration and the charge type. All tests but two first remember contract
 * 100001 and its password.
 */
package ru.zaltelor.startmobile

import androidx.lifecycle.LiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.zaltelor.startmobile.domain.repository.data.Event
import ru.zaltelor.startmobile.domain.repository.data.Status
import ru.zaltelor.startmobile.presentation.viewmodel.PaymentViewModel

class PaymentViewModelTest : WithServer() {
    private val model by lazy {
        PaymentViewModel(
            app.accountRepository,
            app.debtRepository,
            app.paymentRepository,
            app.paymentMethodRepository,
            app.chargeTypeRepository
        )
    }

    private fun <T> result(liveData: LiveData<Event<T>>): Event<T> {
        // Waits past LOADING for SUCCESS or ERROR; a missing or NODATA value keeps it waiting
        // until waitUntil fails.
        waitUntil { liveData.value?.status.let { it == Status.SUCCESS || it == Status.ERROR } }
        return liveData.value!!
    }

    @Test
    fun paymentMethodsAreListed() {
        signIn()
        assertEquals(listOf("CARD", "SBP"), result(model.getPaymentMethodList()).content!!.map { it.code })
    }

    @Test
    fun debtGivesTheSumToPay() {
        signIn()
        assertEquals(Status.SUCCESS, result(model.getDebt()).status)
        assertEquals("650.00", model.getSumPay())
    }

    @Test
    fun debtWithNothingRememberedIsNotAuthorised() {
        // Nothing is remembered, so logInAgain returns false at the first 401 and request posts
        // this message.
        assertEquals("Пользователь не авторизован", result(model.getDebt()).error)
    }

    @Test
    fun registerSendsThePaymentForTheActiveDebt() {
        signIn()
        result(model.getDebt())
        assertEquals(Status.SUCCESS, result(model.register(model.getSumPay(), "CARD")).status)
        // period, acquiring and amount match the debt loaded above, which is why getDebt is
        // awaited first.
        assertEquals(
            """{"period":"2026-12","acquiring":"card-gateway","amount":"650.00","paymentType":"CARD"}""",
            server.payments.single().toString()
        )
    }

    @Test
    fun registerRefusesABadAmount() {
        signIn()
        // A 400 reply's error body becomes the event's message.
        assertEquals("Некорректная сумма платежа", result(model.register("-5", "CARD")).error)
    }

    @Test
    fun chargeTypeIsTheShippedSetting() {
        assertEquals("internet", model.chargeType())
    }
}
