package ru.zaltelor.startmobile.domain.repository.data

/** The server's error body: {"error": "..."}. */
class Message(val error: String? = null)
