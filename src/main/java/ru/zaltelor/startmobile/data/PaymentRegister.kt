/*
 * Payment request body; all four fields travel as strings and default to empty.
 */
package ru.zaltelor.startmobile.data

class PaymentRegister {
    var period: String = ""
    var acquiring: String = ""
    var amount: String = ""
    var paymentType: String = ""
}
