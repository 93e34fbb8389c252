/*
 * Holds values shared across view models: a fixed autocomplete result cap, and a mutable static
 * web-services version that ViewModelSuper fills in on first need.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.common;

import gal.xunta.transportepublico.tpgal.model.entity.local.EntityWebServicesVersion;

public final class ViewModelConstants
{
    public static final int LOCATION_FINDER_AUTOCOMPLETE_MAX_RESULTS = 200;

    public static EntityWebServicesVersion WEB_SERVICES_VERSION;
}
