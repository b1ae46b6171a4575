/*
 * Tests of free practice, qualifying and their setup screens. Helpers log players in and drive a
 * lap from the standings through the setup screen and back. Each next screen is started from the
 * intent its predecessor started, and setup lists are measured and laid out by hand so their view
 * holders exist. The tests read the server's records with fetch to check what the screens sent and
 * show. They also check that a second qualifying run is refused and changes nothing, that slider
 * values survive view recycling, and that a server failing before or during a load crashes nothing
 * and leaves no dialog showing.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Free practice with a setup, my times, and the one qualifying try, against the stand-in. */
public class PracticeTest extends AppTest {

    @Test
    public void aPracticeLapSendsTheChangedBrakeValueAndShowsInStandingsAndMyTimes() throws Exception {
        // pete runs first with the setup untouched, so the standings hold two drivers and paula's
        // record differs from the defaults only in the brake value.
        player("pete");
        runPracticeLap(null);
        String id = player("paula");
        FreePracticeActivity standings = runPracticeLap(70);
        // Both wings must still read 50 while FreniBil reads 70, so only the moved slider is sent
        // as changed.
        assertTrue(fetch("assetti1.php?id_user=" + id).contains("\"AleAnt\":\"50\",\"AlePos\":\"50\",\"FreniBil\":\"70\""));

        idleMainUntil(() -> standings.getData().size() >= 2);
        ItemsViewModelFPQ first = standings.getData().get(0);
        ItemsViewModelFPQ second = standings.getData().get(1);
        // Rows come ordered by time, compared here as text, and the second row's gap to the leader
        // starts with "+".
        assertTrue(first.getTextT().compareTo(second.getTextT()) <= 0);
        assertEquals(Set.of("pete", "paula"), Set.of(first.getTextDr(), second.getTextDr()));
        assertTrue(second.getTextDs().startsWith("+"));

        click(standings, "Times");
        MyTimesActivity times = start(MyTimesActivity.class, shadowOf(standings).getNextStartedActivity());
        idleMainUntil(() -> times.getData().size() == 1);
        // The expected value is the first 8 characters after the first "Time":" key in giri1.php's
        // answer.
        assertEquals(fetch("giri1.php?id_user=" + id).split("\"Time\":\"")[1].substring(0, 8), times.getData().get(0).getTextT());
    }

    /** Runs one practice lap from the standings, with Balance (brakes) set to the given value, and gives the standings. */
    private static FreePracticeActivity runPracticeLap(Integer brakeBalance) throws Exception {
        FreePracticeActivity practice = start(FreePracticeActivity.class);
        click(practice, "Lap");
        FreePracticeDoActivity setup = start(FreePracticeDoActivity.class, shadowOf(practice).getNextStartedActivity());
        RecyclerView brakes = setup.findViewById(R.id.recyclerviewBrakes);
        idleMainUntil(() -> brakes.getAdapter() != null);
        if (brakeBalance != null) {
            // Unlaid out, the RecyclerView binds no rows and findViewHolderForAdapterPosition(0)
            // returns null; 1000 by 2000 px gives row 0 room to bind.
            brakes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            brakes.layout(0, 0, 1000, 2000);
            ((CustomAdapterAssetti.ViewHolder) brakes.findViewHolderForAdapterPosition(0)).getSbVal().setProgress(brakeBalance);
        }
        click(setup, "Run");
        // The intent that the setup starts after Run is used to open the standings returned to the
        // caller.
        Intent next = awaitNext(setup);
        return start(FreePracticeActivity.class, next);
    }

    @Test
    public void qualifyingRunsOnceAndShowsInItsStandings() throws Exception {
        String id = player("quinn");
        QualifyActivity qualify = start(QualifyActivity.class);
        click(qualify, "Qualify");
        QualifyDoActivity setup = start(QualifyDoActivity.class, shadowOf(qualify).getNextStartedActivity());
        idleMainUntil(() -> ((RecyclerView) setup.findViewById(R.id.recyclerviewFuel)).getAdapter() != null);
        click(setup, "Run");
        QualifyActivity standings = start(QualifyActivity.class, awaitNext(setup));
        // The row whose MyId is "Yes" is the logged-in player's own, which shows once the run is
        // recorded.
        idleMainUntil(() -> standings.getData().stream().anyMatch(r -> r.getMyId().equals("Yes")));
        String row = fetch("classificaliberequalifichejs.php?id_user=" + id + "&Categoria=" + prefs().getString("sCategoria", "") + "&Sessione=Q");
        assertTrue(row.contains("\"id_user\":\"" + id + "\""));

        // A second setup screen, started without an intent, runs as the same player; its Run must
        // end in the refusal toast, and the record fetched again must equal the first.
        QualifyDoActivity again = start(QualifyDoActivity.class);
        idleMainUntil(() -> ((RecyclerView) again.findViewById(R.id.recyclerviewFuel)).getAdapter() != null);
        click(again, "Run");
        idleMainUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have already did the qualify attempt", ShadowToast.getTextOfLatestToast());
        assertEquals(row, fetch("classificaliberequalifichejs.php?id_user=" + id + "&Categoria=" + prefs().getString("sCategoria", "") + "&Sessione=Q"));
    }

