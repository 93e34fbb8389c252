/*
 * Holds a list of card movements together with a token object, which Gson reads from a response
 * whose list sits under the data_movements key.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.card;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.remote.user.EntityRemoteBearerToken;

import java.io.Serializable;
import java.util.List;

public class EntityRemoteMovements implements Serializable {

    @SerializedName("token")
    private EntityRemoteBearerToken token;
    /**
     * Stays null if the response omits data_movements, so callers should check it before
     * iterating.
     */
    @SerializedName("data_movements")
    private List<EntityRemoteMovement> movements;

    public EntityRemoteBearerToken getToken() {
        return token;
    }

    public void setToken(EntityRemoteBearerToken token) {
        this.token = token;
    }

    public List<EntityRemoteMovement> getMovements() {
        return movements;
    }

    public void setMovements(List<EntityRemoteMovement> movements) {
        this.movements = movements;
    }
}
