// Stand-in for Azure Notification Hubs (push registration service): registers a device's push
// token with a hub. There is no server here: the registration id is made from hub name and token.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class NotificationHub {
    private final String hubName;
    private final String connectionString;
    private final Context context;

    public NotificationHub(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
        this.connectionString = connectionString;
        this.context = context;
    }

    /**
     * The same hub and token always give the same registration id, another token another id.
     */
    public Registration register(String token) throws Exception {
        if (token == null || token.isEmpty())
            throw new IllegalArgumentException("No push token to register");
        String id = UUID.nameUUIDFromBytes((hubName + ":" + token).getBytes(StandardCharsets.UTF_8)).toString();
        return new Registration(id);
    }
}
