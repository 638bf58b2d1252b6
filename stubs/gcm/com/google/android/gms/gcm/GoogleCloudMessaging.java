// Stands in for GoogleCloudMessaging of Google Play services' GCM client, which no registry
// serves. Only the registration call GCMClientManager makes.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /**
     * Makes a new registration token for this app instance; a missing or empty sender id is
     * refused as the real service refuses it.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            throw new IOException("INVALID_SENDER");
        }
        return "gcm-" + UUID.randomUUID();
    }
}
