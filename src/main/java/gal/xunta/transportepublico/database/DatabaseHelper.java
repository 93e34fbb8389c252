/*
 * Opens the app's SQLite file at version 1 through one lazily created helper. The DAOs get the
 * writable database from getDatabase. onCreate makes the favorites and notifications tables the
 * first time the file is created.
 */
package gal.xunta.transportepublico.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import gal.xunta.transportepublico.application.TransporteMetropolitanoApplication;

/**
 * The app's own database, shared by the DAOs.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        // Needs the application context, so getDatabase must not run before the Application's
        // onCreate.
        super(TransporteMetropolitanoApplication.getAppContext(), "transportepublico.db", null, 1);
    }

    /**
     * Synchronized, so concurrent first calls still create only one helper.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is (id, type), so a stop and a line may share an id.
        db.execSQL("CREATE TABLE favorites (id INTEGER NOT NULL, name TEXT, type TEXT NOT NULL, aux1 TEXT, aux2 TEXT, PRIMARY KEY (id, type))");
        // read holds 0 or 1; these rows have no key of their own.
        db.execSQL("CREATE TABLE notifications (text TEXT, date INTEGER, read INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
