/*
 * Subscribes this app instance to the "app_promo" messaging topic whenever Firebase refreshes its
 * instance token, after the base class handles the refresh.
 */
package sounds.robin.com.soundsfw3.push

import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.firebase.messaging.FirebaseMessaging

class SoundFireBaseInstanceIdService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        FirebaseMessaging.getInstance().subscribeToTopic("app_promo")
    }
}
