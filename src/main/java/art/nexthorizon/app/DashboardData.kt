/*
 * Summary counts and last-order details; every field defaults to zero or an empty string.
 */
package art.nexthorizon.app

data class DashboardData(
    val orderCount: Int = 0,
    val notifCount: Int = 0,
    val lastOrderStatus: String = "",
    val lastOrderId: Int = 0,
    val username: String = ""
)
