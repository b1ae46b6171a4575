package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

/** The factory leads to the team, which shows the player's own team, driver, number and car. */
public class FactoryTest extends AppTest {

    @Test
    public void teamShowsThePlayersOwnRow() throws Exception {
        fetch("register.php?Mail=ivo%40example.com&UserName=ivo&Password=pw");
        fetch("register.php?Mail=lia%40example.com&UserName=lia&Password=pw");
        String id = fetch("iduser.php?UserName=lia");
        prefs().edit().putString("sUser", "lia").putString("sId", id).apply();

        FactoryActivity factory = start(FactoryActivity.class);
        click(factory, "Team");
        TeamActivity team = start(TeamActivity.class, shadowOf(factory).getNextStartedActivity());
        TextView car = team.findViewById(R.id.tvCar);
        idleMainUntil(() -> car.getText().length() > 0 && !car.getText().toString().equals("Car"));
        assertEquals(fetch("nomeauto.php?id_user=" + id), car.getText().toString());
        assertEquals("lia", ((TextView) team.findViewById(R.id.tvDriver)).getText().toString());
        assertEquals(id, ((TextView) team.findViewById(R.id.tvNumber)).getText().toString());
    }
}
