/*
 * Replays a finished race and the visitors' demo on Robolectric against the shared GameServer, and
 * checks that each replayed screen shows the same rows the live screens showed. Each test moves
 * the server through its sessions with setSession (Libere, Griglia, Gara, Podio) and setLap, logs
 * players in with player(), opens screens with start or follow, and waits with idleMainUntil until
 * background loading has filled getData() or an adapter. Screens opened through follow or demoLap
 * are kept in screens so the @After step can pause them. SERVER is static and shared by every test
 * class in the run, so each test leaves it back in Libere.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** A finished race replayed screen by screen, and the visitors' demo of the last finished race. */
public class ReplayTest extends AppTest {

    /**
     * Holds the controllers this test opened through follow, through demoLap, or by hand at lap
     * 58. Screens opened with start are not listed here, so backToPractice never pauses them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The tests run on weekends of their own: the current one ends (Podio) and the next one opens. */
    @BeforeClass
    public static void nextWeekend() {
        // SERVER is started once for the whole run, so Podio first ends whatever weekend another
        // test class left open, and only then does Libere open a new one.
        SERVER.setSession("Podio");
        SERVER.setSession("Libere");
    }

    /** The lap screens' timers stop (they pause), and the next weekend opens. */
    @After
    public void backToPractice() {
        screens.forEach(ActivityController::pause);
        // Whatever session a test stopped in, such as Gara or Podio, the next test starts from
        // practice.
        SERVER.setSession("Libere");
    }

    /** The given users qualify (the first on Option tyres, the second on Prime) and the race runs up to lap 2. */
    private static void raceLive(String first, String second) throws Exception {
        // Both qualifying requests go in before the session steps to Griglia and then to Gara.
        // setLap(2) then moves the race to lap 2, so a screen asked for Lap 2 has rows to load.
        fetch("qualify1.php?id_user=" + first + "&Gomme=M");
        fetch("qualify1.php?id_user=" + second + "&Gomme=D");
        SERVER.setSession("Griglia");
        SERVER.setSession("Gara");
        SERVER.setLap(2);
    }

    /** Driver and time of each row a screen shows. */
    private static List<String> rows(List<?> data) {
        // Each row becomes the driver, a space, then its time, so driver remo with time t reads
        // "remo t". Only the two item types shown are handled; any other element fails its cast.
        // Order is kept, so two lists match only row for row.
        return data.stream().map(r -> r instanceof ItemsViewModelFPQ
                ? ((ItemsViewModelFPQ) r).getTextDr() + " " + ((ItemsViewModelFPQ) r).getTextT()
                : ((ItemsViewModel) r).getTextDr() + " " + ((ItemsViewModel) r).getTextT()).collect(Collectors.toList());
    }

