/*
 * Turns the parsed login reply into either a success callback with the user id and name, or an
 * error message chosen by the server's code.
 */
package art.nexthorizon.app

import androidx.compose.runtime.MutableState
import org.json.JSONObject

fun handleLoginResponse(
    json: JSONObject,
    onLoginSuccess: (Int, String) -> Unit,
    loading: MutableState<Boolean>,
    errorMsg: MutableState<String>
) {
    // This is cleared first, so loading ends even if a missing key below throws JSONException to
    // the caller.
    loading.value = false

    if (json.getBoolean("success")) {
        val userId   = json.getInt("user_id")
        val username = json.getString("username")
        onLoginSuccess(userId, username)
    } else {
        // Map the server's error code to a user-facing message
        errorMsg.value = when (json.getString("message")) {
            "invalid_credentials" -> "البريد أو كلمة المرور غير صحيحة"
            "account_locked"      -> "الحساب موقوف"
            "too_many_attempts"   -> "محاولات كثيرة، انتظر 15 دقيقة"
            else                  -> "حدث خطأ، حاول مجدداً"
        }
    }
}
