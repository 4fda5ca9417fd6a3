/*
 * Firebase messaging service with no overrides, so the base class handles incoming messages.
 */
package sounds.robin.com.soundsfw3.push

import com.google.firebase.messaging.FirebaseMessagingService

class SoundFireBaseMessageService : FirebaseMessagingService() {

}
