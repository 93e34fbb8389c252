package gal.xunta.transportepublico.tpgal.model.entity.local;

import gal.xunta.transportepublico.R;

import java.io.Serializable;

/**
 * Service type choices, each with a numeric id and a string resource for its label. all uses id
 * -1, which cannot collide with regular (1) or onDemand (2).
 */
public enum EntityServiceType implements Serializable
{
    all(-1, R.string.tpgal_services_finder_service_type_all),
    regular(1, R.string.tpgal_services_finder_service_type_regular),
    onDemand(2, R.string.tpgal_services_finder_service_type_on_demand);

    private int id;
    private int textResourceId;

    EntityServiceType(int id, int textResourceId) {
        this.id = id;
        this.textResourceId = textResourceId;
    }

    public int getId() {
        return id;
    }

    public int getTextResourceId() {
        return textResourceId;
    }
}
