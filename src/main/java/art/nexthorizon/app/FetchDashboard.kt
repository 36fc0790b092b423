/*
 * Loads one user's dashboard summary as JSON over HTTP and publishes it into Compose state. The
 * network read runs on the caller's dispatcher, and only the state writes move to
 * Dispatchers.Main. Both the success path and the failure path clear the loading flag.
 */
package art.nexthorizon.app

import androidx.compose.runtime.MutableState
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun fetchDashboard(userId: Int, username: String, data: MutableState<DashboardData>, loading: MutableState<Boolean>) {
    try {
        val url = URL("https://studio.example/api/app_dashboard.php?user_id=$userId")
        val conn = url.openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        // The finally block disconnects even when the read fails, and an error HTTP status makes
        // inputStream throw, which lands in the catch below.
        val text = try { conn.inputStream.bufferedReader().readText() } finally { conn.disconnect() }
        val json = JSONObject(text)
        withContext(Dispatchers.Main) {
            // Missing keys fall back to 0 or an empty string, except username, which falls back to
            // the name passed in.
            data.value = DashboardData(
                orderCount = json.optInt("order_count"),
                notifCount = json.optInt("notif_count"),
                lastOrderStatus = json.optString("last_order_status"),
                lastOrderId = json.optInt("last_order_id"),
                username = json.optString("username", username),
            )
            loading.value = false
        }
    } catch (e: Exception) {
        // On failure the existing data stays unchanged and only the spinner flag is cleared.
        withContext(Dispatchers.Main) { loading.value = false }
    }
}
