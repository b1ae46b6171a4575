/*
 * StartApp: starts the app under Robolectric, which stands in for Android.
 * Starts the game server stand-in (GameServer) on 127.0.0.1, points the app at it, gives the device a Wi-Fi
 * network, launches the launcher activity that the manifest names, follows the screen it routes to, and prints
 * that screen: the activity's name and its visible texts.
 *
 *   mvn -q test-compile exec:java@start
 */
package com.dalretra.formulamanager.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public class StartApp {

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        GameServer server = GameServer.start(Integer.getInteger("formulamanager.port", 0));
        System.setProperty("formulamanager.url", server.url());
        System.out.println("game server stand-in: " + server.url());
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher only routes: show each screen it leads to, up to the first that stays.
            for (int hop = 0; intent != null && hop < 5; hop++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                for (int i = 0; i < 50; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
                System.out.println("=== " + activity.getClass().getSimpleName()
                        + " (title: " + activity.getTitle() + ")");
                print(activity.getWindow().getDecorView());
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof EditText) {
                EditText edit = (EditText) view;
                System.out.println("  [edit] '" + edit.getText() + "' hint '" + edit.getHint() + "'");
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String kind = view.isClickable() ? "button" : "text";
                System.out.println("  [" + kind + "] " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
            }
        }
    }
}
