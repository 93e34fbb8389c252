/*
 * Gson-mapped id and name of a line that a warning applies to. It is read from JSON or copied from
 * a departure exception's expedition by EntityRemoteWarning's conversion constructor.
 */
package gal.xunta.transportepublico.tpgal.model.entity.remote;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EntityRemoteWarningLine implements Serializable {

	@SerializedName("id")
	private int id;
	@SerializedName("line_name")
	private String name;

	public EntityRemoteWarningLine() {
	}

	public EntityRemoteWarningLine(EntityRemoteDepartureExceptionExpedition expedition) {
		this.id = expedition.getId();
		this.name = expedition.getName();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
