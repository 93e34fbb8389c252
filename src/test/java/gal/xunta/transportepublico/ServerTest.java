package gal.xunta.transportepublico;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRetrofit;
import gal.xunta.transportepublico.tpgal.viewmodel.login.ViewModelActivityLogin;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Base of the tests that go through the app's network calls: the replacement server runs in this
 * process on the port of the app's setting, started by the first test that needs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** The data set's user with cards and bookings. */
    public static final String EMAIL = "uxia.castro@example.com";
    public static final String PASSWORD = "Proba.1234";

    private static StubServer server;

    @Before
    public void startServer() throws IOException {
        // The device is in Galicia, as the server's timetables are, whatever this machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        if (server == null) {
            try {
                server = StubServer.start(URI.create(RepositoryRemoteRetrofit.getBaseUrl()).getPort());
            } catch (BindException e) {
                // Already serving, started from another Robolectric sandbox of this process.
            }
        }
    }

    /** Logs in through the app's own login, as the login screen does: session and profile stored. */
    public static void logIn(String email, String password) {
        ViewModelActivityLogin login = new ViewModelActivityLogin(RuntimeEnvironment.getApplication());
        login.login(email, password, false);
        waitFor(() -> login.resultLoginSuccess.getValue() != null);
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
