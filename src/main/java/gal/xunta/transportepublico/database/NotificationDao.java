/*
 * Stores push notices in the notifications table through one lazily created instance. insert adds
 * a row with the read flag as 1 or 0. getUnreads rebuilds Notification objects from the unread
 * rows, and markAllRead flips every unread row to read.
 */
package gal.xunta.transportepublico.database;

import android.database.Cursor;

import gal.xunta.transportepublico.model.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Received push notices with a read flag.
 */
public class NotificationDao {

    private static NotificationDao instance;

    private NotificationDao() {
    }

    public static synchronized NotificationDao getInstance() {
        if (instance == null) {
            instance = new NotificationDao();
        }
        return instance;
    }

    public void insert(Notification notification) {
        DatabaseHelper.getDatabase().execSQL("INSERT INTO notifications (text, date, read) VALUES (?, ?, ?)",
                new Object[]{notification.getText(), notification.getDate(), notification.isRead() ? 1 : 0});
    }

    /**
     * Oldest first.
     */
    public List<Notification> getUnreads() {
        List<Notification> notifications = new ArrayList<>();
        // Only text and date are read. The date comes back as text, which the Notification
        // constructor turns into a Long.
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT text, date FROM notifications WHERE read = 0 ORDER BY date", null)) {
            while (cursor.moveToNext()) {
                Map<String, String> data = new HashMap<>();
                data.put("text", cursor.getString(0));
                data.put("date", cursor.getString(1));
                // The rebuilt objects have read false, the field's default, which matches the
                // query.
                notifications.add(new Notification(data));
            }
        }
        return notifications;
    }

    public void markAllRead() {
        // Rows are kept; they only stop appearing in getUnreads.
        DatabaseHelper.getDatabase().execSQL("UPDATE notifications SET read = 1 WHERE read = 0");
    }
}
