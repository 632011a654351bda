/*
 * Builds a NotificationChannel from an id, a display name and an importance; the constructor
 * requires Android O or later.
 */
package com.landario;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
