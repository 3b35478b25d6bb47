/*
 * Tests the messages tab, page 2 of HomeActivity, opened through its nav button. Matches and
 * conversations are seeded with MatchPopupTest's put and the chat helper before the tab opens.
 * Rows are read back by asking each ListView adapter for a fresh view, so they can be checked
 * without being laid out. Both lists are built only from mutual likes, and chat rows add the last
 * message and a time label.
 */
package com.brilatec.senpaime;

import static com.brilatec.senpaime.MatchPopupTest.home;
import static com.brilatec.senpaime.MatchPopupTest.page;
import static com.brilatec.senpaime.MatchPopupTest.photo;
import static com.brilatec.senpaime.MatchPopupTest.put;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessagesTest extends AppTestSupport {
    /**
     * Set by openTab; each test must call it before using these fields.
     */
    HomeActivity home;
    ListView matches;
    ListView messages;

    void openTab() {
        home = home();
        click(home.getWindow().getDecorView(), R.id.chat);
        View tab = page(home, 2);
        matches = tab.findViewById(R.id.matches);
        messages = tab.findViewById(R.id.messages);
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a new row view, with no recycled view, so nothing carries over
        // between rows.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row's texts joined by "|". */
    static List<String> rows(ListView list, int... ids) {
        // With ids for name, message and time, a row showing x, last and Today 10:00 becomes
        // "x|last|Today 10:00|"; an empty text still adds its bar.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            String line = "";
            for (int id : ids) line += text(row(list, i), id) + "|";
            out.add(line);
        }
        return out;
    }

    /**
     * Makes a mutual, chatting match with chat id c<other> and two messages; the second, 60
     * seconds later, is the one the list shows as last. seconds is Unix time in seconds.
     */
    static void chat(String me, String other, long seconds) {
        put("matches/" + me + "/" + other, "i_like", "1", "like_me", "1", "isChat", "1", "chat_id", "c" + other);
        db().child("conversations/c" + other + "/k1").setValue(new ChatMessage("first", other, false, seconds - 60, me, "text"));
        db().child("conversations/c" + other + "/k2").setValue(new ChatMessage("last", me, false, seconds, other, "text"));
    }

    /** Matches with photo, name and add button; chats with last message and time; a tap opens the chat. */
    @Test
    public void messagesTabListsMatchesAndChats() throws Exception {
        String me = signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann");
        storeUser("u3", "first_name", "Bea");
        storeUser("u4", "first_name", "Cat");
        storeUser("u5", "first_name", "Dee");
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1");
        Calendar now = Calendar.getInstance();
        chat(me, "u3", now.getTimeInMillis() / 1000);
        // Only the date moves back a day, so the HH:mm computed from now fits both the today row
        // and the yesterday row.
        now.add(Calendar.DATE, -1);
        chat(me, "u4", now.getTimeInMillis() / 1000);
        // A fixed older time, which the test expects shown with its full date; the assertion
        // formats it from milliseconds.
        chat(me, "u5", 1600000000L);
        openTab();
        // All four mutual likes appear as matches; only u2, which has no isChat, keeps a visible
        // add button.
        assertEquals(Arrays.asList("Ann|", "Bea|", "Cat|", "Dee|"), rows(matches, R.id.first_name_text));
        assertEquals("pic0-u2", photo(row(matches, 0), R.id.message_photo));
        assertEquals(View.INVISIBLE, row(matches, 1).findViewById(R.id.add_match_button).getVisibility());
        String time = new SimpleDateFormat("HH:mm").format(now.getTime());
        List<String> chats = rows(messages, R.id.messagetext3, R.id.messagetext, R.id.messagetext2);
        // u2 has no conversation, so its row shows No Message and an empty time.
        assertEquals(Arrays.asList("Ann|No Message||", "Bea|last|Today " + time + "|", "Cat|last|Yesterday " + time + "|",
                "Dee|last|" + new SimpleDateFormat("MM/dd/yyyy  HH:mm").format(new Date(1600000000000L)) + "|"), chats);
        assertEquals("pic0-u3", photo(row(messages, 1), R.id.message_photo));
        // Tapping row 1 opens the chat with u3.
        messages.performItemClick(row(messages, 1), 1, 1);
        assertEquals("u3", next(home).getStringExtra("to_ID"));

        View add = row(matches, 0).findViewById(R.id.add_match_button);
        assertEquals(View.VISIBLE, add.getVisibility());
        // Adding a chat must not attach more listeners; it sets isChat on both sides and hides the
        // add button.
        int attached = listeners();
        add.performClick();
        idle();
        assertEquals(attached, listeners());
        assertEquals("1", value("matches/" + me + "/u2/isChat"));
        assertEquals("1", value("matches/u2/" + me + "/isChat"));
        assertEquals(View.INVISIBLE, row(matches, 0).findViewById(R.id.add_match_button).getVisibility());
    }

    /** The tab is built only from mutual likes, and follows changes to them. */
    @Test
    public void messagesTabOnlyMutualLikes() {
        String me = signIn("me@mail.example");
        storeUser("u2", "first_name", "Ann");
        storeUser("u3", "first_name", "Bea");
        storeUser("u4", "first_name", "Cat");
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1");
        // u3 is liked only one way and u4 is not liked by me, so neither appears, even though both
        // have isChat.
        put("matches/" + me + "/u3", "i_like", "1", "isChat", "1");
        put("matches/" + me + "/u4", "i_like", "0", "like_me", "1", "isChat", "1");
        openTab();
        assertEquals(Arrays.asList("Ann|"), rows(matches, R.id.first_name_text));
        assertEquals(Arrays.asList("Ann|"), rows(messages, R.id.messagetext3));
        // Once u3's like_me turns mutual the tab rebuilds; isChat was already set, so u3 shows no
        // add button.
        db().child("matches/" + me + "/u3/like_me").setValue("1");
        idle();
        assertEquals(Arrays.asList("Ann|", "Bea|"), rows(matches, R.id.first_name_text));
        assertEquals(View.INVISIBLE, row(matches, 1).findViewById(R.id.add_match_button).getVisibility());
    }
}
