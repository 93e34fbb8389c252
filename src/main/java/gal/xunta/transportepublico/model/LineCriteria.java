/*
 * Holds the optional city and operator ids used to filter lines. Either may be null, and nothing
 * here checks that at least one is set.
 */
package gal.xunta.transportepublico.model;

public class LineCriteria  extends EntityBase{
    private Integer cityId;
    private Integer operatorId;

    public LineCriteria() {
    }

    public LineCriteria(Integer cityId, Integer operatorId) {
        this.cityId = cityId;
        this.operatorId = operatorId;
    }


    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    @Override
    public String toString() {
        return "LineCriteria{" +
                "cityId=" + cityId +
                ", operatorId=" + operatorId +
                '}';
    }
}
