/*
 * Immutable record of one chat message; messageType defaults to "text" when omitted.
 */
package art.nexthorizon.app

data class ChatMessage(
    val id: Int,
    val senderId: Int,
    val message: String,
    val time: String,
    val isMe: Boolean,
    val messageType: String = "text"
)
