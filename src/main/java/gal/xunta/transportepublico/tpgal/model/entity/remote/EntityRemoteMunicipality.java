/*
 * A municipality as an id and display text, filled by Gson from the server's JSON; a missing id
 * stays null.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteMunicipality implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("text")
    private String text;

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
