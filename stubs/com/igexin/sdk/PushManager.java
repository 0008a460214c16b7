// Stand-in for Getui's PushManager: there is no push server, so a client id or a message reaches the app only
// when deliverClientId / deliverMessage is called (by a test); both start the GTIntentService class given to
// initialize.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentServiceClass;
    private String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Registers the service that receives client ids and messages. */
    public void initialize(Context context, Class<? extends GTIntentService> intentServiceClass) {
        this.intentServiceClass = intentServiceClass;
    }

    /** The last client id delivered, or null if none has been. */
    public String getClientid(Context context) {
        return clientId;
    }

    /**
     * Accepts a receipt for a received message. With no server to send it to, the answer only says
     * whether the push service is initialized and the receipt names a task and a message.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return intentServiceClass != null && !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid);
    }

    /**
     * Stores the client id and starts the registered service with it; does nothing and returns false
     * before initialize.
     */
    public boolean deliverClientId(Context context, String clientId) {
        if (intentServiceClass == null) {
            return false;
        }
        this.clientId = clientId;
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId);
        context.startService(intent);
        return true;
    }

    /** Starts the registered service with the message; returns false before initialize. */
    public boolean deliverMessage(Context context, GTTransmitMessage message) {
        if (intentServiceClass == null) {
            return false;
        }
        Intent intent = new Intent(context, intentServiceClass);
        intent.putExtra(GTIntentService.EXTRA_MESSAGE, message);
        context.startService(intent);
        return true;
    }
}
