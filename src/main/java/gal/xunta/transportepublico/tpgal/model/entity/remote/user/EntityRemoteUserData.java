/*
 * A profile that Gson fills from the server, with the session token nested as an
 * EntityRemoteBearerToken object under token rather than as a plain string. Its other keys and
 * types match those of EntityRemoteCitizen, so a profile's values can be passed getter by getter
 * into that constructor.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's profile, with the renewed session token.
 */
public class EntityRemoteUserData implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("identity_type")
    private Integer identityType;
    @SerializedName("identity_number")
    private String identityNumber;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("token")
    private EntityRemoteBearerToken token;

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public Integer getIdentityType() {
        return identityType;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public EntityRemoteBearerToken getToken() {
        return token;
    }
}
