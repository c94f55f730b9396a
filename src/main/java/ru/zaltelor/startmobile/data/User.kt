package ru.zaltelor.startmobile.data

/** login is the contract number; password and session travel only with signing in. */
class User(val login: String? = null, val password: String? = null, val session: String? = null)
