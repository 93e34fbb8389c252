/*
 * Wraps the device's push token under the key token_push; its one constructor sets it and it is
 * only serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body carrying the device's push token.
 */
public class EntityRemotePushToken implements Serializable {

    @SerializedName("token_push")
    private String pushToken;

    public EntityRemotePushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
