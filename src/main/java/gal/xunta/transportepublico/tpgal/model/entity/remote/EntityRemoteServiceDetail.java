package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Detail of an expedition: its stops with their coordinates, its polyline and its warnings.
 */
public class EntityRemoteServiceDetail implements Serializable {

    @SerializedName("line_name")
    private String lineName;
    @SerializedName("contract_code")
    private String contractCode;
    @SerializedName("week_frequency")
    private String weekFrequency;
    @SerializedName("anual_frequency")
    private String anualFrequency;
    @SerializedName("operator")
    private String operator;
    @SerializedName("warnings")
    private List<EntityRemoteWarning> warnings;
    @SerializedName("busstops")
    private List<BusStopDetail> busstops;
    @SerializedName("polyline")
    private EntityRemoteSaegalPolyline polyline;
    /**
     * Client-only: the second leg's detail, set from a second request. The server never sends it;
     * it is kept when the detail travels in a Bundle.
     */
    private EntityRemoteServiceDetail transferDetail;

    public String getLineName() {
        return lineName;
    }

    public String getContractCode() {
        return contractCode;
    }

    public String getWeekFrequency() {
        return weekFrequency;
    }

    public String getAnualFrequency() {
        return anualFrequency;
    }

    public String getOperator() {
        return operator;
    }

    public List<EntityRemoteWarning> getWarnings() {
        return warnings;
    }

    public List<BusStopDetail> getBusstops() {
        return busstops;
    }

    public EntityRemoteSaegalPolyline getPolyline() {
        return polyline;
    }

    public EntityRemoteServiceDetail getTransferDetail() {
        return transferDetail;
    }

    public void setTransferDetail(EntityRemoteServiceDetail transferDetail) {
        this.transferDetail = transferDetail;
    }

    /**
     * A stop of the expedition: a service stop with its coordinates as strings.
     */
    public static class BusStopDetail extends EntityRemoteService.BusStop {

        @SerializedName("latitude")
        private String latitude;
        @SerializedName("longitude")
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
