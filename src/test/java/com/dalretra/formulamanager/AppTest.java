package com.dalretra.formulamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalretra.formulamanager.stubs.GameServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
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

    /** What went uncaught on the app's own threads during a test: on a device, each one ends the app. */
    static final List<Throwable> CRASHES = new CopyOnWriteArrayList<>();

    @Before
    public void catchCrashes() {
        CRASHES.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> CRASHES.add(e));
    }

    @After
    public void serverUp() {
        SERVER.setDown(false);
        SERVER.setGarbled(false);
    }

    /** Idles the main looper for a while (the app's requests end meanwhile), then fails on any crash. */
    static void assertNoCrash() throws InterruptedException {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!CRASHES.isEmpty()) throw new AssertionError("the app crashed", CRASHES.get(0));
    }

    /** The Race and Strategy menu items of a screen that could not load: they crash nothing and open nothing. */
    static void assertRaceMenusOpenNothing(Activity screen) throws InterruptedException {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Strategy));
        assertNoCrash();
        if (next(screen) != null) throw new AssertionError(screen + " opened " + next(screen));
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

    /** Opens the screen that the intent names, as Android does (a test names the screen it expects). */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("opened " + intent.getComponent().getClassName() + ", not " + cls.getName());
        }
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

    /** Taps the button that shows the given word and has a handler (its android:onClick runs). */
    static void click(Activity activity, String text) {
        View button = find(activity.getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no button " + text + " in " + activity);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof Button && view.hasOnClickListeners() && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen the given one opens once the server has answered: its intent. */
    static Intent awaitNext(Activity activity) throws InterruptedException {
        idleMainUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Logs the given player in (as LoginAppActivity and home store it) and gives the player's id. */
    static String player(String name) throws Exception {
        fetch("register.php?Mail=" + name + "%40example.com&UserName=" + name + "&Password=pw");
        String id = fetch("iduser.php?UserName=" + name);
        prefs().edit().putString("sUser", name).putString("sId", id)
                .putString("sCategoria", fetch("category.php?id_user=" + id))
                .putString("sRace", fetch("track.php")).commit();
        return id;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /** A request to the stand-in, as the app sends it. */
    static String fetch(String request) throws IOException {
        try (InputStream in = new URL(SERVER.url() + request).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
