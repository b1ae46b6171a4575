/*
 * Drives the account screens through Robolectric against the local GameServer: registering,
 * logging in, recovering a password, logging out, and what the screens show when the server
 * refuses or fails. Robolectric does not follow intents, so each test takes the intent a screen
 * started, checks its target and starts that screen itself with AppTest.start; screens that wait
 * for the server are advanced with awaitNext. The server is shared by the whole run, so each test
 * uses its own user names, and expected ids and categories are fetched from the server rather than
 * written in.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

/** Register, log in, recover a password and log out, from the app's own screens against the stand-in. */
public class AccountJobsTest extends AppTest {

    /**
     * Before each test the device gets a Wi-Fi network, so the screens see a connection.
     */
    @Before
    public void online() {
        network(true);
    }

    /**
     * Registers a user directly over HTTP, skipping the screens; %40 encodes the @, so
     * register("carla", "monza") asks
     * register.php?Mail=carla%40example.com&UserName=carla&Password=monza.
     */
    private static String register(String user, String pw) throws Exception {
        return fetch("register.php?Mail=" + user + "%40example.com&UserName="
                + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&Password=" + pw);
    }

    @Test
    public void registerReachesHomeWithThePlayersCategory() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.EditMail, "anna@example.com");
        type(register, R.id.EditUser, "Anna Rossi");
        type(register, R.id.EditPw, "pit-stop");
        click(register, "Register");
        // Tapping Register hands over to RegisterDBActivity; the server request belongs to that
        // next screen, which the test starts itself.
        Intent toDb = shadowOf(register).getNextStartedActivity();
        assertEquals(".RegisterDBActivity", toDb.getComponent().getShortClassName());

        // awaitNext idles the main looper until RegisterDBActivity, having had the server's
        // answer, starts LoginAppActivity.
        Intent toLogin = awaitNext(start(RegisterDBActivity.class, toDb));
        assertEquals(".LoginAppActivity", toLogin.getComponent().getShortClassName());
        // The id is asked of the server separately, so the sId extra must carry the server's own
        // id for "Anna Rossi" (the + encodes the space).
        String id = fetch("iduser.php?UserName=Anna+Rossi");
        assertEquals(id, toLogin.getStringExtra("sId"));

        Intent toHome = shadowOf(start(LoginAppActivity.class, toLogin)).getNextStartedActivity();
        assertEquals(".HomeLoadedActivity", toHome.getComponent().getShortClassName());
        // Starting LoginAppActivity is enough to store the user name under sUser in MyPref.
        assertEquals("Anna Rossi", prefs().getString("sUser", null));

        HomeLoadedActivity home = start(HomeLoadedActivity.class, toHome);
        Button category = home.findViewById(R.id.Category);
        // The progress bar going invisible marks the end of home's loading; only then is the
        // Category button's text final.
        idleMainUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
        assertEquals("Category " + fetch("category.php?id_user=" + id), category.getText().toString());

