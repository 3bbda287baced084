/*
 * Keeps one static Notification shared across the process, null until assigned.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;

public final class NotificationHolder {
    public static Notification notification = null;
}
