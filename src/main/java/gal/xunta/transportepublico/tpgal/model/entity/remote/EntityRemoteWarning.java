/*
 * Gson-mapped notice tied to one or more lines over a start and end date, with two message texts
 * that getMessage picks between by language. A notice can also be built from a departure
 * exception, which gives it a single line and marks it important. Equality and hashing use only
 * the id.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguage;
import gal.xunta.transportepublico.tpgal.model.entity.local.EntityLanguageSpanish;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Entity for {@link gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning itinerary warning}
 */
public class EntityRemoteWarning implements Serializable {

	@SerializedName("warning_id")
	private long id;
	@SerializedName("line")
	private List<EntityRemoteWarningLine> lines;
	@SerializedName("start_date")
	private Date startDate;
	@SerializedName("end_date")
	private Date endDate;
	@SerializedName("message_gl")
	private String messageGl;
	@SerializedName("message_es")
	private String messageEs;
	@SerializedName("important")
	private boolean important;

	public EntityRemoteWarning() {
	}

	/**
	 * Both messages get the same observations text, the single line comes from the exception's
	 * expedition, and important is always set to true.
	 */
	public EntityRemoteWarning(EntityRemoteDepartureException departureException) {
		this.id = departureException.getId();
		this.lines = Collections.singletonList(new EntityRemoteWarningLine(departureException.getExpedition()));
		this.startDate = departureException.getInitDate();
		this.endDate = departureException.getEndDate();
		this.messageGl = departureException.getObservations();
		this.messageEs = departureException.getObservations();
		this.important = true;
	}

	public long getId() {
		return id;
	}

	public List<EntityRemoteWarningLine> getLines() {
		return lines;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getMessageGl() {
		return messageGl;
	}

	public String getMessageEs() {
		return messageEs;
	}

	/**
	 * Returns messageEs only when the language equals a new EntityLanguageSpanish and messageGl
	 * for any other language; a null language throws.
	 */
	public String getMessage(EntityLanguage language) {
		return (language.equals(new EntityLanguageSpanish())) ? this.messageEs : this.messageGl;
	}

	public boolean isImportant() {
		return important;
	}

	/**
	 * Only the id is compared, so two warnings with the same id count as duplicates in sets even
	 * when their texts or dates differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EntityRemoteWarning)) return false;

		EntityRemoteWarning that = (EntityRemoteWarning) o;

		return getId() == that.getId();

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int the same way Long.hashCode does; for example, id 5 gives
		// 5.
		return (int) (getId() ^ (getId() >>> 32));
	}
}
