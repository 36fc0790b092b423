/*
 * Chooses between the login screen and the main UI based on the user id stored in
 * SharedPreferences. For a stored user, it asks for notification permission, uploads the push
 * token tied to that id, and shows AppNavigation with the stored username. Logout clears those
 * preferences, so the next launch goes to login again.
 */
package art.nexthorizon.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import art.nexthorizon.app.ui.theme.NextHorizonTheme
import com.google.firebase.messaging.FirebaseMessaging
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("NextHorizonPrefs", MODE_PRIVATE)
        // A value of -1 means no signed-in user, and it is also the default when the key is
        // absent.
        val userId = prefs.getInt("user_id", -1)

        if (userId == -1) {
            // finish removes this activity so Back cannot return to it, and return skips the setup
            // below, which needs a real id.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }

        askNotificationPermission()
        getFCMToken(userId)

        enableEdgeToEdge()
        setContent {
            NextHorizonTheme {
                // Falls back to a fixed default name if no username is stored.
                val username = prefs.getString("username", "مستخدم") ?: "مستخدم"

                // Clearing every preference also removes user_id, so the next onCreate routes back
                // to login.
                val onLogout: () -> Unit = {
                    prefs.edit().clear().apply()
                    startActivity(Intent(this, LoginActivity::class.java))
                    finish()
                }

                // Opens the orders web page in an external handler through ACTION_VIEW.
                val onOpenApp: () -> Unit = {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://studio.example/orders/index.php"))
                    startActivity(intent)
                }

                AppNavigation(
                    userId = userId,
                    username = username,
                    onLogout = onLogout,
                    onOpenOrdersApp = onOpenApp
                )
            }
        }
    }

    private fun askNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
            }
        }
    }

    // Registers this device's push token with the server for the signed-in user.
    private fun getFCMToken(userId: Int) {
        // The token arrives asynchronously on a Task listener, so the blocking upload runs on the
        // IO dispatcher.
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val url = URL("https://studio.example/api/save_token.php")
                    val conn = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "POST"
                    conn.doOutput = true
                    // The body is a form-style key=value string that ties this token to the user
                    // id.
                    val params = "user_id=$userId&token=$token&device_info=Android"
                    conn.outputStream.write(params.toByteArray(Charsets.UTF_8))
                    // Reading the response completes the request, and the body itself is
                    // discarded.
                    try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
                } catch (e: Exception) {
                    // Errors are only logged, with no retry.
                    e.printStackTrace()
                }
            }
        }
    }
}
