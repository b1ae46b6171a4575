/*
 * Runs the chat end to end through Robolectric: each player logs in by preference, opens the chat
 * from home's Settings menu, writes through WriteChatActivity, and the list is read back row by
 * row. The server keeps messages for the whole run, so rows takes only the last n. A second test
 * sets the server down and checks that neither chat screen crashes or moves on.
 */
package com.dalretra.formulamanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Two players write in the chat, each from home's Settings, and each reads both messages under the right names. */
public class ChatTest extends AppTest {

    /** The player logs in (the user name saved, as LoginAppActivity does) and goes home -> Settings -> Chat. */
    private static ChatActivity openChat(String user) throws Exception {
        prefs().edit().putString("sUser", user).apply();
        HomeLoadedActivity home = start(HomeLoadedActivity.class);
        // Home's menu is used only after its progress bar hides, the sign that loading ended.
        idleMainUntil(() -> home.findViewById(R.id.simpleProgressBar).getVisibility() == View.INVISIBLE);
        shadowOf(home).clickMenuItem(R.id.Settings);
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(home).getNextStartedActivity());
        click(settings, "Chat");
        return start(ChatActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Write -> WriteChatActivity: types the title and message, sends, and is back in the chat. */
    private static ChatActivity write(ChatActivity chat, String title, String message) throws Exception {
        click(chat, "Write");
        WriteChatActivity write = start(WriteChatActivity.class, shadowOf(chat).getNextStartedActivity());
        type(write, R.id.etTitle, title);
        type(write, R.id.etMessage, message);
        click(write, "Send");
        // WriteChatActivity opens a fresh ChatActivity once the server has taken the message; that
        // new screen is returned.
        return start(ChatActivity.class, awaitNext(write));
    }

    /** The last n rows the chat shows, as "user: title / message". */
    private static List<String> rows(ChatActivity chat, int n) throws Exception {
        RecyclerView list = chat.findViewById(R.id.recyclerview);
        // The adapter is set only when the messages have arrived.
        idleMainUntil(() -> list.getAdapter() != null);
        // A detached RecyclerView lays out no rows; measuring and laying it out at 480 by 4000
        // pixels creates the row views read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvUser)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.tvTitle)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.tvMessage)).getText());
        }
        // With 5 rows and n = 2 this keeps rows 3 and 4; with fewer rows than n, max starts at 0
        // and every row is kept.
        return rows.subList(Math.max(0, rows.size() - n), rows.size());
    }

    @Test
    public void twoPlayersWriteAndEachReadsBoth() throws Exception {
        fetch("register.php?Mail=lia%40chat.example.com&UserName=lia&Password=pw");
        fetch("register.php?Mail=max%40chat.example.com&UserName=max&Password=pw");

        // The è and & in the first message check that the text survives the trip to the server and
        // back.
        ChatActivity afterLia = write(openChat("lia"), "Colazione", "Caffè & latte");
        assertEquals(List.of("lia: Colazione / Caffè & latte"), rows(afterLia, 1));

        ChatActivity afterMax = write(openChat("max"), "Pranzo", "Pasta, grazie");
        List<String> both = List.of("lia: Colazione / Caffè & latte", "max: Pranzo / Pasta, grazie");
        assertEquals(both, rows(afterMax, 2));
        // Lia, opening the chat again, sees Max's message too.
        assertEquals(both, rows(openChat("lia"), 2));
    }

    @Test
    public void aServerFailureLeavesTheChatScreensOpen() throws Exception {
        SERVER.setDown(true);
        ChatActivity chat = start(ChatActivity.class);
        assertNoCrash();
        click(chat, "Write");
        WriteChatActivity write = start(WriteChatActivity.class, shadowOf(chat).getNextStartedActivity());
        type(write, R.id.etTitle, "Cena");
        type(write, R.id.etMessage, "Pizza");
        click(write, "Send");
        assertNoCrash();
        // With the server down, Send opens no further screen.
        assertEquals(null, next(write));
    }
}
