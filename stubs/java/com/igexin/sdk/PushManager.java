/* Stand-in for the Getui push SDK (com.igexin.sdk), which the registry lacks: no cloud push here.
 * initialize records the app's push service class and starts that service; registerPushIntentService
 * records the class that would receive the push callbacks. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        pushServiceClass = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentServiceClass) {
        intentServiceClass = userIntentServiceClass;
    }

    public Class<? extends Service> getPushServiceClass() {
        return pushServiceClass;
    }

    public Class<? extends GTIntentService> getIntentServiceClass() {
        return intentServiceClass;
    }
}
