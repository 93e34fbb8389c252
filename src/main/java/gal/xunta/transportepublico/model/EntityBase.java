package gal.xunta.transportepublico.model;

import com.google.gson.Gson;

/**
 * Base of the models that travel as JSON in fragment arguments. It has no fields of its own, so
 * subclasses serialise to their own fields only.
 */
public class EntityBase {

    public static Gson getGson() {
        return new Gson();
    }

    public String dataToJson() {
        return getGson().toJson(this);
    }
}
