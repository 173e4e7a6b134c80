/* Stand-in for the Getui push SDK (com.igexin.sdk), which the registry lacks: no cloud push here.
 * initialize starts the app's push service; registerPushIntentService does nothing, as no push
 * callbacks come. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        context.startService(new Intent(context, userServiceClass));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentServiceClass) {
    }
}
