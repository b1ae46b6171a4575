/*
 * Tests of the grid, the first corner, the strategy and the race screens. Each test opens a fresh
 * weekend with SERVER.setSession and qualifies players through qualify1.php with chosen setups. It
 * then moves the session, and for the race the lap, forward and checks the screens against the
 * server's answers. Screens are chained through the intents they start, and lists are laid out by
 * hand so holders exist. Spinner choices are passed straight to their listeners. The server-down
 * tests check that nothing crashes, that menus and buttons open nothing, and that dialogs close.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Grid, first corner, strategy and the live race, with the stand-in's session moved on as the server does. */
public class RaceTest extends AppTest {

    /** Each test runs its own race weekend: the last one ends (Podio) and the next one opens. */
    @Before
    public void nextWeekend() {
        // The order matters: Libere after Podio leaves each test starting in practice.
        SERVER.setSession("Podio");
        SERVER.setSession("Libere");
    }

    @After
    public void backToPractice() {
        // Whatever later session a test reached, it ends back in Libere.
        SERVER.setSession("Libere");
    }

    /** A player who has run the qualifying try with the given wing setting and tyres, logged in. */
    private static String qualified(String name, int wings, String tyres) throws Exception {
        // The one wings value fills both AleAnt and AlePos, and the fuel is fixed at 3.
        String id = player(name);
        fetch("qualify1.php?id_user=" + id + "&AleAnt=" + wings + "&AlePos=" + wings + "&Gomme=" + tyres + "&Benzina=3");
        return id;
    }

    private static List<String> drivers(List<? extends Object> rows) {
        // Rows of either type map to their driver name; any other element type fails the cast.
        return rows.stream().map(r -> r instanceof ItemsViewModelFPQ ? ((ItemsViewModelFPQ) r).getTextDr()
                : ((ItemsViewModel) r).getTextDr()).collect(Collectors.toList());
    }

    @Test
    public void theGridFollowsQualifying() throws Exception {
        // Both run on M tyres; with wings 100 against 50, gwen must be placed ahead, so the grid
        // order follows the qualifying results.
        qualified("gil", 100, "M");
        qualified("gwen", 50, "M");
        SERVER.setSession("Griglia");
        GridActivity grid = start(GridActivity.class);
        idleMainUntil(() -> !grid.getData().isEmpty());
        List<String> order = drivers(grid.getData());
        assertTrue(order.indexOf("gwen") < order.indexOf("gil"));
    }

    @Test
    public void theFirstCornerShowsAndItsRaceItemGoesOn() throws Exception {
        qualified("fay", 50, "M");
        SERVER.setSession("Gara");
        FirstCurveViewActivity corner = start(FirstCurveViewActivity.class);
        idleMainUntil(() -> drivers(corner.getData()).contains("fay"));
        // Race is chosen from the menu again on each poll until it starts a screen; peek leaves
        // that intent queued for the next(corner) check.
        idleMainUntil(() -> {
            corner.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
            return shadowOf(corner).peekNextStartedActivity() != null;
        });
        assertEquals(".RaceViewActivity", next(corner));
        // Next starts RaceViewActivity for lap 1, carried as the int extra "Lap".
        click(corner, "Next");
        Intent lap1 = shadowOf(corner).getNextStartedActivity();
        assertEquals(".RaceViewActivity", lap1.getComponent().getShortClassName());
        assertEquals(1, lap1.getIntExtra("Lap", 0));
    }

    @Test
    public void aStrategyWithNoPitStopIsRefused() throws Exception {
        // A fresh player's strategy has no pit stop set, so Check shows the toast and reveals
        // tvStrategyFailed.
        player("nopit");
        StrategyActivity strategy = start(StrategyActivity.class);
        idleMainUntil(() -> ((RecyclerView) strategy.findViewById(R.id.recyclerviewStrategy)).getAdapter() != null);
        click(strategy, "Check");
        assertEquals("You have to do 1 Pit-Stop almost", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, strategy.findViewById(R.id.tvStrategyFailed).getVisibility());
    }

