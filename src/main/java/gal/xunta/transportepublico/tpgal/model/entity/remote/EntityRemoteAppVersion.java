package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A published app version; a blocking one stops the app at the splash.
 */
public class EntityRemoteAppVersion implements Serializable {

    @SerializedName("blocking")
    private boolean blocking;

    public boolean getBlocking() {
        return blocking;
    }
}
