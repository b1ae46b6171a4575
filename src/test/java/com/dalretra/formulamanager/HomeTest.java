/*
 * Robolectric tests of the home screens, run against the shared SERVER through the AppTest
 * helpers. The first test registers a player and stores "sUser" and "sId" before the screen
 * starts. It then checks each label against what fetch returns from the matching endpoint, and
 * checks that each button starts the right screen. The other two tests check that a server that is
 * down leaves the progress bar hidden and the buttons inert. They also check that destroying
 * either home screen, after its load or while a request is still held, stops the countdown that
 * rewrites NextRace.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screen shows the season, category, grand prix, track, session and countdown, and leads on. */
public class HomeTest extends AppTest {

    /**
     * Every label read here is a Button, so the cast holds for each id the test passes.
     */
    private static String text(HomeLoadedActivity home, int id) {
        return ((Button) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheWeekAndItsButtonsLeadOn() throws Exception {
        // Registration must come first, because the id from iduser.php is what lets the expected
        // category be fetched with the same id_user the screen uses.
        fetch("register.php?Mail=gino%40example.com&UserName=gino&Password=pw");
        String id = fetch("iduser.php?UserName=gino");
        prefs().edit().putString("sUser", "gino").putString("sId", id).apply();

        HomeLoadedActivity home = start(HomeLoadedActivity.class);
        // The bar turning INVISIBLE marks the end of the load, so the labels are read only after
        // it.
        idleMainUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
        // The expected text mirrors how the screen joins it: Season has no space before the
        // fetched value, while Category has one.
        assertEquals("Season" + fetch("season.php"), text(home, R.id.Season));
        assertEquals("Category " + fetch("category.php?id_user=" + id), text(home, R.id.Category));
        assertEquals(fetch("gp.php"), text(home, R.id.GP));
        // A Drawable has no comparable value, so the background is checked by the resource it was
        // created from, which the test pairs with "Australia" in sRace1.
        assertEquals(R.drawable.albertpark,
                shadowOf(home.findViewById(R.id.GPImage).getBackground()).getCreatedFromResId());
        assertEquals("Free Practice", text(home, R.id.Session));
        assertEquals(fetch("track.php"), prefs().getString("sRace", null));
        assertEquals("Australia", prefs().getString("sRace1", null));
        // Running 20 ms of main-looper time lets the countdown write at least once; the label
        // itself is the failure message, so a wrong prefix shows in the report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(text(home, R.id.NextRace), text(home, R.id.NextRace).startsWith("Next Race in "));

        // Each click is checked at once with next(home), so every click stays paired with the
        // short class name of the screen it must start.
        home.findViewById(R.id.Season).performClick();
        assertEquals(".SeasonActivity", next(home));
        home.findViewById(R.id.Category).performClick();
        assertEquals(".RankingsActivity", next(home));
        home.findViewById(R.id.GP).performClick();
        assertEquals(".TrackActivity", next(home));
        home.findViewById(R.id.Session).performClick();
        assertEquals(".FreePracticeActivity", next(home));
    }

    @Test
    public void homeWithTheServerDownEndsItsLoadAndItsButtonsDoNothing() throws Exception {
        SERVER.setDown(true);
        // Both the loaded and the plain home screen get the same checks in turn.
        for (Class<? extends Activity> cls : List.of(HomeLoadedActivity.class, HomeActivity.class)) {
            Activity home = start(cls);
            assertNoCrash();
            assertEquals(View.INVISIBLE, home.findViewById(R.id.simpleProgressBar).getVisibility());
            home.findViewById(R.id.Session).performClick();
            home.findViewById(R.id.NextRace).performClick();
            // With nothing loaded, neither Session nor NextRace may start a screen, so next
            // returns null.
            assertNull(next(home));
        }
    }

    @Test
    public void homeClosedStopsItsCountdown() throws Exception {
        for (Class<? extends Activity> cls : List.of(HomeLoadedActivity.class, HomeActivity.class)) {
            // setup() drives create, start and resume, so the countdown is already running before
            // the controller takes the screen to destroy.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
            Activity home = controller.get();
            idleMainUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
            controller.pause().stop().destroy();
            assertCountdownStill(home);

            ActivityController<? extends Activity> left;
            synchronized (SERVER) {   // the stand-in answers only once the screen is left
                // The screen is destroyed before its request is answered; the wait after the block
                // covers the late answer, which must not start the countdown again.
                left = Robolectric.buildActivity(cls).setup().pause().stop().destroy();
            }
            Activity early = left.get();
            idleMainUntil(() -> early.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
            assertCountdownStill(early);
        }
    }

    /** Over two seconds, the closed screen's countdown writes nothing more. */
    private static void assertCountdownStill(Activity home) {
        // Clearing the text makes any later tick visible: if the countdown still ran during the
        // two idle seconds, the button would hold non-empty text.
        Button nextRace = home.findViewById(R.id.NextRace);
        nextRace.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", nextRace.getText().toString());
    }
}
