/*
 * Registration request body sent as JSON through Gson, carrying personal details, credentials, a
 * push token, a platform code, identity data, a phone number and the data protection flag. Values
 * are set once in the constructor and read only through getters. Boxed Integer fields such as
 * platform and identityType are left out of the JSON when null under Gson's default settings.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteRegisterRequest implements Serializable {

    /**
     * Same value as the constant on EntityRemoteLoginRequest; the two are declared separately, so
     * changing one does not change the other.
     */
    public static final int PLATFORM_ANDROID = 0;

    @SerializedName("email")
    private String email;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("name")
    private String name;
    @SerializedName("token_push")
    private String tokenPush;
    @SerializedName("password")
    private String password;
    @SerializedName("platform")
    private Integer platform;
    @SerializedName("identity_number")
    private String identityNumber;
    @SerializedName("identity_type")
    private Integer identityType;
    @SerializedName("check_data_protection")
    private Integer checkDataProtection; // 0 -> Client has NOT checked the data protection agreement, 1 -> Client has checked the data protection agreement
    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * Takes ten arguments, with email, lastName and name first as three adjacent Strings; this
     * order differs from EntityRemoteModifyRequest, which takes name before lastName, so arguments
     * must be checked against this signature.
     */
    public EntityRemoteRegisterRequest(String email, String lastName, String name, String tokenPush, String password, Integer platform, String identityNumber, Integer identityType, Integer checkDataProtection, String phoneNumber) {
        this.email = email;
        this.lastName = lastName;
        this.name = name;
        this.tokenPush = tokenPush;
        this.password = password;
        this.platform = platform;
        this.identityNumber = identityNumber;
        this.identityType = identityType;
        this.checkDataProtection = checkDataProtection;
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    public String getTokenPush() {
        return tokenPush;
    }

    public String getPassword() {
        return password;
    }

    public Integer getPlatform() {
        return platform;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public Integer getIdentityType() {
        return identityType;
    }

    public Integer getCheckDataProtection() {
        return checkDataProtection;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
