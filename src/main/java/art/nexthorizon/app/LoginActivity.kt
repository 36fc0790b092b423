/*
 * Gates entry to MainActivity on a stored user id. If NextHorizonPrefs already holds one, login is
 * skipped. Otherwise LoginScreen is shown, and its callback saves the id and username, starts FCM
 * token registration and opens MainActivity. The token upload runs on an IO coroutine, so
 * navigation does not wait for it.
 */
package art.nexthorizon.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import art.nexthorizon.app.ui.theme.NextHorizonTheme
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val prefs = getSharedPreferences("NextHorizonPrefs", MODE_PRIVATE)
        // -1 is the no-session sentinel that decides whether login is skipped.
        val savedUserId = prefs.getInt("user_id", -1)
        if (savedUserId != -1) {
            startActivity(Intent(this, MainActivity::class.java))
            // finish() drops login from the back stack, and return keeps setContent from running.
            finish()
            return
        }

        setContent {
            NextHorizonTheme {
                LoginScreen { userId, username ->
                    // Save session
                    prefs.edit()
                        .putInt("user_id", userId)
                        .putString("username", username)
                        .apply()

                    sendFCMToken(userId)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
        }
    }

    private fun sendFCMToken(userId: Int) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val url = URL("https://app-backend.example/api/save_token.php")
                    val conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    // The body is form-style like ApiService.saveToken; for example, user 7 gives
                    // user_id=7&token=…&device_info=Android.
                    val body = "user_id=$userId&token=$token&device_info=Android"
                    conn.outputStream.write(body.toByteArray(Charsets.UTF_8))
                    // Reading the response makes the request complete, and disconnect runs in
                    // finally even if reading throws.
                    try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
                } catch (e: Exception) {
                    // A network or I/O failure is only logged, and the token is not retried.
                    e.printStackTrace()
                }
            }
        }
    }
}
