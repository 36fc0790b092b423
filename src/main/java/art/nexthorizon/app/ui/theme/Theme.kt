/*
 * Applies MaterialTheme's default colors, typography and shapes to content.
 */
package art.nexthorizon.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun NextHorizonTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
