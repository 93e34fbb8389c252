/*
 * Gson-mapped pair of expeditions with a travel time, describing one trip with a change.
 * EntityRemoteService(EntityRemoteTransfer) turns originExpedition into the service itself and
 * destinationExpedition into its linked second leg.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity for {@link gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteTransfer transfer}
 */
public class EntityRemoteTransfer implements Serializable {

	/**
	 * May be null or lack an id; the service conversion then treats the trip as having no second
	 * leg.
	 */
	@SerializedName("destination_expedition")
	private EntityRemoteTransferExpedition destinationExpedition;
	@SerializedName("origin_expedition")
	private EntityRemoteTransferExpedition originExpedition;

	/**
	 * Boxed, so it stays null when the payload has no value.
	 */
	@SerializedName("travel_time")
	private Integer travelTime;

	public Integer getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(Integer travelTime) {
		this.travelTime = travelTime;
	}

	public EntityRemoteTransferExpedition getOriginExpedition() {
		return originExpedition;
	}

	public void setOriginExpedition(EntityRemoteTransferExpedition originExpedition) {
		this.originExpedition = originExpedition;
	}

	public EntityRemoteTransferExpedition getDestinationExpedition() {
		return destinationExpedition;
	}

	public void setDestinationExpedition(EntityRemoteTransferExpedition destinationExpedition) {
		this.destinationExpedition = destinationExpedition;
	}
}
