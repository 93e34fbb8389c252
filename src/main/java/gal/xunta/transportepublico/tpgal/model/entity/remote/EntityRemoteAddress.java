package gal.xunta.transportepublico.tpgal.model.entity.remote;

/**
 * An address candidate: the same keys as the request that locates it.
 */
public class EntityRemoteAddress extends EntityRemoteGetLocationByAddressRequest {
}
