/*
 * A notice that Gson fills from the server. getActive returns the raw flag string untranslated, so
 * a check for an active notice must compare it with "S".
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A notice for every user; active is "S" or "N".
 */
public class EntityRemoteMessage implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("active")
    private String active;
    @SerializedName("message")
    private String message;

    public Long getId() {
        return id;
    }

    public String getActive() {
        return active;
    }

    public String getMessage() {
        return message;
    }
}
