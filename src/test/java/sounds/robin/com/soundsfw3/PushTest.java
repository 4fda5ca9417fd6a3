/*
 * Checks that the manifest declares one messaging service and one token service, then starts the
 * token service as the system would. After that, the install must be subscribed to the app_promo
 * topic.
 */
package sounds.robin.com.soundsfw3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The manifest's push services; a token refresh subscribes the install to app_promo. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Lists the services in this package that answer the action.
     */
    private static List<ResolveInfo> services(String action) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().queryIntentServices(
                new Intent(action).setPackage(context.getPackageName()), 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tokenRefreshSubscribesToAppPromo() throws Exception {
        assertEquals(1, services("com.google.firebase.MESSAGING_EVENT").size());
        List<ResolveInfo> instanceId = services("com.google.firebase.INSTANCE_ID_EVENT");
        assertEquals(1, instanceId.size());
        // The class comes from the manifest entry, so the test does not name it.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(instanceId.get(0).serviceInfo.name);
        Intent intent = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // create then startCommand, with no flags and start id 1, runs the service's handling of
        // the token event.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("app_promo"));
    }
}
