/*
 * Contact data of an operator that Gson fills from the text, address, phone, email and web keys.
 * Every field is a String that stays null when its key is missing, so any of them may be absent.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The operator of a contract with its contact data.
 */
public class EntityRemoteOperatorDetail implements Serializable {

    @SerializedName("text")
    private String text;
    @SerializedName("address")
    private String address;
    @SerializedName("phone")
    private String phone;
    @SerializedName("email")
    private String email;
    @SerializedName("web")
    private String web;

    public String getText() {
        return text;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }
}