    @Test
    public void practiceCommentsShowOnTheQualifyingSetup() throws Exception {
        String id = player("rhea");
        // After a practice lap with brakes at 90, the aero comment shown on the qualifying setup
        // must be part of commenti1js.php's answer.
        runPracticeLap(90);
        QualifyDoActivity setup = start(QualifyDoActivity.class);
        TextView aero = setup.findViewById(R.id.tvAero);
        idleMainUntil(() -> aero.getText().length() > 0);
        assertTrue(fetch("commenti1js.php?id_user=" + id).contains(aero.getText().toString()));
    }

    @Test
    public void setupRowsKeepTheirValuesWhenScrolledAndPressureIsSetAsShown() throws Exception {
        player("pete");
        FreePracticeDoActivity practice = start(FreePracticeDoActivity.class);
        setPressureAndScrollBrakes(practice, 2);
        // Pressure at step 2 stores "3" and step 0 stores "1", so on both screens the stored value
        // is step plus one, while Balance stays "50".
        assertEquals(List.of("50", "3", "2"), Arrays.asList(practice.getSAssetti()).subList(2, 5));

        QualifyDoActivity qualify = start(QualifyDoActivity.class);
        setPressureAndScrollBrakes(qualify, 0);
        assertEquals(List.of("50", "1", "2"), Arrays.asList(qualify.getSAssetti()).subList(2, 5));
    }

    /** Moves the Pressure slider to the given step, then scrolls the brakes list, one row high, down and back as a user does; Balance keeps its slider. */
    private static void setPressureAndScrollBrakes(Activity setup, int step) throws InterruptedException {
        RecyclerView brakes = setup.findViewById(R.id.recyclerviewBrakes);
        idleMainUntil(() -> brakes.getAdapter() != null);
        brakes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        brakes.layout(0, 0, 1000, 2000);
        seekBar(brakes, 1).setProgress(step);
        // The list is shrunk to one row's height and its view cache set to 0, so scrolling one row
        // down twice and back twice recycles holders and rebinds row 0.
        int row = brakes.getChildAt(0).getHeight();
        brakes.setItemViewCacheSize(0);
        brakes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(row, View.MeasureSpec.EXACTLY));
        brakes.layout(0, 0, 1000, row);
        for (int dy : new int[] {row, row, -row, -row}) {
            brakes.scrollBy(0, dy);
        }
        // The rebound Balance slider must keep max 100 and progress 50, not values left by the row
        // the holder was last bound to.
        assertEquals(100, seekBar(brakes, 0).getMax());
        assertEquals(50, seekBar(brakes, 0).getProgress());
    }

    private static SeekBar seekBar(RecyclerView list, int position) {
        // The position must be laid out, or findViewHolderForAdapterPosition returns null and this
        // line throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.sbVal);
    }

    @Test
    public void practiceAndQualifyingScreensBearAServerThatIsDown() throws Exception {
        network(true);
        player("pete");
        SERVER.setDown(true);
        for (Class<? extends Activity> cls : List.of(FreePracticeActivity.class, QualifyActivity.class, FreePracticeDoActivity.class, QualifyDoActivity.class)) {
            Activity screen = start(cls);
            assertNoCrash();
            // Standings screens only load; setup screens also get Run clicked, so both of their
            // requests meet the down server before the menus are checked.
            if (!(screen instanceof FreePracticeActivity || screen instanceof QualifyActivity)) click(screen, "Run");
            assertRaceMenusOpenNothing(screen);
        }
    }

    @Test
    public void standingsAndMyTimesCloseTheirDialogWhenTheRequestFails() throws Exception {
        player("pete");
        start(FreePracticeActivity.class);
        // The server goes down only after the screen has read the session, so the request that
        // follows fails while the dialog is up.
        downOnceSessionRead();
        assertNoCrash();
        // The most recent dialog must no longer be showing once the request has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The server comes back so QualifyActivity can read its session before the same cut.
        SERVER.setDown(false);
        start(QualifyActivity.class);
        downOnceSessionRead();
        assertNoCrash();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // SERVER is still down from the qualifying check, so MyTimesActivity's first request
        // fails.
        start(MyTimesActivity.class);
        assertNoCrash();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits, without running it, for the step a screen posts once it has read the session; then the server goes down. */
    private static void downOnceSessionRead() throws InterruptedException {
        // Polls with real sleeps of 10 ms for up to 10 s until the main looper has work queued;
        // that work is left unrun, and the server goes down even if nothing was posted.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        SERVER.setDown(true);
    }
}