    /** Driver and time of each row the live race answered. */
    private static List<String> rows(String request, String array, String time) throws Exception {
        // The array and time keys differ per request, as the callers pass them: Times with Time
        // for the grid, PrimaCurva with Time for the first corner, and Gara with LapTime for a
        // lap. Rows keep the server's order and use the same driver-space-time form as the list
        // version.
        JSONArray a = new JSONObject(fetch(request)).getJSONArray(array);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            rows.add(a.getJSONObject(i).getString("Driver") + " " + a.getJSONObject(i).getString(time));
        }
        return rows;
    }

    /** Taps the button and opens the screen it starts. */
    private <T extends Activity> T follow(Activity from, Class<T> cls, String button) {
        // The click starts the next screen through its android:onClick handler.
        // getNextStartedActivity then takes that intent off the queue, so a later next() on the
        // same screen no longer sees it.
        click(from, button);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup runs the screen up to resumed. Keeping its controller lets backToPractice pause it
        // after the test.
        ActivityController<T> next = Robolectric.buildActivity(cls, intent).setup();
        screens.add(next);
        return next.get();
    }

    @Test
    public void aFinishedRaceReplaysAsItRanLive() throws Exception {
        // player gives back each id, so ruth and remo are the two who qualify and race.
        raceLive(player("ruth"), player("remo"));
        GridActivity grid = start(GridActivity.class);
        FirstCurveViewActivity corner = start(FirstCurveViewActivity.class);
        RaceViewActivity lap2 = start(RaceViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), RaceViewActivity.class).putExtra("Lap", 2));
        // The live screens must finish loading before Podio ends the race, because the replays
        // below are compared with what they showed.
        idleMainUntil(() -> !grid.getData().isEmpty() && !corner.getData().isEmpty() && !lap2.getData().isEmpty());
        // Podio ends this race and Libere opens the next weekend, which turns the race into a past
        // one for PastRacesActivity.
        SERVER.setSession("Podio");
        SERVER.setSession("Libere");

        PastRacesActivity past = follow(start(RacesActivity.class), PastRacesActivity.class, "Past");
        // The spinner gets its adapter only once the list of past races has come back; until then,
        // Go has no race to open.
        idleMainUntil(() -> ((Spinner) past.findViewById(R.id.spinnerRaces)).getAdapter() != null);
        GridReViewActivity gridReview = follow(past, GridReViewActivity.class, "Go");
        idleMainUntil(() -> !gridReview.getData().isEmpty());
        assertEquals(rows(grid.getData()), rows(gridReview.getData()));
        // remo qualified second, so remo must have a row in the replayed grid that does not end in
        // NQ.
        assertTrue(rows(gridReview.getData()).stream().anyMatch(r -> r.startsWith("remo ") && !r.endsWith("NQ")));
        FirstCurveReViewActivity cornerReview = follow(gridReview, FirstCurveReViewActivity.class, "Start");
        idleMainUntil(() -> !cornerReview.getData().isEmpty());
        assertEquals(rows(corner.getData()), rows(cornerReview.getData()));
        // Next from the first corner opens lap 1, and Next from lap 1 opens lap 2.
        RaceReViewActivity lap2Review = follow(follow(cornerReview, RaceReViewActivity.class, "Next"), RaceReViewActivity.class, "Next");
        idleMainUntil(() -> !lap2Review.getData().isEmpty());
        assertEquals(rows(lap2.getData()), rows(lap2Review.getData()));
        // Prev walks back the same way: lap 2 to lap 1, then to the first corner, then to the
        // grid. Each screen reached again must load the same rows as the live one.
        RaceReViewActivity lap1Review = follow(lap2Review, RaceReViewActivity.class, "Prev");
        FirstCurveReViewActivity cornerAgain = follow(lap1Review, FirstCurveReViewActivity.class, "Prev");
        idleMainUntil(() -> !cornerAgain.getData().isEmpty());
        assertEquals(rows(corner.getData()), rows(cornerAgain.getData()));
        GridReViewActivity gridAgain = follow(cornerAgain, GridReViewActivity.class, "Prev");
        idleMainUntil(() -> !gridAgain.getData().isEmpty());
        assertEquals(rows(grid.getData()), rows(gridAgain.getData()));
    }

    @Test
    public void aVisitorWatchesTheDemoOfTheLastRace() throws Exception {
        // vera and vito make sure the server has at least two users, because raceLive below is
        // given the ids 1 and 2 directly rather than theirs.
        player("vera");
        player("vito");
        raceLive("1", "2");   // the first two users race in 5a, the demo's category
        // These three answers are read while the race is still live, before Podio. The demo
        // screens must show the same rows afterwards.
        List<String> grid = rows("classificaliberequalifichejs.php?Sessione=Q&Categoria=5a", "Times", "Time");
        List<String> corner = rows("primacurvaJS.php?id_user=0&Categoria=5a", "PrimaCurva", "Time");
        List<String> lap1 = rows("gara.php?Lap=1", "Gara", "LapTime");
        SERVER.setSession("Podio");
        // Clearing MyPref drops sUser and sId, so the app starts as a visitor who has not logged
        // in.
        prefs().edit().clear().commit();

        AccountAppActivity login = start(AccountAppActivity.class);
        login.onOptionsItemSelected(new RoboMenuItem(R.id.Demo));
        // start checks that the login screen's Demo menu item opened DemoActivity before it builds
        // that screen.
        DemoActivity table = start(DemoActivity.class, shadowOf(login).getNextStartedActivity());
        idleMainUntil(() -> ((ListView) table.findViewById(R.id.list)).getAdapter() != null);
        // Cutting at the last space keeps a driver's name whole even if it contains spaces; for
        // example, "vera t" gives "vera".
        List<String> drivers = grid.stream().map(r -> r.substring(0, r.lastIndexOf(' '))).collect(Collectors.toList());
        assertEquals(drivers, table.rowItemsFP.stream().map(RowItemFP::getSriDriver).collect(Collectors.toList()));
        FirstCurveReViewActivity cornerReview = follow(table, FirstCurveReViewActivity.class, "Next");
        idleMainUntil(() -> !cornerReview.getData().isEmpty());
        assertEquals(corner, rows(cornerReview.getData()));
        // From the table, the Account menu item opens AccountActivity, and that screen's Demo menu
        // item opens the demo's grid.
        table.onOptionsItemSelected(new RoboMenuItem(R.id.Account));
        AccountActivity settings = start(AccountActivity.class, shadowOf(table).getNextStartedActivity());
        settings.onOptionsItemSelected(new RoboMenuItem(R.id.Demo));
        GridViewDemoActivity demoGrid = start(GridViewDemoActivity.class, shadowOf(settings).getNextStartedActivity());
        idleMainUntil(() -> !demoGrid.getData().isEmpty());
        assertEquals(grid, rows(demoGrid.getData()));
        FirstCurveReViewDemoActivity demoCorner = follow(demoGrid, FirstCurveReViewDemoActivity.class, "Start");
        idleMainUntil(() -> !demoCorner.getData().isEmpty());
        assertEquals(corner, rows(demoCorner.getData()));
        RaceReViewDemoActivity demoLap1 = follow(demoCorner, RaceReViewDemoActivity.class, "Next");
        idleMainUntil(() -> !demoLap1.getData().isEmpty());
        assertEquals(lap1, rows(demoLap1.getData()));

        // DemoExtActivity lists only the first two drivers of the grid, in grid order. subList(0,
        // 2) needs at least two rows in grid.
        DemoExtActivity ext = start(DemoExtActivity.class);
        idleMainUntil(() -> ((ListView) ext.findViewById(R.id.list)).getAdapter() != null);
        assertEquals(drivers.subList(0, 2), ext.rowItems.stream().map(RowItem::getDriver).collect(Collectors.toList()));
    }

    @Test
    public void theReplayBearsAServerDown() throws Exception {
        // player runs before the server goes down, because it sends requests of its own.
        player("pete");
        SERVER.setDown(true);
        GridReViewActivity grid = start(GridReViewActivity.class);
        // Each assertNoCrash idles the main looper for 1.5 s, long enough for the failed requests
        // to end, and fails on any uncaught exception they caused.
        assertNoCrash();
        assertRaceMenusOpenNothing(grid);
        FirstCurveReViewActivity corner = follow(grid, FirstCurveReViewActivity.class, "Start");
        assertNoCrash();
        // Every dialog shown so far must have closed, even though all the requests failed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        RaceReViewActivity lap1 = follow(corner, RaceReViewActivity.class, "Next");
        assertNoCrash();
        // On the lap screen only the absence of a crash is checked. assertRaceMenusOpenNothing
        // would also fail if a menu item opened a screen.
        lap1.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
        lap1.onOptionsItemSelected(new RoboMenuItem(R.id.Strategy));
        assertNoCrash();
    }

    @Test
    public void theReplayStopsAtTheLastLap() throws Exception {
        raceLive(player("ruth"), player("remo"));
        SERVER.setSession("Podio");
        // This screen is built directly rather than through follow, at lap 58, which this test
        // treats as the last lap, after Podio has ended the race. It is added to screens so its
        // timer is paused afterwards.
        ActivityController<RaceReViewActivity> last = Robolectric.buildActivity(RaceReViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaceReViewActivity.class).putExtra("Lap", 58)).setup();
        screens.add(last);
        idleMainUntil(() -> !last.get().getData().isEmpty());
        for (int i = 0; i < 8; i++) assertNoCrash();   // 12 s: the timer's next lap falls due after 10 s
        // Every intent the timer started is drained here. A lap of 59 or more fails; an intent
        // with no Lap extra reads 0 and passes.
        for (Intent opened; (opened = shadowOf(last.get()).getNextStartedActivity()) != null; ) {
            assertTrue(opened.getIntExtra("Lap", 0) <= 58);
        }
    }

    /** Opens the demo's lap screen at the given lap. */
    private ActivityController<RaceReViewDemoActivity> demoLap(int lap) {
        ActivityController<RaceReViewDemoActivity> c = Robolectric.buildActivity(RaceReViewDemoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RaceReViewDemoActivity.class).putExtra("Lap", lap)).setup();
        // Runs what setup posted to the main looper, so the spinner's late report has already
        // happened before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        while (next(c.get()) != null) { }   // the spinner's late report of the lap it shows
        screens.add(c);
        return c;
    }

    @Test
    public void theDemoLapsMoveOnOnlyAsAsked() throws Exception {
        // Next and Prev each start a lap counted from lap 5. Their intents are only read, never
        // opened, so lap5 stays the screen under test.
        ActivityController<RaceReViewDemoActivity> lap5 = demoLap(5);
        click(lap5.get(), "Next");
        assertEquals(6, shadowOf(lap5.get()).getNextStartedActivity().getIntExtra("Lap", 0));
        click(lap5.get(), "Prev");   // still lap 5 after Next: Prev opens lap 4
        assertEquals(4, shadowOf(lap5.get()).getNextStartedActivity().getIntExtra("Lap", 0));
        idleMainUntil(lap5.get()::getBFirstReload);   // the timer's first tick has passed
        // Pausing must stop the timer without causing a crash.
        lap5.pause();
        assertNoCrash();
        while (next(lap5.get()) != null) { }   // a lap the timer opened meanwhile
        lap5.resume();
        assertNoCrash();
        assertNull(next(lap5.get()));   // a resumed lap stays
        lap5.pause();

        // Lap 58 is opened fresh so that its own timer, not lap 5's, is the one being watched.
        RaceReViewDemoActivity last = demoLap(58).get();
        Thread.sleep(10500);   // its timer ticks again ten seconds after it opened
        assertNoCrash();
        assertNull(next(last));   // the timer stops at the last lap
    }

    @Test
    public void theDemoScreensCloseTheirDialogAndStayUpWhenTheServerIsDown() throws Exception {
        // The server is down before any screen opens, so every first request fails.
        SERVER.setDown(true);
        start(GridViewDemoActivity.class);
        // The most recently shown dialog must stop showing after the failed request; otherwise
        // idleMainUntil fails with a timeout after 10 s.
        idleMainUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        start(FirstCurveReViewDemoActivity.class);
        idleMainUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        demoLap(1);
        idleMainUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        DemoExtActivity ext = start(DemoExtActivity.class);
        idleMainUntil(() -> ((ListView) ext.findViewById(R.id.list)).getAdapter() != null);
        // Even with the server down, DemoExtActivity still sets an adapter, and rowItems is left
        // with no rows.
        assertEquals(0, ext.rowItems.size());
    }
}