    @Test
    public void theRaceFollowsTheSavedStrategyLapByLap() throws Exception {
        // gara.php names no category: the live race it shows is that of 5a, where user 1 races
        player("sam");
        // commit writes synchronously, so the id and category are stored before the screens read
        // them.
        prefs().edit().putString("sId", "1").putString("sCategoria", "5a").commit();
        fetch("qualify1.php?id_user=1&Gomme=M&Benzina=3");
        // sam's driver name is taken from anagrafica.php's first Pilota1, the name the race rows
        // list.
        String sam = new JSONObject(fetch("anagrafica.php")).getJSONArray("Anagrafica").getJSONObject(0).getString("Pilota1");
        StrategyActivity strategy = start(StrategyActivity.class);
        firstPitOnLap10WithHardTyres(strategy);
        click(strategy, "Check");
        // A passed Check restarts the strategy screen, and pit11.php must then hold pit 1 on lap
        // 10 with tyres D.
        assertEquals(".StrategyActivity", awaitNext(strategy).getComponent().getShortClassName());
        String saved = fetch("pit11.php?id_user=" + prefs().getString("sId", ""));
        assertTrue(saved, saved.contains("\"Pit1\":\"10\",\"Gomme1\":\"D\""));

        SERVER.setSession("Gara");
        // At lap 11 the race opens on "Lap 11". With the pit on lap 10, lap 11 must show Prime,
        // lap 10 BOX and lap 9 Option, so the saved stop appears lap by lap.
        SERVER.setLap(11);
        RaceViewActivity lap11 = start(RaceViewActivity.class);   // as home's Session button opens it
        idleMainUntil(() -> drivers(lap11.getData()).contains(sam));
        assertEquals("Lap 11", ((Spinner) lap11.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Prime", row(lap11, sam).getTextG());
        click(lap11, "Prev");
        RaceViewActivity lap10 = start(RaceViewActivity.class, shadowOf(lap11).getNextStartedActivity());
        idleMainUntil(() -> drivers(lap10.getData()).contains(sam));
        assertEquals("BOX", row(lap10, sam).getTextBD());
        click(lap10, "Prev");
        RaceViewActivity lap9 = start(RaceViewActivity.class, shadowOf(lap10).getNextStartedActivity());
        idleMainUntil(() -> drivers(lap9.getData()).contains(sam));
        assertEquals("Option", row(lap9, sam).getTextG());
        // Prev from lap 1 leads to the first-corner replay instead of a lap 0.
        RaceViewActivity lap1 = start(RaceViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), RaceViewActivity.class).putExtra("Lap", 1));
        click(lap1, "Prev");
        FirstCurveReViewActivity corner = start(FirstCurveReViewActivity.class, shadowOf(lap1).getNextStartedActivity());
        idleMainUntil(() -> !corner.getData().isEmpty());
        // The replay must list the drivers in the order of the PrimaCurva array for user 1 in 5a.
        JSONArray live = new JSONObject(fetch("primacurvaJS.php?id_user=1&Categoria=5a")).getJSONArray("PrimaCurva");
        assertEquals(IntStream.range(0, live.length()).mapToObj(i -> live.optJSONObject(i).optString("Driver")).collect(Collectors.toList()),
                drivers(corner.getData()));
    }

