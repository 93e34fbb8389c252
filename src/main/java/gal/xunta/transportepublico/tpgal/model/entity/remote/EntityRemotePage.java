package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Remote Entity used to store paged data.
 */
public class EntityRemotePage<T> {
    /**
     * Gson needs the full parameterized type for this page, or the elements come back as maps
     * instead of T.
     */
    @SerializedName("content")
    private List<T> content;

    public List<T> getContent() {
        return content;
    }
}
