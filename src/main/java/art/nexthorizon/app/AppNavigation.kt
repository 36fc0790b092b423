/*
 * Shows a signed-in user's dashboard: it starts from an empty DashboardData with a spinner, loads
 * the values once per userId off the main thread, and hands logout and opening orders back to the
 * caller through the two callbacks.
 */
package art.nexthorizon.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AppNavigation(userId: Int, username: String, onLogout: () -> Unit, onOpenOrdersApp: () -> Unit) {
    val data = remember { mutableStateOf(DashboardData()) }
    val loading = remember { mutableStateOf(true) }
    // Keyed on userId, so this reruns only when the id changes; fetchDashboard gets the state
    // holders themselves, not their values, so it can update the screen from Dispatchers.IO.
    LaunchedEffect(userId) {
        withContext(Dispatchers.IO) { fetchDashboard(userId, username, data, loading) }
    }

    val d = data.value
    Column(Modifier.safeDrawingPadding().padding(24.dp)) {
        Text("مرحباً ${d.username.ifEmpty { username }}")
        if (loading.value) CircularProgressIndicator()
        Text("عدد الطلبات: ${d.orderCount}")
        Text("الإشعارات: ${d.notifCount}")
        Text("آخر طلب: #${d.lastOrderId} ${d.lastOrderStatus}")
        Button(onClick = onOpenOrdersApp) { Text("فتح الطلبات") }
        Button(onClick = onLogout) { Text("تسجيل الخروج") }
    }
}
