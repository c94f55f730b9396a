/*
 * An agreement's code and on/off value, exchanged as JSON through APIService.
 */
package ru.zaltelor.startmobile.data

class Agreement {
    var code: String? = null
    var value: Boolean = false
}
