/*
 * Ends loading and puts one fixed error text into the shared error state.
 */
package art.nexthorizon.app

import androidx.compose.runtime.MutableState

fun showConnectionError(loading: MutableState<Boolean>, errorMsg: MutableState<String>) {
    loading.value = false
    errorMsg.value = "تعذر الاتصال بالخادم"
}
