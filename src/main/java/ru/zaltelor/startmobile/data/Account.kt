/*
 * Wraps a contract number and hands it back unchanged from contractID.
 */
package ru.zaltelor.startmobile.data

class Account(private val contract: String) {
    fun contractID() = contract
}
