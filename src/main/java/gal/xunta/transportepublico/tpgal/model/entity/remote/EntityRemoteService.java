/*
 * Gson-mapped model of one bus service from an origin stop to a destination stop, with its line,
 * operator, frequencies, on-demand and school codes and its warnings. An instance comes from JSON,
 * from a copy of another instance, or from converting the transfer shapes. A service built from an
 * EntityRemoteTransfer keeps its second leg in destinationExpedition, and hasTransfer and the
 * transfer on-demand check read that link. The nested BusStop holds each stop, and its Type
 * chooses the drawable used to draw the stop.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import gal.xunta.transportepublico.R;

import java.io.Serializable;
import java.util.List;

/**
 * Entity for {@link gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService service}
 */
public class EntityRemoteService implements Serializable {

	/**
	 * These are the codes held in onDemand and BusStop.ondemand: the conversion constructors map a
	 * true flag to ON_DEMAND (2) and false to REGULAR (1), and the on-demand checks compare
	 * against ON_DEMAND only.
	 */
	public static final int REGULAR = 1;
	public static final int ON_DEMAND = 2;
	private int id;
	@SerializedName("line_name")
	private String lineName;
	@SerializedName("line_id")
	private Integer lineId;
	@SerializedName("expedition_name")
	private String expeditionName;
	@SerializedName("origin")
	private BusStop origin;
	@SerializedName("destination")
	private BusStop destination;
	@SerializedName("operator")
	private String operator;
	@SerializedName("operator_id")
	private Integer operatorId;
	@SerializedName("week_frequency")
	private String weekFrequency;
	@SerializedName("anual_frequency")
	private String anualFrequency;
	/**
	 * Holds REGULAR or ON_DEMAND after a transfer conversion; from JSON it holds whatever integer
	 * the payload carries.
	 */
	@SerializedName("on_demand")
	private int onDemand;
	/**
	 * Unlike onDemand, a conversion codes this flag as 1 for true and 0 for false.
	 */
	@SerializedName("school_integration")
	private int schoolIntegration;
	@SerializedName("contract_code")
	private String contractCode;
	@SerializedName("warnings")
	private List<EntityRemoteWarning> warnings;
	/**
	 * Second leg of a transfer itinerary, null for a direct service; hasTransfer is exactly a null
	 * test on this field.
	 */
	private EntityRemoteService destinationExpedition;

	public EntityRemoteService() {
	}

	/**
	 * Shallow copy: origin, destination, warnings and destinationExpedition are shared by
	 * reference with the source, so changing a stop through the copy also changes it in the
	 * source.
	 */
	public EntityRemoteService(EntityRemoteService itinerary) {
		this.id = itinerary.getId();
		this.lineName = itinerary.getLineName();
		this.lineId = itinerary.getLineId();
		this.expeditionName = itinerary.getExpeditionName();
		this.origin = itinerary.getOrigin();
		this.destination = itinerary.getDestination();
		this.operator = itinerary.getOperator();
		this.operatorId = itinerary.getOperatorId();
		this.weekFrequency = itinerary.getWeekFrequency();
		this.anualFrequency = itinerary.getAnualFrequency();
		this.onDemand = itinerary.getOnDemand();
		this.schoolIntegration = itinerary.getSchoolIntegration();
		this.contractCode = itinerary.getContractCode();
		this.warnings = itinerary.getWarnings();
		this.destinationExpedition = itinerary.getDestinationExpedition();
	}

