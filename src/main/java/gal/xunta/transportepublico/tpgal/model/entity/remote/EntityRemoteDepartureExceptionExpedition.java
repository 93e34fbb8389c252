/*
 * Names the expedition a departure exception refers to, mapping expedition_id and expedition_name
 * onto id and name.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * remote entity SaegalDepartureExceptionExpedition
 */
public class EntityRemoteDepartureExceptionExpedition implements Serializable {

    /**
     * Stays 0 when expedition_id is missing.
     */
    @SerializedName("expedition_id")
    private int id;

    @SerializedName("expedition_name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
