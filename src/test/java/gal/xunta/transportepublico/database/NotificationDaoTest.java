/*
 * Inserts two notifications built from a string map through the NotificationDao singleton, one
 * with a date in seconds and one without. It checks that both come back unread in insert order,
 * and that markAllRead leaves no unread notifications.
 */
package gal.xunta.transportepublico.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gal.xunta.transportepublico.model.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationDaoTest {

    @Test
    public void keepsUnreadNoticesUntilAllAreMarkedRead() {
        Map<String, String> data = new HashMap<>();
        data.put("text", "Saldo baixo");
        data.put("date", "1700000000");
        NotificationDao dao = NotificationDao.getInstance();
        dao.insert(new Notification(data));
        data.put("text", "Recarga feita");
        // The same map is reused with "date" removed. The second notification then gets a date
        // later than the first one's fixed value, as the assert on unreads.get(1) checks.
        data.remove("date");
        dao.insert(new Notification(data));

        List<Notification> unreads = dao.getUnreads();
        assertEquals(2, unreads.size());
        assertEquals("Saldo baixo", unreads.get(0).getText());
        // The text "1700000000" comes back as the Long 1700000000, so the map's date is read as a
        // number with no scaling.
        assertEquals(Long.valueOf(1700000000L), unreads.get(0).getDate());
        assertTrue(unreads.get(1).getDate() > 1700000000L);

        dao.markAllRead();
        assertTrue(dao.getUnreads().isEmpty());
    }
}
