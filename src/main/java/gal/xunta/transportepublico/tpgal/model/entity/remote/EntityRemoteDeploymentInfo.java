package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Version of the web services; "1.1.*" means the old API.
 */
public class EntityRemoteDeploymentInfo implements Serializable {

    @SerializedName("version")
    private String version;

    public String getVersion() {
        return version;
    }
}
