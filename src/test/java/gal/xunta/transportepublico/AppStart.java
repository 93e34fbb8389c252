/*
 * Walks the app from launch to every drawer entry inside Robolectric and saves a picture of each
 * screen it reaches. The launcher activity is built from the package's own launch intent and
 * pictured with the dialog it raises. MainActivity is then built directly and each item of the
 * right drawer menu is triggered in menu order. When an item starts another activity with a
 * component, that activity is built and pictured instead of MainActivity. A dialog raised by the
 * item is drawn over the screen and then dismissed, and settle and waitFor let the server's
 * answers reach each screen between steps.
 */
package gal.xunta.transportepublico;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;

import com.google.android.material.navigation.NavigationView;

import gal.xunta.transportepublico.activities.MainActivity;
import gal.xunta.transportepublico.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): Robolectric is the app's host. The launcher activity starts as Android
 * starts it and ends in the start-up gate's refusal; then MainActivity opens behind the gate, as
 * the splash would open it, and each drawer entry is opened in turn. Each screen is saved as a PNG
 * under target/screens. Run on its own: mvn test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

    /**
     * Relative to the working directory; start creates it before the first save.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws IOException {
        SCREENS.mkdirs();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start and resume. The test then goes on only once a dialog exists,
        // because the gate's answer is shown as a dialog.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        save(splash, ShadowDialog.getLatestDialog(), "00-splash");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        save(main, null, "01-main");
        NavigationView navigationView = main.findViewById(R.id.lateral_right_menu);
        // Files are numbered from 02 because 00 and 01 are the splash and the main screen: the
        // third item (i = 2) gets the prefix 04, followed by the item's resource entry name.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            MenuItem item = navigationView.getMenu().getItem(i);
            // Remembered so that a dialog left from an earlier step is neither drawn nor dismissed
            // again: only a dialog different from this one counts as raised by this item.
            Dialog before = ShadowDialog.getLatestDialog();
            navigationView.getMenu().performIdentifierAction(item.getItemId(), 0);
            settle();
            // getNextStartedActivity removes the intent from the queue, so an activity started by
            // one item is not seen again by the next.
            Intent started = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            Activity shown = main;
            // An implicit intent has no component and cannot be built by class, so in that case
            // the main screen is pictured.
            if (started != null && started.getComponent() != null) {
                shown = Robolectric.buildActivity(classOf(started), started).setup().get();
                settle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dismissed dialog can still be the latest one, hence the isShowing check before
            // drawing it.
            save(shown, dialog != before && dialog != null && dialog.isShowing() ? dialog : null,
                    String.format("%02d-%s", i + 2, RuntimeEnvironment.getApplication().getResources().getResourceEntryName(item.getItemId())));
            if (dialog != before && dialog != null) {
                dialog.dismiss();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the screen's calls to the server answer. */
    private static void settle() {
        // Idles for a fixed 1.5 s, because no single condition says that a screen has finished
        // loading; waitFor keeps running the main looper until the deadline has passed.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Draws the activity's window, and the dialog's over it, into a PNG. */
    private static void save(Activity activity, Dialog dialog, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Before the first layout the decor view can measure 0 × 0, and createBitmap refuses a
        // zero size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted first so that transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // Dims the activity with translucent black, as the area behind a dialog looks on a
            // device.
            canvas.drawColor(0x99000000);
            // Centres the dialog: for a 1080-wide bitmap and a 900-wide dialog the shift is (1080
            // − 900) / 2 = 90 pixels.
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality argument 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
