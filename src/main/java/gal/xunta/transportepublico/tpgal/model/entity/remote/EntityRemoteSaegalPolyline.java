/*
 * Describes the drawn path of a line: a colour value and the points along it, kept in the order
 * the JSON lists them.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Entity Saegal Remote Polyline
 */
public class EntityRemoteSaegalPolyline implements Serializable {

    @SerializedName("line_color")
    private Integer lineColor;

    /**
     * Reuses EntityRemoteSaegalStop for each point, so a point has the same shape as a stop entry.
     */
    @SerializedName("locations")
    private List<EntityRemoteSaegalStop> locations;

    public Integer getLineColor() {
        return lineColor;
    }

    public void setLineColor(Integer lineColor) {
        this.lineColor = lineColor;
    }

    public List<EntityRemoteSaegalStop> getLocations() {
        return locations;
    }

    public void setLocations(List<EntityRemoteSaegalStop> locations) {
        this.locations = locations;
    }
}
