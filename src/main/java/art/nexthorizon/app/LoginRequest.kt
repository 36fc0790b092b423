/*
 * Posts the trimmed email and the raw password as URL-encoded form fields, parses the reply as
 * JSON and passes it to handleLoginResponse. The blocking network calls run on the caller's
 * dispatcher, and only the state updates switch to Dispatchers.Main. Any exception, from a timeout
 * to a non-JSON body, ends in showConnectionError.
 */
package art.nexthorizon.app

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun performLogin(
    email: MutableState<String>,
    password: MutableState<String>,
    onLoginSuccess: (Int, String) -> Unit,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>
) {
    try {
        val url = URL("https://login-service.example/api/app_login.php")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.connectTimeout = 10000
        conn.readTimeout = 10000

        val body = "email=${URLEncoder.encode(email.value.trim(), "UTF-8")}" +
            "&password=${URLEncoder.encode(password.value, "UTF-8")}"
        conn.outputStream.write(body.toByteArray())

        // An HTTP error status makes inputStream throw, so that reply reaches the catch, and
        // disconnect runs either way.
        val responseText = try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
        val json = JSONObject(responseText)

        withContext(Dispatchers.Main) {
            handleLoginResponse(json, onLoginSuccess, loading, errorMsg)
        }

    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showConnectionError(loading, errorMsg)
        }
    }
}
