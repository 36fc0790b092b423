// Stand-in for Firebase Cloud Messaging, which needs Google's servers and Play services:
// only getInstance() and token, a Task carrying a random token made once per run.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * Already complete in this stub, whereas Firebase's getToken() finishes asynchronously after
     * contacting FCM.
     */
    val token: Task<String> = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val messaging = FirebaseMessaging()

        fun getInstance() = messaging
    }
}
