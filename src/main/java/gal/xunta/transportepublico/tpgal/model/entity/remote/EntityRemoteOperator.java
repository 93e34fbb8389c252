package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An operator found by text; its id and type go back as operator_id and operator_type.
 */
public class EntityRemoteOperator implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("text")
    private String text;
    @SerializedName("type")
    private String type;

    public EntityRemoteOperator(Integer id, String text) {
        this.id = id;
        this.text = text;
    }

    public Integer getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }
}
