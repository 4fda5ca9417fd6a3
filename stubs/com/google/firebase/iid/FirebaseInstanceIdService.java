// Stand-in for Firebase's FirebaseInstanceIdService, which is not served here: started with the
// INSTANCE_ID_EVENT action, it calls onTokenRefresh as the SDK does once a token is issued.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction()))
            onTokenRefresh();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }
}