	/**
	 * Converts one transfer expedition into a direct service: both stops are wrapped in new
	 * BusStop objects, and expeditionName and destinationExpedition stay null.
	 */
	public EntityRemoteService(EntityRemoteTransferExpedition transfer) {
		this.id = transfer.getId();
		this.lineName = transfer.getLineName();
		this.lineId = transfer.getLineId();
		this.expeditionName = null;
		this.origin = new BusStop(transfer.getOriginStop());
		this.destination = new BusStop(transfer.getDestinationStop());
		this.operator = transfer.getOperator();
		this.operatorId = transfer.getOperatorId();
		this.weekFrequency = transfer.getWeekFrequency();
		this.anualFrequency = transfer.getAnualFrequency();
		// A true flag becomes ON_DEMAND (2) and a false one becomes REGULAR (1), so code that
		// reads JSON-built and converted services sees the same codes.
		this.onDemand = transfer.getOnDemand() ? EntityRemoteService.ON_DEMAND : EntityRemoteService.REGULAR;
		this.schoolIntegration = transfer.getSchoolIntegration() ? 1 : 0;
		this.contractCode = transfer.getContractCode();
		this.warnings = transfer.getWarnings();
		this.destinationExpedition = null;
	}

	/**
	 * The origin expedition becomes this service through the expedition constructor. The
	 * destination expedition is attached only when it exists and has a non-null id; otherwise the
	 * result counts as a direct service. The second leg is built with the expedition constructor,
	 * which leaves its own link null, so the chain never goes deeper than one leg.
	 */
	public EntityRemoteService(EntityRemoteTransfer transfer) {
		this(transfer.getOriginExpedition());
		this.destinationExpedition = (transfer.getDestinationExpedition() != null) &&
				(transfer.getDestinationExpedition().getId() != null) ?
				new EntityRemoteService(transfer.getDestinationExpedition()) :
				null;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public Integer getLineId() {
		return lineId;
	}

	public void setLineId(Integer lineId) {
		this.lineId = lineId;
	}

	public String getExpeditionName() {
		return expeditionName;
	}

	public void setExpeditionName(String expeditionName) {
		this.expeditionName = expeditionName;
	}

	public BusStop getOrigin() {
		return origin;
	}

	public void setOrigin(BusStop origin) {
		this.origin = origin;
	}

	public BusStop getDestination() {
		return destination;
	}

	public void setDestination(BusStop destination) {
		this.destination = destination;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public Integer getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}

	public String getWeekFrequency() {
		return weekFrequency;
	}

	public void setWeekFrequency(String weekFrequency) {
		this.weekFrequency = weekFrequency;
	}

	public String getAnualFrequency() {
		return anualFrequency;
	}

	public void setAnualFrequency(String anualFrequency) {
		this.anualFrequency = anualFrequency;
	}

	public int getOnDemand() {
		return onDemand;
	}

	public void setOnDemand(int onDemand) {
		this.onDemand = onDemand;
	}

	public int getSchoolIntegration() {
		return schoolIntegration;
	}

	public void setSchoolIntegration(int schoolIntegration) {
		this.schoolIntegration = schoolIntegration;
	}

	public String getContractCode() {
		return contractCode;
	}

	public List<EntityRemoteWarning> getWarnings() {
		return warnings;
	}

	public EntityRemoteService getDestinationExpedition() {
		return this.destinationExpedition;
	}

	public boolean hasTransfer() {
		return this.getDestinationExpedition() != null;
	}

	public boolean hasNoTransfer() {
		return !hasTransfer();
	}

	/**
	 * Case-insensitive substring search on the origin stop name: with "Santiago" as the stop name,
	 * the text "SANT" matches. Any null along the way gives false instead of throwing, and an
	 * empty text matches every stop that has a name.
	 */
	public static boolean originBusStopContainsText(EntityRemoteService itinerary, String text) {
		return (itinerary != null) &&
				(itinerary.getOrigin() != null) &&
				(itinerary.getOrigin().getBusstop() != null) &&
				(text != null) &&
				(itinerary.getOrigin().getBusstop().toLowerCase().contains(text.toLowerCase()));
	}

	/**
	 * Same search as originBusStopContainsText, applied to the destination stop name.
	 */
	public static boolean destinationBusStopContainsText(EntityRemoteService itinerary, String text) {
		return (itinerary != null) &&
				(itinerary.getDestination() != null) &&
				(itinerary.getDestination().getBusstop() != null) &&
				(text != null) &&
				(itinerary.getDestination().getBusstop().toLowerCase().contains(text.toLowerCase()));
	}

	/**
	 * True when either end stop is ON_DEMAND. Unlike the static search helpers, this needs both
	 * origin and destination to be non-null.
	 */
	public boolean isOriginOrDestinationOnDemand() {
		return (this.getOrigin().getOndemand() == EntityRemoteService.ON_DEMAND) ||
				(this.getDestination().getOndemand() == EntityRemoteService.ON_DEMAND);
	}

	/**
	 * Checks only the ends of the second leg, so a direct service always gives false here.
	 */
	public boolean isTransferOriginOrDestinationOnDemand() {
		return (this.getDestinationExpedition() != null) &&
				((this.getDestinationExpedition().getOrigin().getOndemand() == EntityRemoteService.ON_DEMAND) ||
						(this.getDestinationExpedition().getDestination().getOndemand() == EntityRemoteService.ON_DEMAND));
	}

	/**
	 * Entity for {@link gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService.BusStop bus stop} on
	 * {@link gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteService service}
	 */
	public static class BusStop implements Serializable {

		@SerializedName("id")
		private int id;
		@SerializedName("busstop")
		private String busstop;
		@SerializedName("time")
		private String time;
		/**
		 * Uses the same REGULAR or ON_DEMAND coding as the service's onDemand.
		 */
		@SerializedName("on_demand")
		private int ondemand;
		@SerializedName("school_integration")
		private int schoolIntegration;
		@SerializedName("ordinal")
		private int ordinal;
		@SerializedName("bus_stop_id")
		private int busStopId;
		/**
		 * Defaults to ANOTHER, and nothing in this class sets ORIGIN or DESTINATION; callers must
		 * call setType to get the end-stop icon.
		 */
		private Type type = Type.ANOTHER;

		public BusStop() {
		}

		/**
		 * Copies id, name, time and busStopId from the transfer stop and codes its on-demand flag;
		 * schoolIntegration and ordinal are set to 0 rather than copied.
		 */
		public BusStop(EntityRemoteTransferExpedition.Stop stop) {
			this.id = stop.getId();
			this.busstop = stop.getBusStop();
			this.time = stop.getTime();
			this.ondemand = stop.getOnDemand() ? EntityRemoteService.ON_DEMAND : EntityRemoteService.REGULAR;
			this.schoolIntegration = 0;
			this.ordinal = 0;
			this.busStopId = stop.getBusStopId();
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getBusstop() {
			return busstop;
		}

		public void setBusstop(String busstop) {
			this.busstop = busstop;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public int getOndemand() {
			return ondemand;
		}

		public void setOndemand(int ondemand) {
			this.ondemand = ondemand;
		}

		public int getSchoolIntegration() {
			return schoolIntegration;
		}

		public void setSchoolIntegration(int schoolIntegration) {
			this.schoolIntegration = schoolIntegration;
		}

		public int getOrdinal() {
			return ordinal;
		}

		public void setOrdinal(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getBusStopId() {
			return busStopId;
		}

		public void setBusStopId(int busStopId) {
			this.busStopId = busStopId;
		}

		public Type getType() {
			return type;
		}

		public void setType(Type type) {
			this.type = type;
		}

		/**
		 * Types of bus stop
		 */
		public enum Type {
			/**
			 * ORIGIN and DESTINATION share the double-circle drawable, and every intermediate stop
			 * gets the single circle.
			 */
			ORIGIN(R.drawable.tpgal_bustop_double_circle),
			ANOTHER(R.drawable.tpgal_bustop_circle),
			DESTINATION(R.drawable.tpgal_bustop_double_circle);

			private int resourceIdIcon;

			Type(int resourceIdIcon) {
				this.resourceIdIcon = resourceIdIcon;
			}

			public int getResourceIdIcon() {
				return resourceIdIcon;
			}
		}
	}
}
