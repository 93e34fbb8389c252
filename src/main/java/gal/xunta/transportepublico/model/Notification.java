package gal.xunta.transportepublico.model;

import java.util.Map;

/**
 * A received push notice. It is built from the message's data: "text" and "date" (epoch
 * seconds; the time of receipt when absent).
 */
public class Notification {
    private String text;
    private Long date;
    private boolean read;

    public Notification(Map<String, String> data) {
        text = data.get("text");
        date = data.containsKey("date") ? Long.valueOf(data.get("date")) : System.currentTimeMillis() / 1000;
    }

    public String getText() {
        return text;
    }

    public Long getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }
}
