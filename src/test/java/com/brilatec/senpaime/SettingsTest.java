/*
 * Tests for the settings screen and its sub-screens: place search for the location, About, the
 * invite share, Show me, sign out, the distance seek bar and the age range slider. Each test signs
 * in, opens SettingActivity through open, clicks controls by id under root, and checks the values
 * under users/<uid> and on AppData's login user. Sub-screens are built from the intent the
 * settings screen started, and their results are handed back through the activity shadow.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.apptik.widget.MultiSlider;

public class SettingsTest extends AppTestSupport {

    /** The place search result goes to AppData, the login user and users/<uid>. */
    @Test
    public void locationComesFromPlaceSearch() {
        String uid = signIn("me@mail.example");
        SettingActivity settings = open();
        click(root(settings), R.id.location);
        ShadowActivity shadow = shadowOf(settings);
        // The location click must start the place search for a result; that intent is run in a
        // real PlaceAutocompleteActivity.
        ShadowActivity.IntentForResult search = shadow.getNextStartedActivityForResult();
        Activity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search.intent).setup().get();
        // In the search layout, child 0 is the query field and child 2 the result list; clicking
        // the first result after typing "osaka" sets the search's result.
        ViewGroup box = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) box.getChildAt(0)).setText("osaka");
        ((ListView) box.getChildAt(2)).performItemClick(null, 0, 0);
        shadow.receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        idle();
        // The chosen place is stored in three places: AppData, the login user and the database,
        // with coordinates kept as strings.
        assertEquals("Osaka, Japan", AppData.getInstance().getM_location());
        assertEquals("34.6937", AppData.getInstance().getM_coor_lat());
        assertEquals("135.5023", AppData.getInstance().getM_coor_lng());
        SenpaiMEUser user = AppData.getInstance().getLoginUser();
        assertEquals("Osaka, Japan", user.getLocation());
        assertEquals("34.6937", user.getCoor_lat());
        assertEquals("Osaka, Japan", value("users/" + uid + "/location"));
        assertEquals("34.6937", value("users/" + uid + "/coor_lat"));
        assertEquals("135.5023", value("users/" + uid + "/coor_lng"));
    }

    /** About shows its text and closes, Invite shares the text, Show me opens, sign out disables and returns to the start. */
    @Test
    public void aboutInviteShowmeAndSignOut() {
        String uid = signIn("me@mail.example");
        SettingActivity settings = open();
        click(root(settings), R.id.about_tv);
        Intent about = next(settings);
        Activity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewGroup box = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The third child of About's layout root must show the about_text string.
        assertEquals(page.getString(R.string.about_text), ((TextView) box.getChildAt(2)).getText().toString());
        click(root(page), R.id.about_back_btn);
        assertTrue(page.isFinishing());

        click(root(settings), R.id.invite_tv);
        Intent invite = next(settings);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("text/plain", invite.getType());
        // Only the opening of the shared text is checked, so the rest of the message can change.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hey, check out this app I'm using called SenpaiME!"));
        click(root(settings), R.id.showme);
        assertEquals(ShowmeActivity.class.getName(), next(settings).getComponent().getClassName());

        click(root(settings), R.id.sign_out_btn);
        // Sign out writes isdisabled as the string "true", clears the Firebase user, starts
        // MainActivity and finishes the settings screen.
        assertEquals("true", value("users/" + uid + "/isdisabled"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(MainActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    /** Settings rules: distance shows "N mi" or "100+ mi" and is saved on release; the age range is saved as "min-max". */
    @Test
    public void distanceAndAgeLabelsAndSavedValues() {
        // The seeded distance and age range set the starting label, the bar position and the range
        // text.
        String uid = signIn("me@mail.example", "show_distance", "35", "show_age", "20-40");
        SettingActivity settings = open();
        TextView distance = settings.findViewById(R.id.distance_text);
        SeekBar bar = settings.findViewById(R.id.seekBar);
        assertEquals("35 mi", distance.getText().toString());
        assertEquals(35, bar.getProgress());
        assertEquals("20-40", text(root(settings), R.id.age_text));

        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Moving the bar updates the label at once, but the stored value stays "35" until
        // onStopTrackingTouch runs.
        bar.setProgress(100);
        // Progress 100 is shown as "100+ mi" yet stored as "100"; lower values such as 42 are
        // shown as "42 mi".
        assertEquals("100+ mi", distance.getText().toString());
        assertEquals("35", value("users/" + uid + "/show_distance"));
        listener.onStopTrackingTouch(bar);
        idle();
        assertEquals("100", value("users/" + uid + "/show_distance"));
        assertEquals("100", AppData.getInstance().getLoginUser().getShow_distance());
        bar.setProgress(42);
        listener.onStopTrackingTouch(bar);
        idle();
        assertEquals("42 mi", distance.getText().toString());
        assertEquals("42", value("users/" + uid + "/show_distance"));

        MultiSlider ages = settings.findViewById(R.id.range_slider5);
        // Thumb 1 is the upper bound; moving it saves straight away, with no release step: 40
        // becomes 30, giving "20-30".
        ages.getThumb(1).setValue(30);
        idle();
        assertEquals("20-30", text(root(settings), R.id.age_text));
        assertEquals("20-30", value("users/" + uid + "/show_age"));
        // Thumb 0 is the lower bound: moving it from 20 to 25 gives "25-30" in the database and on
        // the login user.
        ages.getThumb(0).setValue(25);
        idle();
        assertEquals("25-30", value("users/" + uid + "/show_age"));
        assertEquals("25-30", AppData.getInstance().getLoginUser().getShow_age());
    }

    /** Each Show me row moves the check mark and colour and is saved to AppData and users/<uid>/show_gender. */
    @Test
    public void showMeChoicesAreMarkedAndSaved() {
        String uid = signIn("me@mail.example");
        SettingActivity settings = open();
        click(root(settings), R.id.showmetext);
        Activity showme = Robolectric.buildActivity(ShowmeActivity.class, next(settings)).setup().get();
        // With no show_gender seeded, the screen opens with Men and Women marked.
        assertMarked(showme, R.id.manandwomenimage, R.id.menandwomen_tv);
        String[] choices = {"Men", "Women", "Men and Women"};
        int[][] rows = {{R.id.men_tv, R.id.manimage}, {R.id.women_tv, R.id.womenimage},
                {R.id.menandwomen_tv, R.id.manandwomenimage}};
        for (int i = 0; i < 3; i++) {
            click(root(showme), rows[i][0]);
            assertMarked(showme, rows[i][1], rows[i][0]);
            assertEquals(choices[i], AppData.getInstance().getLoginUser().getShow_gender());
            assertEquals(choices[i], value("users/" + uid + "/show_gender"));
        }
    }

    /**
     * Requires exactly one check image, on the chosen row, with the other images empty, and
     * exactly the chosen label in colorRed0, compared as resolved colour ints.
     */
    private static void assertMarked(Activity showme, int image, int label) {
        int red = showme.getResources().getColor(R.color.colorRed0);
        for (int id : new int[]{R.id.manimage, R.id.womenimage, R.id.manandwomenimage}) {
            ImageView view = showme.findViewById(id);
            if (id == image) assertEquals(R.drawable.tbl_check, shadowOf(view.getDrawable()).getCreatedFromResId());
            else assertNull(view.getDrawable());
        }
        for (int id : new int[]{R.id.men_tv, R.id.women_tv, R.id.menandwomen_tv}) {
            assertEquals(id == label, ((TextView) showme.findViewById(id)).getCurrentTextColor() == red);
        }
    }

    private static SettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
