/*
 * One direction of a line, an id and a name, filled by Gson from the directions list of
 * EntityRemoteSaegalLine.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteSaegalLineDirection implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
