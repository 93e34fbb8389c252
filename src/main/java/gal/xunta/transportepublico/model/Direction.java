package gal.xunta.transportepublico.model;

import java.util.List;

/**
 * A line direction: the same shape as DirectionSchedule, whose journeys stay null here.
 */
public class Direction extends DirectionSchedule {

    public Direction(Integer id, String name, List<JourneySummary> journeys) {
        super(id, name, journeys);
    }
}
