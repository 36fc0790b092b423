/*
 * Holds one order's display fields, and type defaults to "order".
 */
package art.nexthorizon.app

data class Order(val id: Int, val title: String, val status: String,
                 val date: String, val price: String, val type: String = "order")
