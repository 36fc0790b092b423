/*
 * Checks MainActivity under Robolectric with a saved session for user 5 and a running Backend that
 * holds that user's dashboard numbers. The tests cover the loaded dashboard and token upload, the
 * screen when the server is down, logout, the orders link, the session-based redirects between
 * both activities, the notification permission, and ApiService.saveToken called on its own.
 */
package art.nexthorizon.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import backend.*
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NextHorizonPrefs", 0)

    @Before fun start() {
        Backend.start()
        Backend.users += User(5, "mona@example.com", "pw", "منى", false, 3, 2, "شُحن", 41)
        // Without this session MainActivity opens LoginActivity instead, as the last step of
        // eachActivityOpensTheOtherBySession shows.
        prefs.edit().putInt("user_id", 5).putString("username", "منى").commit()
    }

    @After fun stop() = Backend.stop()

    private fun main() = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    /**
     * The dashboard's spinner is an indeterminate progress node, so when none is left, loading has
     * ended.
     */
    private fun waitForLoading() = compose.waitUntil(10_000) {
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }

    @Test fun showsDashboardAndRegistersToken() {
        main()
        waitForLoading()
        // Each text comes from user 5's fields: orderCount 3, notifCount 2, and lastOrderId 41
        // with its status.
        listOf("مرحباً منى", "عدد الطلبات: 3", "الإشعارات: 2", "آخر طلب: #41 شُحن").forEach { compose.onNodeWithText(it).assertExists() }
        compose.waitUntil(10_000) { compose.waitForIdle(); Backend.tokens.isNotEmpty() }
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf(Token("studio.example", 5, token, "Android")), Backend.tokens)
    }

    @Test fun unreachableBackendLeavesPlaceholder() {
        Backend.stop()
        main()
        waitForLoading()
        // Loading still ends with the server down, and the count shows 0.
        compose.onNodeWithText("عدد الطلبات: 0").assertExists()
    }

    @Test fun logoutClearsSessionAndOpensLogin() {
        val main = main()
        compose.onNodeWithText("تسجيل الخروج").performClick()
        // This is checked right after the click with no wait, so clearing the session and starting
        // LoginActivity must happen within the click itself.
        assertEquals(emptyMap<String, Any>(), prefs.all)
        assertEquals(LoginActivity::class.java.name, main.nextStartedActivity.component?.className)
    }

    @Test fun ordersButtonOpensOrdersPage() {
        val main = main()
        compose.onNodeWithText("فتح الطلبات").performClick()
        val intent = main.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://studio.example/orders/index.php"), intent.data)
    }

    @Test fun eachActivityOpensTheOtherBySession() {
        val login = shadowOf(Robolectric.buildActivity(LoginActivity::class.java).setup().get())
        // The session saved in @Before sends LoginActivity straight on to MainActivity; after it
        // is cleared, MainActivity goes back to LoginActivity.
        assertEquals(MainActivity::class.java.name, login.nextStartedActivity.component?.className)
        prefs.edit().clear().commit()
        assertEquals(LoginActivity::class.java.name, main().nextStartedActivity.component?.className)
    }

    @Test fun asksForNotificationPermission() {
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), main().lastRequestedPermission.requestedPermissions.toList())
    }

    @Test fun apiServiceSaveTokenStoresItsFields() {
        // Built with no converter and pointed at the login host; the 200 and the stored Token show
        // that the arguments arrive as the user_id, token and device_info fields that Backend
        // reads.
        val api = Retrofit.Builder().baseUrl("https://app-backend.example/api/").build().create(ApiService::class.java)
        assertEquals(200, api.saveToken(9, "token 9", "Android").execute().code())
        assertEquals(listOf(Token("app-backend.example", 9, "token 9", "Android")), Backend.tokens)
    }
}
