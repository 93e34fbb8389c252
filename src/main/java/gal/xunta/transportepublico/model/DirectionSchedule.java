/*
 * Groups the journeys of one direction under a numeric id and a name. isEmpty treats the schedule
 * as unusable as soon as any one of these parts is missing.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class DirectionSchedule {
    private Integer id;
    private String name;
    private List<JourneySummary> journeys;

    public DirectionSchedule() {
    }

    public DirectionSchedule(Integer id, String name, List<JourneySummary> journeys) {
        this.id = id;
        this.name = name;
        this.journeys = journeys;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<JourneySummary> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<JourneySummary> journeys) {
        this.journeys = journeys;
    }

    @Override
    public String toString() {
        return "DirectionSchedule{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", journeys=" + journeys +
                '}';
    }

    /**
     * True when any one part is missing: null id, null or empty name, or a null or zero-length
     * journey list. Example: id 4 and name "North" with an empty list give true. This differs from
     * the all-null test used by Address and Journey.
     */
    public boolean isEmpty(){
        return ((getId() == null)||(getName() == null)||(getName().isEmpty())||(getJourneys() == null)||(getJourneys() == null)||(getJourneys().size() <= 0));
    }


}
