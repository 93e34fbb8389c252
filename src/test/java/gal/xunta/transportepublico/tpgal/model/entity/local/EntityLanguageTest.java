/*
 * Checks that two separately built language objects of the same kind are equal and share a hash
 * code, while different languages are not equal. It also checks that a warning parsed by Gson from
 * message_gl and message_es fields returns the text for whichever language object it is given.
 * Equality rather than identity is what lets freshly made language objects select a message.
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteWarning;

import org.junit.Test;

public class EntityLanguageTest {

    @Test
    public void languagesAreEqualByIdSoWarningsPickTheirMessage() {
        assertEquals(new EntityLanguageSpanish(), new EntityLanguageSpanish());
        assertEquals(new EntityLanguageSpanish().hashCode(), new EntityLanguageSpanish().hashCode());
        assertNotEquals(new EntityLanguageSpanish(), new EntityLanguageGalician());
        EntityRemoteWarning warning = new Gson().fromJson("{\"message_gl\":\"Ola\",\"message_es\":\"Hola\"}", EntityRemoteWarning.class);
        assertEquals("Hola", warning.getMessage(new EntityLanguageSpanish()));
        assertEquals("Ola", warning.getMessage(new EntityLanguageGalician()));
    }
}
