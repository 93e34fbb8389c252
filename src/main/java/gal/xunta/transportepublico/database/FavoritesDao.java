/*
 * Writes and reads favourites in DatabaseHelper's favorites table through one lazily created
 * instance. Every insert goes through the private insert, whose INSERT OR REPLACE overwrites an
 * existing row with the same key. Reads copy each row of the cursor into an immutable Favorite.
 */
package gal.xunta.transportepublico.database;

import android.database.Cursor;

import gal.xunta.transportepublico.model.Stop;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite stops and lines, keyed by id and type ("stop" or "line"). A stop is kept under its
 * real id, with its own id in aux1 and its paired stop's id (or "") in aux2.
 */
public class FavoritesDao {

    private static FavoritesDao instance;

    private FavoritesDao() {
    }

    public static synchronized FavoritesDao getInstance() {
        if (instance == null) {
            instance = new FavoritesDao();
        }
        return instance;
    }

    private void insert(Integer id, String name, String type, String aux1, String aux2) {
        // With the (id, type) key, a repeated insert replaces the old row's name and aux fields.
        DatabaseHelper.getDatabase().execSQL("INSERT OR REPLACE INTO favorites (id, name, type, aux1, aux2) VALUES (?, ?, ?, ?, ?)",
                new Object[]{id, name, type, aux1, aux2});
    }

    public void insertLine(Integer lineId, String name) {
        // Lines leave both aux fields null.
        insert(lineId, name, "line", null, null);
    }

    public void insertStop(Stop stop) {
        insert(Integer.valueOf(stop.getRealId()), stop.getName(), "stop", stop.getId().toString(),
                stop.getRelationShip() != null ? stop.getRelationShip().getId().toString() : "");
    }

    public void deleteFavorite(Integer id, String type) {
        // Removes at most one row, since id and type together form the key.
        DatabaseHelper.getDatabase().execSQL("DELETE FROM favorites WHERE id = ? AND type = ?", new Object[]{id, type});
    }

    public Boolean favoriteExists(Integer id, String type) {
        // Runs the full query and reports whether it returned any row.
        return !getFavorites(id, type).isEmpty();
    }

    /**
     * The favourites of a type; with an id, only that one.
     */
    public List<Favorite> getFavorites(Integer id, String type) {
        List<Favorite> favorites = new ArrayList<>();
        // With a null id the query has one placeholder and one argument; with an id it has two of
        // each, kept in step. Try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "SELECT id, name, type, aux1, aux2 FROM favorites WHERE type = ?" + (id != null ? " AND id = ?" : ""),
                id != null ? new String[]{type, id.toString()} : new String[]{type})) {
            while (cursor.moveToNext()) {
                // Columns are read by position, in the SELECT order.
                favorites.add(new Favorite(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)));
            }
        }
        return favorites;
    }

    /**
     * An immutable copy of one row; aux1 and aux2 carry values only for stops.
     */
    public static class Favorite {
        private final Integer id;
        private final String name;
        private final String type;
        private final String aux1;
        private final String aux2;

        Favorite(Integer id, String name, String type, String aux1, String aux2) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.aux1 = aux1;
            this.aux2 = aux2;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getAux1() {
            return aux1;
        }

        public String getAux2() {
            return aux2;
        }
    }
}
