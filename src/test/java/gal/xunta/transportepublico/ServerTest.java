package gal.xunta.transportepublico;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteRetrofit;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Base of the tests that go through the app's network calls: the replacement server runs in this
 * process on the port of the app's setting, started by the first test that needs it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    private static StubServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            try {
                server = StubServer.start(URI.create(RepositoryRemoteRetrofit.getBaseUrl()).getPort());
            } catch (BindException e) {
                // Already serving, started from another Robolectric sandbox of this process.
            }
        }
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