    /** Sets the first pit stop of the loaded strategy to lap 10 and tyres D, as the user does; gives its card. */
    private static CustomAdapterStrategy.ViewHolder firstPitOnLap10WithHardTyres(StrategyActivity strategy) throws InterruptedException {
        RecyclerView pits = strategy.findViewById(R.id.recyclerviewStrategy);
        idleMainUntil(() -> pits.getAdapter() != null);
        // 3000 px of height lets the first card bind so its holder can be read.
        pits.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        pits.layout(0, 0, 1000, 3000);
        CustomAdapterStrategy.ViewHolder first = (CustomAdapterStrategy.ViewHolder) pits.findViewHolderForAdapterPosition(0);
        // Progress 10 sets the pit lap to 10.
        first.getSbVal().setProgress(10);
        Spinner tyres = first.getSpTyresVal();
        AdapterView.OnItemSelectedListener chosen = tyres.getOnItemSelectedListener();
        tyres.setOnItemSelectedListener(null);  // unlaid out, the spinner would report no view
        tyres.setSelection(2);
        // The detached listener is called by hand with position and id 2, the tyre choice saved as
        // D, with the spinner passed as the view.
        chosen.onItemSelected(tyres, tyres, 2, 2);
        return first;
    }

    private static ItemsViewModel row(RaceViewActivity race, String driver) {
        // indexOf gives -1 for a missing driver, so get throws; callers wait until the driver is
        // listed.
        return race.getData().get(drivers(race.getData()).indexOf(driver));
    }

    @Test
    public void theGridBearsAServerDown() throws Exception {
        player("pete");
        SERVER.setDown(true);
        GridActivity grid = start(GridActivity.class);
        assertNoCrash();
        // With no data, the race menus of the grid must start nothing.
        assertRaceMenusOpenNothing(grid);
    }

    @Test
    public void theFirstCornerBearsAServerDown() throws Exception {
        player("pete");
        SERVER.setDown(true);
        FirstCurveViewActivity corner = start(FirstCurveViewActivity.class);
        assertNoCrash();
        // With the corner data never loaded, the Race menu item starts nothing.
        corner.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
        assertNull(next(corner));
    }

