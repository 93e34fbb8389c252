/*
 * Describes one departure exception read from the remote service: a date range, observations, a
 * deletion flag and the expedition it applies to.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Entity remote Departure Exception.
 */
public class EntityRemoteDepartureException implements Serializable {

    @SerializedName("id")
    private Long id;

    /**
     * Gson turns the JSON value into a Date using the date format set on the Gson instance that
     * parses the response.
     */
    @SerializedName("init_date")
    private Date initDate ;

    @SerializedName("end_date")
    private Date endDate;

    @SerializedName("observations")
    private String observations;

    @SerializedName("deleted")
    private String deleted;

    @SerializedName("expedition")
    private EntityRemoteDepartureExceptionExpedition expedition;

    public Long getId() {
        return id;
    }

    public Date getInitDate() {
        return initDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getObservations() {
        return observations;
    }


    public String getDeleted() {
        return deleted;
    }

    public EntityRemoteDepartureExceptionExpedition getExpedition() {
        return expedition;
    }

    /**
     * Only the exact string "1" counts as deleted; null, "0" or any other text gives false.
     */
    public boolean isDeleted() {
        return "1".equals(getDeleted());
    }
}
