/*
 * Holds the search parameters for looking up journeys: journey, line and direction ids plus a date
 * kept as a string. isEmpty reports whether none of the line, direction or date filters is set.
 */
package gal.xunta.transportepublico.model;

public class JourneyCriteria extends EntityBase {
    private Integer journeyId;
    private Integer lineId;
    private Integer directionId;
    private String date;

    public JourneyCriteria() {
    }

    public JourneyCriteria(Integer lineId, Integer directionId, String date) {
        this.lineId = lineId;
        this.directionId = directionId;
        this.date = date;
    }

    public Integer getLineId() {
        return lineId;
    }

    public void setLineId(Integer lineId) {
        this.lineId = lineId;
    }

    public Integer getDirectionId() {
        return directionId;
    }

    public void setDirectionId(Integer directionId) {
        this.directionId = directionId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(Integer journeyId) {
        this.journeyId = journeyId;
    }

    /**
     * journeyId does not appear in this text.
     */
    @Override
    public String toString() {
        return "JourneyCriteria{" +
                "lineId=" + lineId +
                ", directionId=" + directionId +
                ", date='" + date + '\'' +
                '}';
    }

    /**
     * True when the date is null or "" and both the direction and line ids are null. journeyId is
     * not checked, so criteria holding only a journey id report empty.
     */
    public boolean isEmpty(){
        return (((getDate() == null)||(getDate().isEmpty()))&&(getDirectionId() == null)&&(getLineId() == null));
    }
}
