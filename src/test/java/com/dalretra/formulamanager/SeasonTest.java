package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Season results, rankings, calendar, races and the track record, after a race the stand-in has run. */
public class SeasonTest extends AppTest {

    /** The race two players (sara, seb) qualified for and ran to its end, once for the class. */
    private static int finished;

    @Before
    public void oneRaceRun() throws Exception {
        if (finished == 0) {
            for (String name : new String[] {"sara", "seb"}) {
                fetch("qualify1.php?id_user=" + player(name) + "&Gomme=M&Benzina=3");
            }
            finished = Integer.parseInt(fetch("race.php"));
            SERVER.setSession("Podio");
            SERVER.setSession("Libere");
        }
        player("seb");
    }

    @After
    public void backToPractice() {
        SERVER.setSession("Libere");
    }

    private static List<Object> rows(ListView list) throws InterruptedException {
        idleMainUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<Object> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    @Test
    public void theSeasonShowsThePlaceAndPointsOfTheRaceRun() throws Exception {
        HomeLoadedActivity home = start(HomeLoadedActivity.class);
        idleMainUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
        home.findViewById(R.id.Season).performClick();
        SeasonActivity season = start(SeasonActivity.class, shadowOf(home).getNextStartedActivity());
        RisultatiSeason seb = null;
        for (Object row : rows(season.findViewById(R.id.listView))) {
            if ("seb".equals(((RisultatiSeason) row).getDriver())) seb = (RisultatiSeason) row;
        }
        int place = Integer.parseInt((String) RisultatiSeason.class.getMethod("getPosition" + finished).invoke(seb));
        int[] points = {25, 18, 15, 12, 10, 8, 6, 4, 2, 1};
        assertEquals(String.valueOf(place <= 10 ? points[place - 1] : 0), seb.getPunti());
        assertEquals(" ", RisultatiSeason.class.getMethod("getPosition" + (finished + 1)).invoke(seb));
        assertEquals("Australia", ((TextView) season.findViewById(R.id.Gara1)).getText().toString());
    }

    @Test
    public void theRankingsOrderTheCategoryByPoints() throws Exception {
        RankingsActivity rankings = start(RankingsActivity.class);
        List<Object> rows = rows(rankings.findViewById(R.id.list));
        List<String> drivers = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            RowItem row = (RowItem) rows.get(i);
            drivers.add(row.getDriver());
            assertTrue(i == 0 || Float.parseFloat(row.getText()) <= Float.parseFloat(((RowItem) rows.get(i - 1)).getText()));
        }
        assertTrue(drivers.containsAll(List.of("sara", "seb")));
        assertTrue(Float.parseFloat(((RowItem) rows.get(0)).getText()) >= 25);
        rankings.onOptionsItemSelected(new RoboMenuItem(R.id.Calendar));
        assertEquals(".CalendarActivity", next(rankings));
        rankings.onOptionsItemSelected(new RoboMenuItem(R.id.Season));
        assertEquals(".SeasonActivity", next(rankings));
    }

    @Test
    public void theCalendarListsTheRacesWithTheirDays() throws Exception {
        CalendarActivity calendar = start(CalendarActivity.class);
        ListView list = calendar.findViewById(R.id.list);
        assertEquals(20, rows(list).size());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Australian Grand Prix", ((TextView) first.findViewById(R.id.Track)).getText().toString());
        String day = ((TextView) first.findViewById(R.id.Giorno)).getText().toString();
        assertTrue(day, day.matches("\\d{4}-\\d\\d-\\d\\d"));
        first.findViewById(R.id.Giorno).performClick();
        assertEquals(day, ShadowToast.getTextOfLatestToast());
    }

    /** The next race screen once it has read the stand-in's session. */
    private static NextRaceActivity nextRace(String session) throws Exception {
        SERVER.setSession(session);
        RacesActivity races = start(RacesActivity.class);
        click(races, "Next");
        NextRaceActivity next = start(NextRaceActivity.class, shadowOf(races).getNextStartedActivity());
        idleMainUntil(() -> !next.getSSession().isEmpty());
        return next;
    }

    @Test
    public void theNextRaceButtonsFollowTheSession() throws Exception {
        NextRaceActivity start = nextRace("Start");
        click(start, "Race");
        assertEquals(".FirstCurveViewActivity", next(start));
        click(start, "Strategy");
        assertEquals(".StrategyActivity", next(start));
        NextRaceActivity race = nextRace("Gara");
        click(race, "Race");
        assertEquals(".RaceViewActivity", next(race));
        click(race, "Strategy");
        assertEquals(".StrategyLiveActivity", next(race));
    }

    @Test
    public void thePastRacesListTheFinishedRaceAndOpenIt() throws Exception {
        RacesActivity races = start(RacesActivity.class);
        click(races, "Past");
        PastRacesActivity past = start(PastRacesActivity.class, shadowOf(races).getNextStartedActivity());
        Spinner spinner = past.findViewById(R.id.spinnerRaces);
        idleMainUntil(() -> spinner.getAdapter() != null);
        assertEquals(Integer.parseInt(fetch("track.php")) - 1, spinner.getAdapter().getCount());
        spinner.setSelection(finished - 1);
        click(past, "Go");
        Intent review = shadowOf(past).getNextStartedActivity();
        assertEquals(".GridReViewActivity", review.getComponent().getShortClassName());
        assertEquals(finished, review.getIntExtra("Race", 0));
    }

    @Test
    public void theTrackShowsItsRecord() throws Exception {
        String lap = fetch("qualify1.php?id_user=" + prefs().getString("sId", "") + "&Gomme=M&Benzina=3");
        TrackActivity track = start(TrackActivity.class);
        TextView time = track.findViewById(R.id.TVTimeGame);
        idleMainUntil(() -> time.getText().length() > 0);
        assertEquals(lap, time.getText().toString());
        assertEquals("seb", ((TextView) track.findViewById(R.id.TVDriverGame)).getText().toString());
        assertEquals(fetch("gp.php"), ((TextView) track.findViewById(R.id.TVTrack)).getText().toString());
        TextView power = track.findViewById(R.id.TVNPower);
        assertEquals(power.getText().toString(), String.valueOf(((ProgressBar) track.findViewById(R.id.PBPower)).getProgress()));
        track.onOptionsItemSelected(new RoboMenuItem(R.id.Races));
        assertEquals(".RacesActivity", next(track));
    }

    @Test
    public void theSeasonScreensOpenWithTheServerDown() throws Exception {
        SERVER.setDown(true);
        start(SeasonActivity.class);
        start(RankingsActivity.class);
        start(PastRacesActivity.class);
        start(TrackActivity.class);
        NextRaceActivity next = start(NextRaceActivity.class);
        assertNoCrash();
        click(next, "Race");
        assertRaceMenusOpenNothing(next);
        SERVER.setDown(false);
        SERVER.setGarbled(true);
        ListView rankings = start(RankingsActivity.class).findViewById(R.id.list);
        assertNoCrash();
        assertNull(rankings.getAdapter());
    }

    @Test
    public void aCategoryWithNoDriversShowsEmptyLists() throws Exception {
        prefs().edit().putString("sCategoria", "5h").commit();
        ListView results = start(SeasonActivity.class).findViewById(R.id.listView);
        ListView rankings = start(RankingsActivity.class).findViewById(R.id.list);
        idleMainUntil(() -> results.getAdapter() != null && rankings.getAdapter() != null);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals(0, rankings.getAdapter().getCount());
    }
}
