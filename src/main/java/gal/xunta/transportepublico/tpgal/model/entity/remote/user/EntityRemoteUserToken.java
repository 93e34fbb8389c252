package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of login, register and the writes that only renew the session token.
 */
public class EntityRemoteUserToken implements Serializable {

    @SerializedName("token")
    private EntityRemoteBearerToken token;

    public EntityRemoteBearerToken getToken() {
        return token;
    }
}