    @Test
    public void aLapThatFailsToLoadLeavesTheScreenFree() throws Exception {
        player("pete");
        SERVER.setSession("Gara");
        SERVER.setLap(2);
        SERVER.setDown(true);
        // Opened without a Lap extra while down, the screen fails to read the lap reached, which
        // is set to 2.
        start(RaceViewActivity.class);   // as home's Session button opens it: the lap reached can't be read
        assertNoCrash();
        SERVER.setDown(false);
        RaceViewActivity lap1 = start(RaceViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), RaceViewActivity.class).putExtra("Lap", 1));
        idleMainUntil(() -> !lap1.getData().isEmpty());
        // Lap 1 has loaded with the server up; the cut before Next makes the lap 2 screen fail its
        // load, after which no shown dialog may stay open.
        SERVER.setDown(true);
        click(lap1, "Next");
        start(RaceViewActivity.class, shadowOf(lap1).getNextStartedActivity());
        assertNoCrash();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }

    @Test
    public void thePitsScreenSurvivesAFailingServer() throws Exception {
        player("pete");
        StrategyActivity strategy = start(StrategyActivity.class);
        idleMainUntil(() -> ((RecyclerView) strategy.findViewById(R.id.recyclerviewStrategy)).getAdapter() != null);
        SERVER.setDown(true);
        click(strategy, "Pits");
        // Pits opens ReAActivity with the server already down; both its start and Save must fail
        // quietly, hide the progress bar and toast the network failure.
        ReAActivity pits = start(ReAActivity.class, shadowOf(strategy).getNextStartedActivity());
        assertNoCrash();
        click(pits, "Save");
        assertNoCrash();
        assertEquals(View.INVISIBLE, pits.findViewById(R.id.simpleProgressBar).getVisibility());
        assertEquals("Network Connection Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStrategyKeepsEachRowsChoiceAndLivesOffline() throws Exception {
        player("pete");
        SERVER.setDown(true);
        StrategyActivity offline = start(StrategyActivity.class);
        assertNoCrash();
        // The strategy loaded offline must not open the race from its menu.
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
        assertNull(next(offline));
        SERVER.setDown(false);
        StrategyActivity strategy = start(StrategyActivity.class);
        RecyclerView pits = strategy.findViewById(R.id.recyclerviewStrategy);
        CustomAdapterStrategy.ViewHolder card = firstPitOnLap10WithHardTyres(strategy);
        Spinner tyres = card.getSpTyresVal();
        // Rebinding the card for its own row must restore tyre position 2.
        pits.getAdapter().bindViewHolder(card, 0);   // the card shown again, as after a scroll
        assertEquals(2, tyres.getSelectedItemPosition());
        // Reusing the holder for row 1 must leave row 0's stored lap at "10".
        pits.getAdapter().bindViewHolder(card, 1);   // the card reused for the next row
        assertEquals("10", strategy.getSStrategy()[0]);
    }

    @Test
    public void theLiveStrategyKeepsItsRowsAndSavesOnlyInTheLapChecked() throws Exception {
        String id = player("sam");
        SERVER.setSession("Gara");
        SERVER.setDown(true);
        StrategyLiveActivity offline = start(StrategyLiveActivity.class);
        assertNoCrash();
        offline.onOptionsItemSelected(new RoboMenuItem(R.id.Race));
        assertNull(next(offline));
        SERVER.setDown(false);
        // The strategy is set on the server with pits on laps 3 and 20 and the other pits at 0,
        // before the lap is set to 5.
        fetch("setstrategy.php?id_user=" + id + "&Gomme=D&Pit1=3&Gomme1=M&Pit2=20&Gomme2=D&Pit3=0&Pit4=0&Pit5=0");
        SERVER.setLap(5);
        StrategyLiveActivity live = start(StrategyLiveActivity.class);
        RecyclerView pits = live.findViewById(R.id.recyclerviewStrategy);
        idleMainUntil(() -> pits.getAdapter() != null);
        pits.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        pits.layout(0, 0, 1000, 3000);
        CustomAdapterStrategyLive.ViewHolder card = (CustomAdapterStrategyLive.ViewHolder) pits.findViewHolderForAdapterPosition(0);
        // At lap 5 the first card, a pit on lap 3, must be locked; the same holder rebound for lap
        // 20 must be enabled again without changing row 0's "3".
        assertFalse(card.getSbVal().isEnabled());   // lap 3 is behind
        pits.getAdapter().bindViewHolder(card, 1);   // the locked card reused for the row of lap 20
        assertTrue(card.getSbVal().isEnabled());
        assertEquals("3", live.getSStrategy()[0]);
        Spinner tyres = card.getSpTyresVal();
        AdapterView.OnItemSelectedListener chosen = tyres.getOnItemSelectedListener();
        // The detached listener gets position 1 by hand, which must survive a rebind of row 1 and,
        // once saved, reads as M.
        tyres.setOnItemSelectedListener(null);
        tyres.setSelection(1);
        chosen.onItemSelected(tyres, tyres, 1, 1);
        pits.getAdapter().bindViewHolder(card, 1);
        assertEquals(1, tyres.getSelectedItemPosition());

        SERVER.setLap(6);   // the car passes the pit lane meanwhile
        // With the lap moved to 6, Check must refuse with the pit-lane toast and leave Gomme2 at D
        // on the server.
        click(live, "Check");
        assertNoCrash();
        assertEquals("Your car has passed the Pit-Lane. Retry with the next lap", ShadowToast.getTextOfLatestToast());
        assertTrue(fetch("pit11.php?id_user=" + id).contains("\"Gomme2\":\"D\""));
        // The second Check must pass: the screen starts itself again, finishes, and the server
        // then holds pit 2 on lap 20 with M.
        click(live, "Check");
        assertEquals(".StrategyLiveActivity", awaitNext(live).getComponent().getShortClassName());
        assertTrue(live.isFinishing());
        assertTrue(fetch("pit11.php?id_user=" + id).contains("\"Pit2\":\"20\",\"Gomme2\":\"M\""));
    }
}
