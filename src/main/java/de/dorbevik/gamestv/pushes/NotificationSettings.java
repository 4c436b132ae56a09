/*
 * Static hub settings. RegistrationIntentService reads HubName and HubListenConnectionString when
 * it builds its NotificationHub.
 */
package de.dorbevik.gamestv.pushes;

public class NotificationSettings {

    public static String SenderId = "YOUR_SENDER_ID";
    public static String HubName = "GamesTV24";
    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY";
}
