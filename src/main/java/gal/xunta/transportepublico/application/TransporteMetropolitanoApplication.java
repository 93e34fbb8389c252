package gal.xunta.transportepublico.application;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that have none of their own (preferences,
 * repositories, adapters). It is set before any of them is used, in onCreate.
 */
public class TransporteMetropolitanoApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
