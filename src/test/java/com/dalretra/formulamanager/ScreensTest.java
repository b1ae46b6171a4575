/*
 * Builds every activity the manifest declares with Robolectric and gathers into one list each
 * layout that fails to inflate, each missing resource and each android:onClick whose method the
 * activity lacks, so a single failure reports them all. Every screen gets the same extras. Its
 * background tasks must finish before the next screen is built. Its options menu is then inflated
 * into a PopupMenu's menu, and its view tree is walked for declared click handlers.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Every activity in the manifest inflates its layout and menu, and each onClick in it has its handler. */
public class ScreensTest extends AppTest {

    @Test
    public void everyActivityInflatesWithItsHandlers() throws Exception {
        network(true);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.dalretra.formulamanager",
                PackageManager.GET_ACTIVITIES).activities;
        // The count is fixed, so adding or removing an activity in the manifest fails here until
        // this number is changed too.
        assertTrue(activities.length == 57);
        List<String> missing = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // asSubclass throws if a declared name is not an Activity, which ends the test at
            // once.
            Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
            // One set of extras covers every screen that reads sMessage, sUser, sPw, sId, sMail or
            // Lap; a screen that reads none of them simply ignores them.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                    .putExtra("sMessage", "").putExtra("sUser", "nobody").putExtra("sPw", "x")
                    .putExtra("sId", "1").putExtra("sMail", "nobody@example.com").putExtra("Lap", 1);
            // Screens whose server data come in later work may fail on the stand-in's empty answers (even
            // while another screen starts): only a failure to inflate or to find a handler counts here.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            try {
                controller.setup();
            } catch (RuntimeException e) {
                // The whole cause chain is walked because an inflate error can sit beneath
                // wrapping exceptions. A RuntimeException with neither type anywhere in its chain
                // is dropped.
                for (Throwable t = e; t != null; t = t.getCause()) {
                    if (t instanceof InflateException || t instanceof Resources.NotFoundException) {
                        missing.add(info.name + ": " + t);
                    }
                }
            }
            // Let its background tasks end: they share AsyncTask's one serial queue with the next screens.
            idleMainUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            // get returns the activity even when setup threw partway, so its layout and handlers
            // are still checked.
            Activity activity = controller.get();
            View content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            // The menu is inflated outside the try block, so a menu that fails to inflate fails
            // the test outright instead of being added to missing.
            activity.onCreateOptionsMenu(new PopupMenu(activity, content).getMenu());
            collectMissingHandlers(activity, content, missing);
        }
        assertTrue(missing.toString(), missing.isEmpty());
    }

    private static void collectMissingHandlers(Activity activity, View view, List<String> missing) throws Exception {
        // mListenerInfo is a private field of View that stays null until a listener is set, so
        // views without any listener are skipped.
        Field listenerInfo = View.class.getDeclaredField("mListenerInfo");
        listenerInfo.setAccessible(true);
        Object info = listenerInfo.get(view);
        if (info != null) {
            Field onClick = info.getClass().getDeclaredField("mOnClickListener");
            onClick.setAccessible(true);
            Object listener = onClick.get(info);
            // Only listeners declared with android:onClick are checked. Listeners set in code have
            // other classes and are left alone.
            if (listener != null && listener.getClass().getName().endsWith("DeclaredOnClickListener")) {
                Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                try {
                    // getMethod finds only public methods, inherited ones included, that take a
                    // single View. A handler inherited from a superclass such as SettingsActivity
                    // therefore counts, but a non-public one does not.
                    activity.getClass().getMethod((String) name.get(listener), View.class);
                } catch (NoSuchMethodException e) {
                    missing.add(activity.getClass().getSimpleName() + "." + name.get(listener));
                }
            }
        }
        // Children are checked depth-first, down the whole tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectMissingHandlers(activity, group.getChildAt(i), missing);
            }
        }
    }
}
