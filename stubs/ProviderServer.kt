// Stand-in for the internet provider's server, which can't be had here: the routes of APIService
// on the JDK's HTTP server over in-memory state seeded with two contracts. For tests and the
// example only; it is compiled with the tests.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID

class ProviderServer(port: Int) {
    /** Contract number to password; 100001 has an e-mail address, 100002 has none. */
    val passwords = mutableMapOf("100001" to "Start2026", "100002" to "Tariff777")
    private val emails = mapOf("100001" to "client@example.org")
    /** "contract/code" to the agreement's value. */
    val agreements = mutableMapOf("100001/IS_BILL_EMAIL_SENT" to true)
    val payments = mutableListOf<JsonObject>()
    private val sessions = mutableMapOf<String, String>()
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/", ::handle)
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val body = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        val path = exchange.requestURI.path.trim('/').split('/')
        val (code, answer) = synchronized(this) {
            route(exchange.requestMethod, path, body, exchange.requestHeaders.getFirst("Authorization"))
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun error(text: String) = mapOf("error" to text)

    private fun route(method: String, path: List<String>, body: JsonObject?, session: String?): Pair<Int, Any> {
        val route = "$method ${path.getOrNull(0)} ${path.getOrNull(2)}"
        if (route == "POST auth null") {
            val login = body?.get("login")?.asString
            if (login == null || passwords[login] != body.get("password")?.asString)
                return 401 to error("Неверный номер договора или пароль")
            val token = UUID.randomUUID().toString()
            sessions[token] = login
            return 200 to mapOf("login" to login, "session" to token)
        }
        val user = sessions[session] ?: return 401 to error("Сессия недействительна")
        if (route == "PATCH auth null") {
            val password = body?.get("password")?.asString
            if (password.isNullOrEmpty() || password == passwords[user])
                return 400 to error("Новый пароль должен отличаться от текущего")
            passwords[user] = password
            return 200 to mapOf("login" to user)
        }
        if (route == "GET payment-methods null")
            return 200 to listOf(
                mapOf("code" to "CARD", "name" to "Банковская карта"),
                mapOf("code" to "SBP", "name" to "Система быстрых платежей")
            )
        val contract = path.getOrNull(1)
        if (path[0] != "contracts" || contract !in passwords) return 404 to error("Договор не найден")
        return when (route) {
            "GET contracts agreements" ->
                200 to mapOf("code" to path[3], "value" to (agreements["$contract/${path[3]}"] ?: false))
            "PUT contracts agreements" -> {
                val value = body!!.get("value").asBoolean
                if (value && contract !in emails)
                    return 400 to error("К договору не привязан адрес электронной почты")
                agreements["$contract/${body.get("code").asString}"] = value
                200 to body
            }
            "GET contracts debt" -> 200 to mapOf(
                "sum" to if (contract == "100001") "650.00" else "0.00",
                "period" to mapOf("year" to 2026, "month" to 12),
                "acquiring" to "card-gateway"
            )
            "POST contracts payments" -> {
                val amount = body?.get("amount")?.asString?.toBigDecimalOrNull()
                if (amount == null || amount.signum() <= 0) return 400 to error("Некорректная сумма платежа")
                payments += body
                200 to body
            }
            else -> 404 to error("Не найдено")
        }
    }
}
