/*
 * A leg of a transfer trip as Gson fills it: line and operator ids and names, frequencies,
 * contract code, warnings, and a nested Stop for where the leg is boarded and where it is left.
 * Boxed fields stay null when their key is missing. The primitive flags fall back to false and the
 * Stop ids to 0, so an absent key looks the same as a real false or 0.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One leg of a transfer trip: the data of a service, with boolean flags.
 */
public class EntityRemoteTransferExpedition implements Serializable {

    @SerializedName("id")
    private Integer id;
    @SerializedName("line_id")
    private Integer lineId;
    @SerializedName("line_name")
    private String lineName;
    @SerializedName("operator")
    private String operator;
    @SerializedName("operator_id")
    private Integer operatorId;
    @SerializedName("week_frequency")
    private String weekFrequency;
    @SerializedName("anual_frequency")
    private String anualFrequency;
    /**
     * on_demand exists both on the leg and on each Stop, so the leg's flag and the flags of its
     * stops are read separately.
     */
    @SerializedName("on_demand")
    private boolean onDemand;
    @SerializedName("school_integration")
    private boolean schoolIntegration;
    @SerializedName("contract_code")
    private String contractCode;
    @SerializedName("warnings")
    private List<EntityRemoteWarning> warnings;
    /**
     * Only the two ends of this leg are held; no stops in between are part of this record.
     */
    @SerializedName("origin_stop")
    private Stop originStop;
    @SerializedName("destination_stop")
    private Stop destinationStop;

    public Integer getId() {
        return id;
    }

    public Integer getLineId() {
        return lineId;
    }

    public String getLineName() {
        return lineName;
    }

    public String getOperator() {
        return operator;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public String getWeekFrequency() {
        return weekFrequency;
    }

    public String getAnualFrequency() {
        return anualFrequency;
    }

    public boolean getOnDemand() {
        return onDemand;
    }

    public boolean getSchoolIntegration() {
        return schoolIntegration;
    }

    public String getContractCode() {
        return contractCode;
    }

    public List<EntityRemoteWarning> getWarnings() {
        return warnings;
    }

    public Stop getOriginStop() {
        return originStop;
    }

    public Stop getDestinationStop() {
        return destinationStop;
    }

    public static class Stop implements Serializable {

        /**
         * id and bus_stop_id are separate keys, and busStopId, not id, is the one named after the
         * bus stop. Both read 0 when absent.
         */
        @SerializedName("id")
        private int id;
        @SerializedName("bus_stop")
        private String busStop;
        @SerializedName("time")
        private String time;
        @SerializedName("on_demand")
        private boolean onDemand;
        @SerializedName("bus_stop_id")
        private int busStopId;

        public int getId() {
            return id;
        }

        public String getBusStop() {
            return busStop;
        }

        public String getTime() {
            return time;
        }

        public boolean getOnDemand() {
            return onDemand;
        }

        public int getBusStopId() {
            return busStopId;
        }
    }
}
