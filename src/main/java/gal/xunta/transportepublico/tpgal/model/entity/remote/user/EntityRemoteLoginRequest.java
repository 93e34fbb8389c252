/*
 * Login request body sent as JSON through Gson, carrying credentials, a push token, a platform
 * code and the data protection flag. It offers both an empty constructor with setters and a full
 * constructor, so a caller can build it either way before it is serialized.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteLoginRequest implements Serializable {

    /**
     * Platform code a caller can pass as platform; the class itself does not apply it, so platform
     * stays null unless it is set.
     */
    public static final int PLATFORM_ANDROID = 0;

    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    /**
     * Push token sent under token_push; with Gson's default settings, a null value drops the key
     * from the written JSON.
     */
    @SerializedName("token_push")
    private String tokenPush;
    @SerializedName("platform")
    private Integer platform;
    @SerializedName("check_data_protection")
    private Integer checkDataProtection; // 0 -> Client has NOT checked the data protection agreement, 1 -> Client has checked the data protection agreement

    public EntityRemoteLoginRequest() {
    }

    public EntityRemoteLoginRequest(String email, String password, String tokenPush, Integer platform, Integer checkDataProtection) {
        this.email = email;
        this.password = password;
        this.tokenPush = tokenPush;
        this.platform = platform;
        this.checkDataProtection = checkDataProtection;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTokenPush() {
        return tokenPush;
    }

    public void setTokenPush(String tokenPush) {
        this.tokenPush = tokenPush;
    }

    public Integer getPlatform() {
        return platform;
    }

    public void setPlatform(Integer platform) {
        this.platform = platform;
    }

    public Integer getCheckDataProtection() {
        return checkDataProtection;
    }

    public void setCheckDataProtection(Integer checkDataProtection) {
        this.checkDataProtection = checkDataProtection;
    }
}
