/*
 * Groups the journey summaries that run in one direction. The list is stored by reference, so
 * later changes the caller makes to it show through getJourneys.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class Timetable {

    private Direction direction;
    private List<JourneySummary> journeys;

    public Timetable() {
    }

    public Timetable(Direction direction, List<JourneySummary> journeys) {
        super();
        this.direction = direction;
        this.journeys = journeys;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public List<JourneySummary> getJourneys() {
        return journeys;
    }

    public void setJourneys(List<JourneySummary> journeys) {
        this.journeys = journeys;
    }

    /**
     * The nested text comes from the toString of Direction and of each list element.
     */
    @Override
    public String toString() {
        return "Timetable{" +
                "direction=" + direction +
                ", journeys=" + journeys +
                '}';
    }
}
