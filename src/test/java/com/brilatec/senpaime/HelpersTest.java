/*
 * Checks small helpers outside the screens: date labels, base64 bitmap round trips, dp to pixel
 * conversion and JSON parsing of user records. The clock set-up fixes the zone to UTC, so hhmm can
 * compute the expected HH:mm straight from epoch seconds.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.TimeZone;

public class HelpersTest extends AppTestSupport {
    private static final long DAY = 86400;
    private TimeZone zone;
    private long now;

    @Before
    public void utcClock() throws Exception {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Within two seconds of a minute's end it waits 2.5 seconds. That keeps now and the clock
        // the helpers read in the same minute, and so also in the same day.
        if (System.currentTimeMillis() % 60000 > 58000) Thread.sleep(2500);
        now = System.currentTimeMillis() / 1000;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Correct only in UTC. For example, 90061 % 86400 = 3661, which gives 01 hours and 61 / 60 =
     * 01 minutes, so "01:01".
     */
    private static String hhmm(long seconds) {
        return String.format("%02d:%02d", seconds % DAY / 3600, seconds % 3600 / 60);
    }

    /** Date labels of the message list, its adapter and the chat rows: Today, Yesterday, or the date for seconds stamps. */
    @Test
    public void dateLabelsForTodayYesterdayAndOlder() {
        Context context = RuntimeEnvironment.getApplication();
        MaessageFragment messages = new MaessageFragment();
        MessageAdapter list = new MessageAdapter(context, 0, new ArrayList<Chat>());
        ChatactivityAdapter chat = new ChatactivityAdapter(context, 0, new ArrayList<ChatMessage>(), "");
        // Older stamps are in seconds and fall back to the full date form, with two spaces before
        // the time.
        long older = 1700000000L;
        for (String[] row : new String[][]{
                {messages.DateFunction(now), "Today " + hhmm(now)},
                {messages.DateFunction(now - DAY), "Yesterday " + hhmm(now)},
                {messages.DateFunction(older), "11/14/2023  22:13"},
                {list.DateFunction(now), "Today " + hhmm(now)},
                {list.DateFunction(now - DAY), "Yesterday" + hhmm(now)},
                {list.DateFunction(older), "11/14/2023  22:13"},
                {chat.DateFunction(now), "Today " + hhmm(now)},
                {chat.DateFunction(now - DAY), "Yesterday " + hhmm(now)},
                {chat.DateFunction(older), "11/14/2023  22:13"}}) {
            assertEquals(row[1], row[0]);
        }
    }

    /** ChatActivity.DateFunction takes milliseconds and marks "Today" by the day, not by the HH:mm text. */
    @Test
    public void chatScreenDateLabelComparesDays() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).get();
        // now % DAY * 1000 is the same clock time on the first day of the epoch. It is at most
        // 86,400,000 ms, so it fits an int. Being a different day, it shows only HH:mm, without
        // Today.
        int sameClock = (int) (now % DAY * 1000);
        assertEquals(hhmm(now), chat.DateFunction(sameClock));
    }

    /** An image encoded by EditinfoFragment.encodeTobase64 decodes back through TinderCard.decodeBase64. */
    @Test
    public void base64RoundTrip() {
        // A 6 by 8 image with one red pixel: getting the exact color back shows the round trip
        // keeps the pixel data.
        Bitmap image = Bitmap.createBitmap(6, 8, Bitmap.Config.ARGB_8888);
        image.setPixel(2, 3, Color.RED);
        Bitmap back = TinderCard.decodeBase64(EditinfoFragment.encodeTobase64(image));
        assertEquals(6, back.getWidth());
        assertEquals(8, back.getHeight());
        assertEquals(Color.RED, back.getPixel(2, 3));
    }

    /** dp and pixel conversions use the screen density (xhdpi: 2 px per dp). */
    @Test
    @Config(qualifiers = "xhdpi")
    public void dpPixelConversions() {
        Context context = RuntimeEnvironment.getApplication();
        // At xhdpi the density is 2, so 145 dp is 290 px and back again, and 16 dp is 32 px.
        assertEquals(290f, TinderCard.convertDpToPixel(145, context), 0.001f);
        assertEquals(145f, TinderCard.convertPixelsToDp(290, context), 0.001f);
        assertEquals(32f, ChatActivity.dpToPx(context, 16), 0.001f);
    }

    /** parseJSON of SenpaiMEUser and SenpaiMEOtherUser (which also returns a SenpaiMEUser) read the record's keys. */
    @Test
    public void parseJsonReadsUserRecords() {
        String json = "{\"uid\":\"u1\",\"first_name\":\"Aki\",\"age\":\"24\",\"user_pics\":[\"a\",\"\"],\"isdisabled\":true}";
        SenpaiMEUser[] users = {SenpaiMEUser.parseJSON(json), SenpaiMEOtherUser.parseJSON(json)};
        for (SenpaiMEUser user : users) {
            assertEquals("u1", user.getUid());
            assertEquals("Aki", user.getFirst_name());
            assertEquals("24", user.getAge());
            assertEquals("a", user.getUser_pics().get(0));
            assertEquals(2, user.getUser_pics().size());
            assertTrue(user.getIsdisabled());
        }
        // An empty object still yields a non-null, empty picture list, while an empty string
        // yields no user at all.
        assertTrue(SenpaiMEUser.parseJSON("{}").getUser_pics().isEmpty());
        assertNull(SenpaiMEUser.parseJSON(""));
    }
}
