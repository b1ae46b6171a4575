/*
 * Checks where MainActivity sends the user, from the network flag and "sUser" in MyPref. With no
 * user, or "0", it sends the user to AccountAppActivity, and with any other name to
 * HomeLoadedActivity. Without network it sends the user to NoConnectionActivity whatever is
 * stored.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    @Test
    public void routesByNetworkAndStoredUser() {
        network(true);
        assertEquals(".AccountAppActivity", next(start(MainActivity.class)));

        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putString("sUser", "0").apply();
        assertEquals(".AccountAppActivity", next(start(MainActivity.class)));

        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putString("sUser", "mario").apply();
        assertEquals(".HomeLoadedActivity", next(start(MainActivity.class)));

        network(false);
        assertEquals(".NoConnectionActivity", next(start(MainActivity.class)));
    }
}
