package gal.xunta.transportepublico.model;

import gal.xunta.transportepublico.tpgal.model.entity.remote.card.EntityRemoteMovement;

/**
 * A card movement as the lists show it: the same data as the remote movement.
 */
public class Movement extends EntityRemoteMovement {

    public Movement(Integer typeMovement, String cardNumber, String cardAlias, Long date, Float value, Integer travels) {
        super(typeMovement, cardNumber, cardAlias, date, value, travels);
    }
}
