/*
 * Fixes the language code passed to EntityLanguage to "es".
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

public final class EntityLanguageSpanish extends EntityLanguage
{
    public EntityLanguageSpanish() {
        super("es");
    }
}
