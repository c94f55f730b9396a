/*
 * A payment method's code and display name, as the server lists them.
 */
package ru.zaltelor.startmobile.data

class PaymentMethod(val code: String = "", val name: String = "")
