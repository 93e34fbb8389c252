/*
 * Stores a stop that has a related stop, and the same line twice, through the FavoritesDao
 * singleton. It then checks lookups by id and type string, the fields read back for the stop, and
 * that deleting the stop leaves the line. Stops and lines are told apart by the type argument, so
 * the same id can be asked for under either type.
 */
package gal.xunta.transportepublico.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gal.xunta.transportepublico.model.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesDaoTest {

    @Test
    public void storesListsAndDeletesStopsAndLines() {
        FavoritesDao dao = FavoritesDao.getInstance();
        Stop stop = new Stop(1001234, "Praza", null, null, null);
        stop.setRelationShip(new Stop(2001234, "Praza", null, null, null));
        dao.insertStop(stop);
        dao.insertLine(7, "Liña 7");
        dao.insertLine(7, "Liña 7");

        // The stop is found under id 1234, not 1001234. The asserts below show that the stop's own
        // code 1001234 is kept in aux1 and the related stop's code 2001234 in aux2.
        assertTrue(dao.favoriteExists(1234, "stop"));
        // Id 1234 exists only as a stop, so looking it up as a line gives false.
        assertFalse(dao.favoriteExists(1234, "line"));
        List<FavoritesDao.Favorite> stops = dao.getFavorites(null, "stop");
        assertEquals(1, stops.size());
        assertEquals(Integer.valueOf(1234), stops.get(0).getId());
        assertEquals("Praza", stops.get(0).getName());
        assertEquals("stop", stops.get(0).getType());
        assertEquals("1001234", stops.get(0).getAux1());
        assertEquals("2001234", stops.get(0).getAux2());
        assertEquals(1, dao.getFavorites(null, "line").size());

        dao.deleteFavorite(1234, "stop");
        assertFalse(dao.favoriteExists(1234, "stop"));
        assertTrue(dao.favoriteExists(7, "line"));
    }
}
