package com.dalretra.formulamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.dalretra.formulamanager.stubs.GameServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Base of the app's tests: one game server stand-in for the run, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final GameServer SERVER;

    static {
        try {
            SERVER = GameServer.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("formulamanager.url", SERVER.url());
    }

    /** Gives the device a network: Wi-Fi when online, none otherwise. */
    static void network(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The activity the given one started last, as a class name. */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /** Runs what other threads posted to the main looper until cond holds. */
    static void idleMainUntil(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
