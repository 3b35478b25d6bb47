/*
 * Drives ChatActivity and OhterProfileActivity against the data set up by matched(). That data is
 * a signed-in user and u2, who like each other both ways, sit one degree of latitude apart and
 * have no chat_id yet. open() starts a chat with u2 and send() types a message and taps send.
 * conversation() checks that both match records name the same chat_id, then reads the shared
 * message map. The tests cover what the chat screen shows and writes, how the first message
 * creates the chat_id, report and unmatch, and that listeners are released.
 */
package com.brilatec.senpaime;

import static com.brilatec.senpaime.MatchPopupTest.photo;
import static com.brilatec.senpaime.MatchPopupTest.put;
import static com.brilatec.senpaime.MessagesTest.row;
import static com.brilatec.senpaime.MessagesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatTest extends AppTestSupport {
    String me;
    ActivityController<ChatActivity> controller;
    ChatActivity chat;
    View screen;

    void matched() {
        // Only latitude differs between the two users, 10.0 and 11.0, which otherProfile expects
        // to show as 68 miles.
        me = signIn("me@mail.example", "coor_lat", "10.0", "coor_lng", "20.0");
        storeUser("u2", "first_name", "Ann", "age", "24", "coor_lat", "11.0", "coor_lng", "20.0",
                "watching", "W", "mangas", "M", "cosplay", "C", "attending", "A", "about", "Hi");
        // Both sides' match records are written in full, with isChat but no chat_id, so the first
        // send has to create it.
        put("matches/" + me + "/u2", "i_like", "1", "like_me", "1", "isChat", "1");
        put("matches/u2/" + me, "i_like", "1", "like_me", "1", "isChat", "1");
    }

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("to_ID", "u2");
        // setup() runs create, start and resume. Each call to open replaces controller, chat and
        // screen without destroying the earlier activity.
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        chat = controller.get();
        screen = chat.getWindow().getDecorView();
        idle();
    }

    void send(String text) {
        ((EditText) chat.findViewById(R.id.sendmessagetext)).setText(text);
        click(screen, R.id.sendbutton);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> conversation() {
        Object id = value("matches/" + me + "/u2/chat_id");
        // Both users' match records must hold the same chat_id before the messages are read under
        // it.
        assertEquals(id, value("matches/u2/" + me + "/chat_id"));
        return (Map<String, Object>) value("conversations/" + id);
    }

    /** Partner, sending, in/out rows, view profile, report and unmatch. */
    @Test
    public void chatWithMatch() throws Exception {
        matched();
        open();
        assertEquals("Ann, 24", text(screen, R.id.receive_name));
        assertEquals("pic0-u2", photo(screen, R.id.receive_profile));
        send("hello");
        // Copies the only message so its timestamp can be removed and checked on its own.
        Map<String, Object> sent = new HashMap<>((Map<String, Object>) conversation().values().iterator().next());
        long seconds = (Long) sent.remove("timestamp");
        // Comparing with System.currentTimeMillis() / 1000 within 60 shows the stamp is in
        // seconds; a milliseconds value would be about a thousand times too large.
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) < 60);
        Map<String, Object> expected = new HashMap<>();
        expected.put("content", "hello");
        expected.put("fromID", me);
        expected.put("isRead", false);
        expected.put("toID", "u2");
        expected.put("type", "text");
        assertEquals(expected, sent);
        // u2's reply is written straight into the conversation under key z, and the open chat's
        // listener picks it up on idle.
        db().child("conversations/" + value("matches/" + me + "/u2/chat_id") + "/z")
                .setValue(new ChatMessage("hi back", "u2", false, 1600000000L, me, "text"));
        idle();
        ListView list = chat.findViewById(R.id.messageview);
        // Today's label is "Today " plus HH:mm of the sent seconds. The older stamp, 1600000000
        // seconds, is multiplied by 1000 and shown in the full date format, with two spaces before
        // the time.
        String today = "Today " + new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
        String older = new SimpleDateFormat("MM/dd/yyyy  HH:mm").format(new Date(1600000000000L));
        assertEquals(Arrays.asList("hello|" + today + "|", "hi back|" + older + "|"), rows(list, R.id.messagetext, R.id.time));
        // Rows for the signed-in user's own messages have no sender picture, while u2's row shows
        // u2's first photo.
        assertNull(row(list, 0).findViewById(R.id.sender_profile));
        assertEquals("pic0-u2", photo(row(list, 1), R.id.sender_profile));

        click(screen, R.id.viewprofilebtn);
        Intent profile = next(chat);
        assertEquals(OhterProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("to_ID"));

        // The unmatch button opens a sheet. Choosing report there shows the partner's first name,
        // and picking a reason writes report/<me>/u2 and closes the sheet.
        click(screen, R.id.unmatch);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(sheet, R.id.report);
        assertEquals("We won't tell Ann", text(sheet, R.id.report_text));
        click(sheet, R.id.in_appro);
        assertEquals("Inappropriate photos", value("report/" + me + "/u2"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Unmatching rewrites both match records whole. The user's own i_like and the partner's
        // like_me become 0, and isChat and chat_id disappear, since each map must equal exactly
        // two keys.
        click(screen, R.id.unmatch);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.unmatch_user);
        Map<String, Object> mine = new HashMap<>();
        mine.put("i_like", "0");
        mine.put("like_me", "1");
        assertEquals(mine, value("matches/" + me + "/u2"));
        Map<String, Object> theirs = new HashMap<>();
        theirs.put("i_like", "1");
        theirs.put("like_me", "0");
        assertEquals(theirs, value("matches/u2/" + me));
        assertTrue(chat.isFinishing());
    }

    /** OhterProfileActivity from the chat's Intent: photo, "name, age", distance and five info rows. */
    @Test
    public void otherProfile() throws Exception {
        matched();
        open();
        click(screen, R.id.viewprofilebtn);
        // The intent taken from the view-profile click is fed to a real OhterProfileActivity, so
        // the extras ChatActivity sends are what get tested.
        OhterProfileActivity profile = Robolectric.buildActivity(OhterProfileActivity.class, next(chat)).setup().get();
        idle();
        View view = profile.getWindow().getDecorView();
        assertEquals("Ann, 24", text(view, R.id.othername_agetext));
        assertEquals("pic0-u2", photo(view, R.id.otherprofile));
        assertEquals("68 mile away", text(view, R.id.distance_text));
        assertEquals(Arrays.asList("Anime Currently Watching|W|", "Favorite Animes & Mangas|M|",
                "Favorite Character to COSPLAY|C|", "Attending an Upcoming Anime Expo/Con?|A|", "About Me|Hi|"),
                rows(profile.findViewById(R.id.profileother_listview), R.id.title, R.id.item_text));
    }

    /** A profile without pictures or coordinates still shows its name and rows; a deleted user's closes. */
    @Test
    public void otherProfileOfPartialOrDeletedUser() {
        matched();
        // Removing user_pics and coor_lat checks that a missing picture and missing coordinates do
        // not stop the name and the five info rows from showing.
        db().child("users/u2/user_pics").setValue(null);
        db().child("users/u2/coor_lat").setValue(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OhterProfileActivity.class).putExtra("to_ID", "u2");
        OhterProfileActivity profile = Robolectric.buildActivity(OhterProfileActivity.class, intent).setup().get();
        idle();
        assertEquals("Ann, 24", text(profile.getWindow().getDecorView(), R.id.othername_agetext));
        assertEquals(5, ((ListView) profile.findViewById(R.id.profileother_listview)).getCount());
        // The same intent object is reused with a uid that has no record, and the activity answers
        // by finishing.
        intent.putExtra("to_ID", "gone");
        profile = Robolectric.buildActivity(OhterProfileActivity.class, intent).setup().get();
        idle();
        assertTrue(profile.isFinishing());
    }

    /** The first message creates one chat_id on both sides; later messages, also from a reopened chat, reuse it. */
    @Test
    public void chatIdCreatedOnceAndReused() {
        matched();
        open();
        assertNull(value("matches/" + me + "/u2/chat_id"));
        send("one");
        Object id = value("matches/" + me + "/u2/chat_id");
        assertNotNull(id);
        send("two");
        assertEquals(2, conversation().size());
        // Reopening builds a new activity, which must find the stored chat_id and list all three
        // messages, including those sent from the first one.
        open();
        send("three");
        assertEquals(id, value("matches/" + me + "/u2/chat_id"));
        assertEquals(3, conversation().size());
        assertEquals(Arrays.asList("one|", "two|", "three|"), rows(chat.findViewById(R.id.messageview), R.id.messagetext));
    }

    /** A chat_id stored before the match listener has delivered it is kept, not replaced by a new one. */
    @Test
    public void sendKeepsChatIdNotYetDelivered() {
        matched();
        open();
        // These writes happen without idle(), so the activity's match listener has not yet
        // delivered c1 when send runs.
        db().child("matches/" + me + "/u2/chat_id").setValue("c1");
        db().child("matches/u2/" + me + "/chat_id").setValue("c1");
        send("late");
        assertEquals("c1", value("matches/" + me + "/u2/chat_id"));
        assertEquals(1, conversation().size());
        assertEquals(Arrays.asList("late|"), rows(chat.findViewById(R.id.messageview), R.id.messagetext));
    }

    /** Sending keeps one listener on the match and one on the conversation; unmatching and leaving release all. */
    @Test
    public void chatListenersDoNotPileUp() throws Exception {
        matched();
        open();
        send("one");
        send("two");
        send("three");
        assertEquals(2, listeners());
        // Destroying the controller alone must bring the count back to zero.
        controller.destroy();
        assertEquals(0, listeners());
        open();
        click(screen, R.id.unmatch);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.unmatch_user);
        // Unmatching finishes the activity, and the remaining lifecycle steps must still leave no
        // listener attached.
        controller.pause().stop().destroy();
        assertEquals(0, listeners());
    }
}
