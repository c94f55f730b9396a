package ru.zaltelor.startmobile.domain.repository

/** The app's charge type, a setting shipped as the string resource charge_type. */
class ChargeTypeRepository(private val chargeType: String) {
    fun getChargeType() = chargeType
}
