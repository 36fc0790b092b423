// Stand-in for the app's web backend (another program): app_login.php, app_dashboard.php and save_token.php
// over HTTPS on 127.0.0.1:443, where stubs/hosts and stubs/backend.p12 (pom.xml's argLine) send the app.
package backend

import com.sun.net.httpserver.*
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext
import org.json.JSONObject

data class User(val id: Int, val email: String, val password: String, val username: String, val locked: Boolean = false,
                val orderCount: Int = 0, val notifCount: Int = 0, val lastOrderStatus: String = "", val lastOrderId: Int = 0)

data class Token(val host: String, val userId: Int, val token: String, val deviceInfo: String)

object Backend {
    val users = CopyOnWriteArrayList<User>()
    val tokens = CopyOnWriteArrayList<Token>()
    private var server: HttpsServer? = null

    fun start() {
        users.clear()
        tokens.clear()
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
            createContext("/api/", ::handle)
            start()
        }
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val form = "${ex.requestURI.rawQuery}&${ex.requestBody.readBytes().decodeToString()}".split("&")
            .filter { "=" in it }.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val id = form["user_id"]?.toInt()
        val reply: Map<String, Any>? = when (ex.requestURI.path) {
            "/api/app_login.php" -> users.find { it.email == form["email"] && it.password == form["password"] }.let {
                when {
                    it == null -> mapOf("success" to false, "message" to "invalid_credentials")
                    it.locked -> mapOf("success" to false, "message" to "account_locked")
                    else -> mapOf("success" to true, "user_id" to it.id, "username" to it.username)
                }
            }
            "/api/app_dashboard.php" -> users.find { it.id == id }?.run {
                mapOf("order_count" to orderCount, "notif_count" to notifCount, "last_order_status" to lastOrderStatus,
                    "last_order_id" to lastOrderId, "username" to username)
            }
            "/api/save_token.php" -> {
                tokens += Token(ex.requestHeaders.getFirst("Host"), id!!, form.getValue("token"), form.getValue("device_info"))
                mapOf("success" to true)
            }
            else -> null
        }
        val bytes = JSONObject(reply ?: emptyMap<String, Any>()).toString().toByteArray()
        ex.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
