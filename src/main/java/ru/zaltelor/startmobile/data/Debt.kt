/*
 * Debt as the server sends it; Period(123, 4).id() pads the month and gives "123-04".
 */
package ru.zaltelor.startmobile.data

class Debt(val sum: String = "", val period: Period? = null, val acquiring: String? = null)

class Period(val year: Int = 0, val month: Int = 0) {
    fun id() = "%d-%02d".format(year, month)
}
