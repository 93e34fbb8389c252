/*
 * Request body for changing a user's profile, carrying name, identity and phone fields together
 * with the current password and a new one. All values are fixed in the constructor and exposed
 * only through getters, so changing a field means building a new instance.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteModifyRequest implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("password")
    private String password;
    @SerializedName("new_password")
    private String newPassword;
    @SerializedName("identity_number")
    private String identityNumber;
    /**
     * Identity type as an integer code; the meaning of each code is not defined in this class.
     */
    @SerializedName("identity_type")
    private Integer identityType;
    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * Takes seven arguments, five of them Strings, in field order; swapping two String arguments
     * still compiles, so callers must match this order.
     */
    public EntityRemoteModifyRequest(String name, String lastName, String password, String newPassword, String identityNumber, Integer identityType, String phoneNumber) {
        this.name = name;
        this.lastName = lastName;
        this.password = password;
        this.newPassword = newPassword;
        this.identityNumber = identityNumber;
        this.identityType = identityType;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPassword() {
        return password;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public Integer getIdentityType() {
        return identityType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
