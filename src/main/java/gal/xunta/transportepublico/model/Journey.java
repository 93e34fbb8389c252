/*
 * Pairs a line id with its list of timetable entries. isEmpty checks only whether both are unset.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class Journey {
    private Integer lineId;
    private List<Timetable> timetable;

    public Journey() {
    }

    /**
     * Only lineId and timetable are stored from these arguments.
     */
    public Journey(Integer lineId, Integer lineDirectionId, List<Timetable> timetable) {
        this.lineId = lineId;
        this.timetable = timetable;
    }

    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public List<Timetable> getTimetable() {
        return timetable;
    }

    public void setTimetable(List<Timetable> timetable) {
        this.timetable = timetable;
    }

    @Override
    public String toString() {
        return "Journey{" +
                "lineId=" + lineId +
                ", timetable=" + timetable +
                '}';
    }

    /**
     * True only when both fields are null. An empty timetable list with a null line id still
     * counts as not empty.
     */
    public boolean isEmpty(){
        return ((getLineId() == null)&&(getTimetable() == null));
    }
}
