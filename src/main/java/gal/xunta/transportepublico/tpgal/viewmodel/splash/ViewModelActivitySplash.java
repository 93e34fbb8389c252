/*
 * Runs the startup checks for the splash screen on a background task and reports the outcome
 * through one of four signal LiveData fields. A rooted device is checked first, then the debug
 * flag and the signing certificate, and only then, if the server is reachable, the remote
 * app-version list is searched for a blocking entry. Each run ends with a single post to one of
 * these fields. Before posting, the run pads the elapsed time to at least two seconds. Any failure
 * during the version lookup is logged and treated as success.
 */
package gal.xunta.transportepublico.tpgal.viewmodel.splash;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.scottyab.rootbeer.RootBeer;

import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteAppVersion;
import gal.xunta.transportepublico.tpgal.model.entity.remote.EntityRemoteResponseWrapper;
import gal.xunta.transportepublico.tpgal.model.repository.local.RepositoryPreferences;
import gal.xunta.transportepublico.tpgal.model.repository.remote.RepositoryRemoteAppVersion;
import gal.xunta.transportepublico.tpgal.viewmodel.common.ViewModelSuper;

import java.security.MessageDigest;
import java.util.List;

public class ViewModelActivitySplash extends ViewModelSuper {
    /**
     * Expected Base64 text of a signing-certificate digest, stored as character bytes. It is
     * turned into a String before the comparison, so it is matched against the encoded text and
     * not against the raw digest bytes.
     */
    private static final byte[] expectedSignatureHash = new byte[] { (byte) 0x6c, (byte) 0x73, (byte) 0x37, (byte) 0x71, (byte) 0x30, (byte) 0x46, (byte) 0x50, (byte) 0x76, (byte) 0x51, (byte) 0x34, (byte) 0x54, (byte) 0x67, (byte) 0x64, (byte) 0x47, (byte) 0x51, (byte) 0x61, (byte) 0x44, (byte) 0x51, (byte) 0x70, (byte) 0x35, (byte) 0x63, (byte) 0x6a, (byte) 0x64, (byte) 0x57, (byte) 0x59, (byte) 0x35, (byte) 0x73, (byte) 0x3d, (byte) 0xa };

    /**
     * 2 * 1000 = 2000 ms: no result is posted sooner than this after the task object is created.
     */
    private static final long MINIMUM_DURATION_IN_MILLISECONDS = 2 * 1000;

    /**
     * Platform code passed to getAppVersions.
     */
    private static final int PLATFORM_ANDROID = 0;

    /**
     * The four Void fields carry no data: each is posted with null, so observers react to the
     * emission itself.
     */
    public final MutableLiveData<Void> resultLaunchInitialTaskSuccess = new MutableLiveData<>();
    public final MutableLiveData<Void> resultLaunchInitialTaskFailureBlockingAppVersion = new MutableLiveData<>();
    public final MutableLiveData<Void> resultLaunchInitialTaskFailureIntegrityNotGuaranteed = new MutableLiveData<>();
    public final MutableLiveData<Void> resultLaunchInitialTaskFailureDeviceIsRooted = new MutableLiveData<>();

    public ViewModelActivitySplash(Application application) {
        super(application);
    }

    /**
     * The checks run in a fixed order, so a rooted device is reported as rooted even when its
     * signature would also fail.
     */
    public void launchInitialTask() {
        async(new Runnable() {
            // This is set when the anonymous Runnable is constructed inside launchInitialTask, not
            // when run starts, so any wait before the background task begins counts toward the two
            // seconds.
            private final long startTimeInMilliseconds = System.currentTimeMillis();

            @Override
            public void run() {
                if (isDeviceRooted()) {
                    delayIfNecessary();

                    resultLaunchInitialTaskFailureDeviceIsRooted.postValue(null);
                } else if (!isIntegrityGuaranteed()) {
                    delayIfNecessary();

                    resultLaunchInitialTaskFailureIntegrityNotGuaranteed.postValue(null);
                } else {
                    try {
                        // When the server is unreachable the version check is skipped entirely and
                        // the run falls through to success.
                        if (isServerReachable()) {
                            EntityRemoteResponseWrapper<List<EntityRemoteAppVersion>> response = execute(RepositoryRemoteAppVersion.getImplementation().getAppVersions("18", PLATFORM_ANDROID, RepositoryPreferences.getLanguage().getId()));

                            // A single blocking entry is enough, and the return skips the success
                            // post. A null response or result list throws inside the try, so it
                            // also ends on the success path.
                            for (EntityRemoteAppVersion appVersion: response.getResults()) {
                                if (appVersion.getBlocking()) {
                                    delayIfNecessary();

                                    resultLaunchInitialTaskFailureBlockingAppVersion.postValue(null);

                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Logging here and continuing means a failed version request does not stop
                        // the app from starting.
                        Log.e("", "", e);
                    }

                    delayIfNecessary();

                    resultLaunchInitialTaskSuccess.postValue(null);
                }
            }

            // Sleeps for the rest of the minimum duration. For example, if the checks took 500 ms
            // it sleeps 1500 ms, and after 2500 ms it does not sleep. If the sleep is interrupted,
            // that is logged and the result is posted early.
            private void delayIfNecessary() {
                long elapsedMilliseconds = System.currentTimeMillis() - startTimeInMilliseconds;

                if (elapsedMilliseconds < MINIMUM_DURATION_IN_MILLISECONDS) {
                    try {
                        Thread.sleep(MINIMUM_DURATION_IN_MILLISECONDS - elapsedMilliseconds);
                    } catch (Exception e) {
                        Log.e("", "", e);
                    }
                }
            }
        });
    }

    /**
     * Returns false when the app is debuggable. Otherwise it hashes each signing certificate with
     * SHA-1 ("SHA"), Base64-encodes the digest and compares the text case-insensitively with the
     * expected value. Any match returns true.
     */
    private boolean isIntegrityGuaranteed() {
        try {
            Context context = getApplication().getBaseContext();

            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                Log.e("TPGAL", "Error: ApplicationInfo.FLAG_DEBUGGABLE is true");

                return false;
            }

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

            // If no signature matches, the loop ends and the method logs and returns false. A
            // missing package, digest algorithm or charset also lands in the catch and returns
            // false.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA");

                messageDigest.update(signature.toByteArray());

                if (Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT).equalsIgnoreCase(new String(expectedSignatureHash, "UTF8"))) {
                    return true;
                }
            }

            Log.e("TPGAL", "Error: Wrong signature");
        } catch (Exception e) {
            Log.e("TPGAL", "", e);
        }

        return false;
    }

    private boolean isDeviceRooted() {
        Context context = getApplication().getBaseContext();

        // The root decision is left entirely to the RootBeer library; this method only adds
        // logging.
        if (new RootBeer(context).isRooted()) {
            Log.e("TPGAL", "Error: Device is rooted");

            return true;
        } else {
            return false;
        }
    }
}
