/*
 * Pairs one line direction with the journeys that run in it, as one entry of a journey timetable.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import java.io.Serializable;
import java.util.List;

/**
 * Entity Saegal Time Table
 */
public class EntityRemoteSaegalTimeTable implements Serializable {

    /**
     * With no annotations, direction and journeys are read under their field names unless the Gson
     * instance sets a naming policy.
     */
    private EntityRemoteSaegalLineDirection direction;

    private List<EntityRemoteSaegalJourneySummary> journeys;

    public EntityRemoteSaegalLineDirection getDirection() {
        return direction;
    }

    public void setDirection(EntityRemoteSaegalLineDirection direction) {
        this.direction = direction;
    }

    public List<EntityRemoteSaegalJourneySummary> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<EntityRemoteSaegalJourneySummary> journeys) {
        this.journeys = journeys;
    }
}
