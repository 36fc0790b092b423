/*
 * Collects an email and password and runs the login in the background, showing a spinner instead
 * of the button until the attempt ends. The four state holders live here and are handed to
 * performLogin, so its outcome reaches the screen only through loading, errorMsg and
 * onLoginSuccess.
 */
package art.nexthorizon.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun LoginScreen(onLoginSuccess: (Int, String) -> Unit) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    // Its coroutines are cancelled when LoginScreen leaves the composition.
    val scope = rememberCoroutineScope()

    Column(Modifier.safeDrawingPadding().padding(24.dp)) {
        OutlinedTextField(email.value, { email.value = it }, label = { Text("البريد الإلكتروني") })
        OutlinedTextField(
            password.value, { password.value = it }, label = { Text("كلمة المرور") },
            visualTransformation = PasswordVisualTransformation()
        )
        if (errorMsg.value.isNotEmpty()) Text(errorMsg.value, color = MaterialTheme.colorScheme.error)
        // While loading, the button is not composed at all, so a second tap cannot start another
        // login.
        if (loading.value) {
            CircularProgressIndicator()
        } else {
            // The old error is cleared and loading set before the launch, so the next
            // recomposition swaps in the spinner even before performLogin starts.
            Button(onClick = {
                errorMsg.value = ""
                loading.value = true
                scope.launch(Dispatchers.IO) { performLogin(email, password, onLoginSuccess, loading, errorMsg) }
            }) { Text("تسجيل الدخول") }
        }
    }
}
