/*
 * Wraps the API key under the api_key key; its one constructor sets it, and with no getter the
 * object is only serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Request body of the API-token login.
 */
public class EntityRemoteGetApiTokenRequest implements Serializable {

    @SerializedName("api_key")
    private String apiKey;

    public EntityRemoteGetApiTokenRequest(String apiKey) {
        this.apiKey = apiKey;
    }
}
