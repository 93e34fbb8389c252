/*
 * Generic envelope for service responses: a date, a total count and the payload of type T that
 * callers read through getResults.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Remote Enitiy ResponseWrapper.
 */
public class EntityRemoteResponseWrapper<T> {

    /**
     * With no annotation, date and results use their field names as JSON keys unless Gson has a
     * naming policy.
     */
    private Date date;

    /**
     * Reads either total_results or totalResults from the JSON, while writing uses total_results.
     */
    @SerializedName(value = "total_results", alternate= "totalResults")
    private Integer totalResults;

    private T results;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(Integer totalResults) {
        this.totalResults = totalResults;
    }

    public T getResults() {
        return results;
    }

    public void setResults(T results) {
        this.results = results;
    }
}
