/*
 * Fixes the language code passed to EntityLanguage to "gl".
 */
package gal.xunta.transportepublico.tpgal.model.entity.local;

public final class EntityLanguageGalician extends EntityLanguage
{
    public EntityLanguageGalician() {
        super("gl");
    }
}
