/*
 * Receives Firebase push messages and hands only those whose data has source "Insider" to the
 * Insider SDK. Other messages, and new tokens, get only the base-class handling.
 */
package selsano.view.util.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.useinsider.insider.Insider

class InsiderFirebaseMessagingService: FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        if (remoteMessage.data.containsKey("source")) {
            if (remoteMessage.data["source"].equals("Insider")) {
                Insider.Instance.handleFCMNotification(applicationContext, remoteMessage)
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

}
