package gal.xunta.transportepublico.tpgal.model.entity.local;

/**
 * An app language, told apart by its ISO 639-1 id: two instances with the same id are equal.
 */
public abstract class EntityLanguage
{
    private final String id;

    protected EntityLanguage(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityLanguage && id.equals(((EntityLanguage) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
