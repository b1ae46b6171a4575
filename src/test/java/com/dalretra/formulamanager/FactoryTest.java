/*
 * Checks the factory screens through Robolectric against the GameServer: the team page, R&D
 * upgrades and their prices against the balance, buying an engine, choosing a historic car, the
 * job service that opens R&D, and behaviour while the server is down. Each test logs in a new
 * player through AppTest.player, so the server's starting values (2000K balance, level 0) hold for
 * it. Screens that wait for the server are reached with awaitNext, and R&D is checked only after
 * red has seen its list fill.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The factory: team, R&D upgrades and balance, engine purchase, car choice, and the service that opens R&D. */
@Config(qualifiers = "h640dp")   // a phone's height: Robolectric's default 470dp leaves R&D's list no room
public class FactoryTest extends AppTest {

    /** R&D opened by the given intent, once it shows the server's data. */
    private static ReDActivity red(Intent intent) throws Exception {
        // R&D counts as loaded once its list has any row view.
        ReDActivity red = start(ReDActivity.class, intent);
        RecyclerView rows = red.findViewById(R.id.recyclerview);
        idleMainUntil(() -> rows.getChildCount() > 0);
        return red;
    }

    private static ReDActivity red() throws Exception {
        return red(new Intent(RuntimeEnvironment.getApplication(), ReDActivity.class));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The R&D row of the given component (0 = Chassis). */
    private static View row(ReDActivity red, int position) {
        // position is a child index, which matches the component only while the list shows from
        // its first row.
        return ((RecyclerView) red.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    @Test
    public void teamShowsThePlayersOwnRow() throws Exception {
        // With another player registered first, the team page must find lia's row by id rather
        // than take the first one.
        fetch("register.php?Mail=ivo%40example.com&UserName=ivo&Password=pw");
        String id = player("lia");

        FactoryActivity factory = start(FactoryActivity.class);
        click(factory, "Team");
        TeamActivity team = start(TeamActivity.class, shadowOf(factory).getNextStartedActivity());
        TextView car = team.findViewById(R.id.tvCar);
        // The car field is waited on until it is neither empty nor "Car", the text the test treats
        // as not yet loaded.
        idleMainUntil(() -> car.getText().length() > 0 && !car.getText().toString().equals("Car"));
        assertEquals(fetch("nomeauto.php?id_user=" + id), car.getText().toString());
        assertEquals("lia", ((TextView) team.findViewById(R.id.tvDriver)).getText().toString());
        // The test expects the number field to match the player's id on this server.
        assertEquals(id, ((TextView) team.findViewById(R.id.tvNumber)).getText().toString());
    }

    @Test
    public void upgradeRaisesTheLevelAndTakesItsPriceUntilTheBalanceIsBelowZero() throws Exception {
        String id = player("ada");
        FactoryActivity factory = start(FactoryActivity.class);
        click(factory, "R&D");
        ReDActivity red = red(shadowOf(factory).getNextStartedActivity());
        // A new player starts at 2000K with grip 0, and the first chassis level costs 1K.
        assertEquals("2000K", text(red, R.id.tvSaldo));
        assertEquals("0", text(red, R.id.tvGripVal));
        assertEquals("1K", text(row(red, 0), R.id.tvPrice));

        // The plus tap leads to a new R&D screen once the server has taken the upgrade.
        row(red, 0).findViewById(R.id.btnPlus).performClick();
        red = red(awaitNext(red));
        assertEquals("1", text(row(red, 0), R.id.tvVal));
        assertEquals("2K", text(row(red, 0), R.id.tvPrice));
        // 1K was taken: 2000K - 1K = 1999K; the next level costs 2K and grip follows the chassis
        // level to 1.
        assertEquals("1999K", text(red, R.id.tvSaldo));
        assertEquals("1", text(red, R.id.tvGripVal));

        fetch("okmotore.php?id_user=" + id + "&Motore=Ferri");   // 2000K: the balance goes to -1K
        red = red();
        // 1999K - 2000K = -1K, below zero.
        assertEquals("-1K", text(red, R.id.tvSaldo));
        row(red, 0).findViewById(R.id.btnPlus).performClick();
        // Below zero the upgrade is refused on the spot with a toast: no new screen starts, and a
        // fresh R&D still shows level 1.
        assertEquals("You don't have enough money for research new components", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(red).getNextStartedActivity());
        assertEquals("1", text(red(), R.id.tvVal));
    }

    @Test
    public void boughtEngineShowsOnReD() throws Exception {
        player("bea");
        ReDActivity red = red();
        click(red, "Engine");
        EngineActivity engines = start(EngineActivity.class, shadowOf(red).getNextStartedActivity());
        RecyclerView rows = engines.findViewById(R.id.recyclerviewchild);
        // Waits for all four engine rows; index 3 is the one the test buys.
        idleMainUntil(() -> rows.getChildCount() == 4);
        rows.getChildAt(3).findViewById(R.id.btnEngine).performClick();
        BuyEngineActivity buy = start(BuyEngineActivity.class, shadowOf(engines).getNextStartedActivity());
        assertEquals("Oneda", text(buy, R.id.tvEngine));
        click(buy, "Buy");
        red = red(awaitNext(buy));
        assertEquals("Oneda", text(red, R.id.tvEngine));
        // The purchase takes the balance from 2000K to 1500K.
        assertEquals("1500K", text(red, R.id.tvSaldo));
    }

    @Test
    public void chosenHistoricCarShowsOnReD() throws Exception {
        // The player is marked "Veteran" on the server before the car choice.
        SERVER.setRookie(player("cid"), "Veteran");
        ReDActivity red = red();
        click(red, "Car");
        SelectCarActivity cars = start(SelectCarActivity.class, shadowOf(red).getNextStartedActivity());
        click(cars, "Historic");
        SelectHistoricalCarActivity historic =
                start(SelectHistoricalCarActivity.class, shadowOf(cars).getNextStartedActivity());
        RecyclerView rows = historic.findViewById(R.id.recyclerview);
        idleMainUntil(() -> rows.getChildCount() > 0);
        rows.scrollToPosition(10);   // Lotus 101T 1989, the 11th historic car
        // The holder for position 10 is waited for after scrolling, before it is clicked.
        idleMainUntil(() -> rows.findViewHolderForAdapterPosition(10) != null);
        rows.findViewHolderForAdapterPosition(10).itemView.performClick();
        ChangeLiveryActivity livery = start(ChangeLiveryActivity.class, shadowOf(historic).getNextStartedActivity());
        assertEquals("Lotus 101T 1989", text(livery, R.id.tvNomeAuto));
        click(livery, "Save");
        red = red(awaitNext(livery));
        // The saved car shows as the car button's background, created from the lotus101t1989
        // drawable.
        assertEquals(R.drawable.lotus101t1989,
                shadowOf(red.findViewById(R.id.btnAutoImg).getBackground()).getCreatedFromResId());
    }

    @Test
    public void enqueuedServiceOpensReD() {
        MyIntentService.Companion.enqueueWork(RuntimeEnvironment.getApplication(), new Intent());
        JobScheduler jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // enqueueWork leaves a pending job with id 1 for MyIntentService.
        assertEquals(MyIntentService.class.getName(), jobs.getPendingJob(1).getService().getClassName());
        // Robolectric's JobScheduler only keeps the job: the service does its work here, as the system would
        Robolectric.setupService(MyIntentService.class).onHandleWork(new Intent());
        // A service has no screen of its own, so the start it makes is recorded on the
        // application's shadow.
        assertEquals(ReDActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRandDItemOpensReD() {
        // Each of these three screens opens R&D from the same menu item.
        for (Activity screen : new Activity[] {start(EngineActivity.class), start(BuyEngineActivity.class), start(ChangeLiveryActivity.class)}) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.ReD));
            assertEquals(".ReDActivity", next(screen));
        }
    }

    @Test
    public void aFailingServerCrashesNoFactoryScreen() throws Exception {
        player("pete");
        ReDActivity red = red();
        // The server goes down only after R&D has loaded, so the plus tap meets the failure.
        SERVER.setDown(true);
        row(red, 0).findViewById(R.id.btnPlus).performClick();
        assertNoCrash();
        start(ReDActivity.class);
        assertNoCrash();
        RecyclerView cars = start(SelectCarActivity.class).findViewById(R.id.recyclerview);
        start(TeamActivity.class);
        assertNoCrash();
        // Twelve cars are listed even with the server down.
        assertEquals(12, cars.getAdapter().getItemCount());
        start(SelectHistoricalCarActivity.class);
        assertNoCrash();
        BuyEngineActivity buy = start(BuyEngineActivity.class);
        click(buy, "Buy");
        assertNoCrash();
        // Buy with the server down opens no screen.
        assertNull(next(buy));
        ChangeLiveryActivity livery = start(ChangeLiveryActivity.class);
        click(livery, "Save");
        assertNoCrash();
        assertNull(next(livery));
        // A failed Save hides the progress bar again and shows a toast.
        assertEquals(View.INVISIBLE, livery.findViewById(R.id.simpleProgressBar).getVisibility());
        assertEquals("Network Connection Failed", ShadowToast.getTextOfLatestToast());
    }
}
