/*
 * Drives LoginActivity under Robolectric against Backend, which is started fresh before each test
 * with two users, one of them locked. The fields are filled by their labels. One test checks a
 * successful login's saved session, redirect and token upload. The other checks every refusal
 * message, including an unreachable server and two codes fed straight to handleLoginResponse.
 */
package art.nexthorizon.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.*
import backend.*
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Empty because each test builds its own activity; the rule only finds and drives its nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun start() {
        Backend.start()
        Backend.users += User(7, "sara@example.com", "secret", "سارة")
        Backend.users += User(8, "lina@example.com", "pw", "لينا", locked = true)
    }

    @After fun stop() = Backend.stop()

    private fun login(email: String, password: String) {
        compose.onNodeWithText("البريد الإلكتروني").performTextReplacement(email)
        compose.onNodeWithText("كلمة المرور").performTextReplacement(password)
        compose.onNodeWithText("تسجيل الدخول").performClick()
    }

    @Test fun rightPasswordSavesSessionSendsTokenAndOpensMain() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The padded email can only match Backend's exact comparison if the app trims it first.
        login(" sara@example.com ", "secret")
        compose.waitUntil(10_000) { compose.waitForIdle(); activity.isFinishing && Backend.tokens.isNotEmpty() }
        val prefs = activity.getSharedPreferences("NextHorizonPrefs", 0)
        assertEquals(mapOf("user_id" to 7, "username" to "سارة"), prefs.all)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        val token = FirebaseMessaging.getInstance().token.result
        // Host app-backend.example differs from the studio.example host that the dashboard test
        // expects.
        assertEquals(listOf(Token("app-backend.example", 7, token, "Android")), Backend.tokens)
    }

    @Test fun refusalsShowTheirMessageAndEndLoading() {
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Three attempts on the locked user: a wrong password, the right one, then any password
        // after the server is stopped.
        for ((password, message) in listOf("wrong" to "البريد أو كلمة المرور غير صحيحة", "pw" to "الحساب موقوف", "" to "تعذر الاتصال بالخادم")) {
            if (password.isEmpty()) Backend.stop()
            login("lina@example.com", password)
            compose.waitUntil(10_000) { compose.onAllNodesWithText(message).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("تسجيل الدخول").assertExists()
        }
        val errorMsg = mutableStateOf("")
        // Backend never sends these codes, so they go straight to handleLoginResponse: a known
        // code gets its own text, and any other code gets the generic one.
        for ((code, text) in listOf("too_many_attempts" to "محاولات كثيرة، انتظر 15 دقيقة", "other" to "حدث خطأ، حاول مجدداً")) {
            handleLoginResponse(JSONObject(mapOf("success" to false, "message" to code)), { _, _ -> }, mutableStateOf(true), errorMsg)
            assertEquals(text, errorMsg.value)
        }
    }
}
