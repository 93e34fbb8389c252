/*
 * Carries the traveller's identity and contact data to the server as JSON, under the snake_case
 * keys of its annotations. It is only ever written: the constructor sets every field once and
 * there are no getters.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The traveller a booking is made for.
 */
public class EntityRemoteCitizen implements Serializable {

    @SerializedName("identity_number")
    private String identityNumber;
    @SerializedName("name")
    private String name;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("identity_type")
    private Integer identityType;

    /**
     * When written by a Gson without serializeNulls, such as the one built in
     * RepositoryRemoteRetrofit, a null argument is left out of the JSON.
     */
    public EntityRemoteCitizen(String identityNumber, String name, String lastName, String email, String phoneNumber, Integer identityType) {
        this.identityNumber = identityNumber;
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.phoneNumber = phoneNumber;
        this.identityType = identityType;
    }
}
