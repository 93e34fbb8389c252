package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The session token that every private result carries; the client replaces its own with it.
 */
public class EntityRemoteBearerToken implements Serializable {

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
