/*
 * Holds an error returned by the remote service: a code, a message and optional error data.
 * getTranslatedMessage maps the code to a localized string resource, and the isError methods each
 * test the code against one fixed value.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.R;
import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;

import java.io.Serializable;

/**
 * Remote Entity Error
 */
public class EntityRemoteServerError implements Serializable {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    //Data
    @SerializedName("error_data")
    private EntityRemoteServerErrorData data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EntityRemoteServerErrorData getData() {
        return data;
    }

    public void setData(EntityRemoteServerErrorData data) {
        this.data = data;
    }

    /**
     * Builds the resource name from the code, e.g. code "049" gives tpgal_server_error_049, and
     * looks it up among the app's strings. getIdentifier returns 0 when no such resource exists
     * and getString(0) then throws, so a code with no matching string ends in the catch and yields
     * the generic tpgal_server_error_XXX text.
     */
    public String getTranslatedMessage() {
        Context context = TransporteMetropolitanoApplication.getAppContext();
        try {
            String traslationKey = "tpgal_server_error_" + this.code;
            int resId = context.getResources().getIdentifier(traslationKey, "string", context.getPackageName());
            return context.getString(resId);
        } catch (Exception e) {
            return context.getString(R.string.tpgal_server_error_XXX);
        }
    }

    /**
     * The literal is on the left, so a null code returns false here and in each check below.
     */
    public boolean isErrorRxpdNotAccepted() {
        return "054".equals(this.code);
    }

    public boolean isErrorInvalidUserOrPassword() {
        return "049".equals(this.code);
    }

    public boolean isErrorUserAlreadyRegisterNoMatchPhone() {
        return "066".equals(this.code);
    }

    public boolean isErrorAfterLimitHourTheDayBeforeTheTrip() {
        return "020".equals(this.code);
    }

    public boolean isErrorNumberOfSeatsRequestedIsNotAvailable() {
        return "015".equals(this.code);
    }

    public boolean isErrorInvalidPassword() {
        return "059".equals(this.code);
    }

    public boolean isErrorSessionExpired() {
        return "056".equals(this.code);
    }

    public boolean isErrorUserHasNoCards() {
        return "087".equals(this.code);
    }
}