        // the same name again: refused, and the screen says why
        RegisterActivity again = start(RegisterActivity.class);
        type(again, R.id.EditMail, "other@example.com");
        type(again, R.id.EditUser, "Anna Rossi");
        type(again, R.id.EditPw, "x");
        click(again, "Register");
        // The refused registration still passes through RegisterDBActivity: the server, not the
        // form, rejects the duplicate name.
        Intent bad = awaitNext(start(RegisterDBActivity.class, shadowOf(again).getNextStartedActivity()));
        assertEquals(".BadRegisterDBActivity", bad.getComponent().getShortClassName());
        TextView message = start(BadRegisterDBActivity.class, bad).findViewById(R.id.Message);
        assertEquals("This user name is already registered", message.getText().toString());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeTheServer() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.EditMail, "bruno@example.com");
        type(register, R.id.EditPw, "pw");
        // With the user name left empty the form goes straight to BadRegisterActivity, without
        // RegisterDBActivity and so without a server request.
        click(register, "Register");
        Intent bad = shadowOf(register).getNextStartedActivity();
        assertEquals(".BadRegisterActivity", bad.getComponent().getShortClassName());
        TextView message = start(BadRegisterActivity.class, bad).findViewById(R.id.Message);
        assertEquals("Insert a user name", message.getText().toString());
        // getNextStartedActivity consumed the one intent above; null here means the tap started no
        // second screen.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void logInWithTheRightPasswordStoresTheUser() throws Exception {
        // The account exists before the login screen opens, created over HTTP.
        register("carla", "monza");
        AccountAppActivity login = start(AccountAppActivity.class);
        type(login, R.id.EditUser, "carla");
        type(login, R.id.EditPw, "monza");
        click(login, "Login");
        Intent check = shadowOf(login).getNextStartedActivity();

        // CheckDBRegActivity checks name and password with the server and, on success, starts
        // LoginAppActivity with the server's id as sId.
        Intent loggedIn = awaitNext(start(CheckDBRegActivity.class, check));
        assertEquals(".LoginAppActivity", loggedIn.getComponent().getShortClassName());
        assertEquals(fetch("iduser.php?UserName=carla"), loggedIn.getStringExtra("sId"));
        start(LoginAppActivity.class, loggedIn);
        assertEquals("carla", prefs().getString("sUser", null));
        // With a stored user MainActivity skips the login screen and goes to HomeLoadedActivity.
        assertEquals(".HomeLoadedActivity", next(start(MainActivity.class)));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        // Registered with "spa", then logged in with "imola", so only the password is wrong.
        register("dario", "spa");
        AccountAppActivity login = start(AccountAppActivity.class);
        type(login, R.id.EditUser, "dario");
        type(login, R.id.EditPw, "imola");
        click(login, "Login");

        Intent err = awaitNext(start(CheckDBRegActivity.class, shadowOf(login).getNextStartedActivity()));
        assertEquals(".LoginErrActivity", err.getComponent().getShortClassName());
        TextView message = start(LoginErrActivity.class, err).findViewById(R.id.Message);
        assertEquals("Password error", message.getText().toString());
    }

    @Test
    public void recoverySendsTheMailAndAdvises() throws Exception {
        AccountAppActivity login = start(AccountAppActivity.class);
        click(login, "Recovery");
        // Recovery is reached from the login screen's Recovery button.
        RecoveryActivity recovery = start(RecoveryActivity.class, shadowOf(login).getNextStartedActivity());
        type(recovery, R.id.EditMail, "elena@example.com");
        click(recovery, "Send");
        Intent send = shadowOf(recovery).getNextStartedActivity();
        assertEquals("elena@example.com", send.getStringExtra("sMail"));

        // SendPasswordActivity goes on to SendAdviceActivity once the server has answered.
        Intent advice = awaitNext(start(SendPasswordActivity.class, send));
        assertEquals(".SendAdviceActivity", advice.getComponent().getShortClassName());
    }

    @Test
    public void logOutLeadsBackToTheLoginScreen() throws Exception {
        // The preferences are filled as a logged-in player's would be; apply updates the in-memory
        // values at once, so the screens read them.
        prefs().edit().putString("sUser", "fabio").putString("sPw", "pw").apply();
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, "Account");
        AccountActivity account = start(AccountActivity.class, shadowOf(settings).getNextStartedActivity());
        click(account, "Logout");
        // Logout ends on MainActivity and leaves "0" under sUser, which MainActivity then treats
        // as logged out, opening the login screen.
        assertEquals(".MainActivity", next(account));
        assertEquals("0", prefs().getString("sUser", null));
        assertEquals(".AccountAppActivity", next(start(MainActivity.class)));
    }

    /** Fills in the registration screen and taps Register: the intent of the screen that registers. */
    private static Intent registering(String user, String pw) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.EditMail, user + "@example.com");
        type(register, R.id.EditUser, user);
        type(register, R.id.EditPw, pw);
        click(register, "Register");
        // The intent is returned unstarted, so the caller decides when RegisterDBActivity runs and
        // which server state it meets.
        return shadowOf(register).getNextStartedActivity();
    }

    /** Fills in the login screen and taps Login: the intent of the screen that checks the login. */
    private static Intent loggingIn(String user, String pw) {
        AccountAppActivity login = start(AccountAppActivity.class);
        type(login, R.id.EditUser, user);
        type(login, R.id.EditPw, pw);
        click(login, "Login");
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void thePasswordTravelsInTheRequestBodyNotInTheUrl() throws Exception {
        // Requests run on the app's background threads while the test thread reads the list, hence
        // a thread-safe list.
        List<String> urls = new CopyOnWriteArrayList<>();
        ResponseCache.setDefault(new ResponseCache() {   // sees the URL of every request, caches nothing
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                urls.add(uri.toString());
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        try {
            Intent registered = awaitNext(start(RegisterDBActivity.class, registering("gina", "suzuka")));
            assertEquals(".LoginAppActivity", registered.getComponent().getShortClassName());
            Intent loggedIn = awaitNext(start(CheckDBRegActivity.class, loggingIn("gina", "suzuka")));
            assertEquals(".LoginAppActivity", loggedIn.getComponent().getShortClassName());
        } finally {
            // Reset in finally so a failing assertion does not leave the recording cache in place
            // for later tests.
            ResponseCache.setDefault(null);
        }
        // The first check proves the login request was recorded, so the second, that no URL holds
        // "suzuka", does not pass merely because nothing was seen.
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains("login.php")));
        assertTrue(urls.toString(), urls.stream().noneMatch(u -> u.contains("suzuka")));
    }

    @Test
    public void aServerFailureWhileRegisteringIsShownNotACrash() throws Exception {
        // The server is set down for this test only; AppTest's @After turns it back up.
        SERVER.setDown(true);
        Intent bad = awaitNext(start(RegisterDBActivity.class, registering("ivo", "pw")));
        assertEquals(".BadRegisterDBActivity", bad.getComponent().getShortClassName());
        TextView message = start(BadRegisterDBActivity.class, bad).findViewById(R.id.Message);
        assertEquals("Registration failed", message.getText().toString());
        // assertNoCrash idles for 1.5 seconds and fails if any thread threw an uncaught exception
        // meanwhile.
        assertNoCrash();
    }

    @Test
    public void aServerFailureWhileLoggingInShowsTheLoginError() throws Exception {
        SERVER.setDown(true);
        Intent err = awaitNext(start(CheckDBRegActivity.class, loggingIn("lea", "pw")));
        assertEquals(".LoginErrActivity", err.getComponent().getShortClassName());
        TextView message = start(LoginErrActivity.class, err).findViewById(R.id.Message);
        // A server failure gives "Login failed", unlike the "Password error" of a wrong password.
        assertEquals("Login failed", message.getText().toString());
    }
}
