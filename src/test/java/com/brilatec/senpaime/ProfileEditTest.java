/*
 * Robolectric tests for the profile page and the edit-info screen. They cover the fields the
 * profile shows, saving of the eight info fields, list rows that keep their edits across
 * scrolling, and photo replace, add and delete through gallery, crop and upload. Each test signs
 * in through the inherited helpers and builds the activity. It then drives the screen with clicks,
 * picker dialogs and synthetic touches, and checks the values read back under users/<uid> and on
 * AppData's login user. The private helpers work in one order: open builds the screen, field and
 * row reach a row's EditText, pick answers the picker dialog a field opens, and upload takes one
 * picture from chooser to stored URL.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * A 2000dp-tall screen lays out every list row at once, which the tests relying on field need:
 * field indexes ListView children directly, and a row that was never laid out would give null.
 */
@Config(qualifiers = "h2000dp")
public class ProfileEditTest extends AppTestSupport {

    /** The profile page shows photo 0 and its user, "name, age" and five rows; Setting and Edit info open their screens. */
    @Test
    public void profilePageShowsUserAndOpensSettingAndEditInfo() throws Exception {
        // The pairs after the email seed the profile: first_name and age make up the header, and
        // the remaining five values are the texts the five list rows must show, in this order.
        signIn("me@mail.example", "first_name", "Aki", "age", "24", "watching", "W", "mangas", "M",
                "cosplay", "C", "attending", "Yes", "about", "Hi");
        // The 30x40 PNG is a real, decodable file, so the image loader has something to load from
        // the file URI written into slot 0.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stored.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Slot 0 of the login user's picture list is overwritten directly, so the page shows this
        // file and not whatever signIn stored.
        AppData.getInstance().getLoginUser().getUser_pics().set(0, Uri.fromFile(photo).toString());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.getWindow().getDecorView(), R.id.profile);
        View page = null;
        // The fragment manager can hold several fragments; the loop keeps the view of the last
        // ProfileFragment, and page stays null if there is none, which fails the next assertion.
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) page = f.getView();
        }
        assertEquals("Aki, 24", text(page, R.id.name_tv));
        ImageView image = page.findViewById(R.id.profileimage);
        // Image loading is not finished when the click returns, so the loop sleeps 50 ms and idles
        // the main looper up to 100 times, about 5 seconds, stopping as soon as a drawable
        // appears.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(image.getDrawable());
        ListView list = page.findViewById(R.id.profilelistview);
        // Titles and texts are stored as flat pairs: row i reads its title from index 2*i and its
        // text from 2*i+1, so row 3 expects "Attending an Upcoming Anime Expo/Con?" and "Yes".
        String[] expected = {"Anime Currently Watching", "W", "Favorite Animes & Mangas", "M",
                "Favorite Character to COSPLAY", "C", "Attending an Upcoming Anime Expo/Con?", "Yes", "About Me", "Hi"};
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // A null convertView makes the adapter build a fresh row, so the check covers all five
            // rows whether or not they are on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[2 * i], text(row, R.id.title));
            assertEquals(expected[2 * i + 1], text(row, R.id.item_text));
        }
        click(page, R.id.setting);
        assertEquals(SettingActivity.class.getName(), next(home).getComponent().getClassName());
        click(page, R.id.editinfo);
        assertEquals(EditinfoActivity.class.getName(), next(home).getComponent().getClassName());
    }

    /** The eight fields, age and gender from their pickers, are saved with updateChildren and to AppData, then the screen closes. */
    @Test
    public void editInfoSavesEightFields() {
        // With no seed pairs, the test later expects user_pics/0 to still read pic0-<uid>, so Save
        // must leave the photo list as it was.
        String uid = signIn("me@mail.example");
        Activity edit = open();
        ListView list = edit.findViewById(R.id.editinfolist);
        // Null marks the age and gender rows, which are not typed but set through their pickers
        // below.
        String[] typed = {"Rin", null, null, "Show", "Manga", "Hero", "Maybe", "Me"};
        for (int i = 0; i < 8; i++) if (typed[i] != null) field(list, i).setText(typed[i]);
        // Index 12 saves age "30", and index 0 saves gender "Male"; the sign-up test's index 42
        // giving "60" agrees, so age choices count up from 18.
        pick(field(list, 1), 12);
        pick(field(list, 2), 0);
        click(edit.getWindow().getDecorView(), R.id.editinfo_savebtn);
        String[] keys = {"first_name", "age", "gender", "watching", "mangas", "cosplay", "attending", "about"};
        String[] saved = {"Rin", "30", "Male", "Show", "Manga", "Hero", "Maybe", "Me"};
        // Keys follow the row order, so keys[i] is checked against the value entered in row i.
        for (int i = 0; i < 8; i++) assertEquals(saved[i], value("users/" + uid + "/" + keys[i]));
        assertEquals("pic0-" + uid, value("users/" + uid + "/user_pics/0"));
        SenpaiMEUser user = AppData.getInstance().getLoginUser();
        assertEquals("Rin", user.getFirst_name());
        assertEquals("30", user.getAge());
        assertEquals("Male", user.getGender());
        assertEquals("Me", user.getAbout());
        assertTrue(edit.isFinishing());
    }

    /** On a phone: rows edited, scrolled away and back keep their own text, and Save sends them all. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void editInfoKeepsEditsOfRowsScrolledAway() {
        // The seeded first_name, age and watching values are overwritten by the typed ones, so the
        // assertions only pass if the edits win over the stored data.
        String uid = signIn("me@mail.example", "first_name", "Mika", "age", "27", "watching", "Frieren");
        Activity edit = open();
        ListView list = edit.findViewById(R.id.editinfolist);
        String[] typed = {"Mikasa", "29", "Male", "Dandadan", "Manga", "Hero", "Maybe", "Me"};
        // row takes adapter positions, so each call is valid only while that position is on
        // screen; rows 0 to 3 are edited before any scrolling.
        row(list, 0).setText(typed[0]);
        pick(row(list, 1), 11);
        pick(row(list, 2), 0);
        row(list, 3).setText(typed[3]);
        // A 3000 px upward drag reaches the bottom of the phone-sized list, and the assertion
        // proves rows 0 to 2 have left the screen, so their views may be reused.
        drag(list, -3000);
        assertTrue(list.getFirstVisiblePosition() > 2);
        for (int i = 4; i < 8; i++) {
            // Rows 4 to 7 must be typing fields, focusable in touch mode with a real input type,
            // and not picker rows opened by a click.
            assertTrue(row(list, i).isFocusableInTouchMode() && row(list, i).getInputType() != InputType.TYPE_NULL);
            row(list, i).setText(typed[i]);
        }
        drag(list, 3000);
        assertEquals(0, list.getFirstVisiblePosition());
        // After scrolling back to the top, each recycled row must show the text of its own
        // position and not text left by another row.
        showsOwnText(list, typed);
        drag(list, -3000);
        showsOwnText(list, typed);
        click(edit.getWindow().getDecorView(), R.id.editinfo_savebtn);
        String[] keys = {"first_name", "age", "gender", "watching", "mangas", "cosplay", "attending", "about"};
        for (int i = 0; i < 8; i++) assertEquals(typed[i], value("users/" + uid + "/" + keys[i]));
        assertEquals("Mikasa", AppData.getInstance().getLoginUser().getFirst_name());
        // A new HomeActivity shows the header built from the saved login user, so "Mikasa, 29"
        // confirms both the typed name and the picked age reached it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home.getWindow().getDecorView(), R.id.profile);
        assertEquals("Mikasa, 29", text(home.getWindow().getDecorView(), R.id.name_tv));
    }

    /**
     * Converts an adapter position to a child index; for example, with position 3 first on screen,
     * position 5 is child 2. A position that is off screen gives a null child and a failure.
     */
    private static EditText row(ListView list, int position) {
        return field(list, position - list.getFirstVisiblePosition());
    }

    private static void showsOwnText(ListView list, String[] typed) {
        // Only the visible rows are compared, and the bound stops at position 7 so that typed is
        // never indexed past its eight values.
        for (int i = list.getFirstVisiblePosition(); i <= Math.min(list.getLastVisiblePosition(), 7); i++) {
            assertEquals(typed[i], row(list, i).getText().toString());
        }
    }

    /** Drags a finger dy pixels up or down the list and holds it still before lifting, so that the list does not fling. */
    private static void drag(ListView list, int dy) {
        // The finger starts 10 px from the edge it moves away from: near the bottom for an upward
        // drag, near the top for a downward one.
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = dy < 0 ? list.getHeight() - 10 : 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves of dy/20 come 50 ms apart; for dy = -3000 that is 150 px per step over one
        // second.
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        // The last move repeats the end point 950 ms after the previous one, and the lift comes at
        // the same moment, so the measured speed is near zero.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Slot 0 is replaced and slot 1 added through gallery, crop and upload; slot 1 is then deleted; the buttons follow. */
    @Test
    public void editInfoReplacesAddsAndDeletesPhotos() throws Exception {
        String uid = signIn("me@mail.example");
        // The permissions are granted before any photo button is tapped, since upload expects the
        // chooser's first item to start a pick intent straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = open();
        // btn1 writes slot 0, replacing the existing picture; btn2 writes slot 1, adding a new
        // one.
        String url0 = upload(edit, R.id.btn1, false);
        assertEquals(url0, value("users/" + uid + "/user_pics/0"));
        String url1 = upload(edit, R.id.btn2, false);
        assertEquals(url1, value("users/" + uid + "/user_pics/1"));
        assertEquals(url1, AppData.getInstance().getLoginUser().getUser_pics().get(1));
        // Once slot 1 is filled, its button shows the delete image and the next button, btn3,
        // shows the add image.
        assertEquals(R.drawable.btn_photo_delete, background(edit, R.id.btn2));
        assertEquals(R.drawable.btn_chat_add, background(edit, R.id.btn3));

        click(edit.getWindow().getDecorView(), R.id.btn2);
        // Tapping a filled button again opens a dialog whose first item deletes that picture.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        // Deleting writes an empty string into the slot rather than removing the key, and
        // AppData's copy follows; slot 0 keeps its URL.
        assertEquals("", value("users/" + uid + "/user_pics/1"));
        List<String> pics = AppData.getInstance().getLoginUser().getUser_pics();
        assertEquals("", pics.get(1));
        assertEquals(url0, pics.get(0));
        assertEquals(R.drawable.btn_chat_add, background(edit, R.id.btn2));
    }

    /** A cropped photo that cannot be read uploads nothing: no overlay is left up, and the earlier photo is not sent again. */
    @Test
    @Config(shadows = SignupTest.DecodingMedia.class)
    public void editInfoUnreadablePhotoUploadsNothing() throws Exception {
        // The DecodingMedia shadow makes getBitmap open the cropped file for real, so deleting
        // that file before the result arrives makes the read fail.
        String uid = signIn("me@mail.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = open();
        upload(edit, R.id.btn1, true);
        // After the failed read, the most recent dialog must not still be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A good upload fills slot 0 first; a lost picture on btn2 must then leave slot 1 empty
        // and not write the earlier picture into it.
        String url0 = upload(edit, R.id.btn1, false);
        upload(edit, R.id.btn2, true);
        assertEquals(url0, value("users/" + uid + "/user_pics/0"));
        assertEquals("", value("users/" + uid + "/user_pics/1"));
    }

    private static Activity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditinfoActivity.class);
        return Robolectric.buildActivity(EditinfoActivity.class, intent).setup().get();
    }

    /**
     * getChildAt counts laid-out rows, not adapter positions; the cast assumes every row holds an
     * EditText with id item_text.
     */
    private static EditText field(ListView list, int row) {
        return (EditText) list.getChildAt(row).findViewById(R.id.item_text);
    }

    /**
     * Clicking the field opens the picker dialog. Its first content child is a column with the
     * NumberPicker as child 1 and the button bar as child 2, and the button is found by its "Done"
     * label rather than its position.
     */
    private static void pick(EditText field, int index) {
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) picker.findViewById(android.R.id.content);
        ViewGroup column = (ViewGroup) box.getChildAt(0);
        ((NumberPicker) column.getChildAt(1)).setValue(index);
        ViewGroup buttons = (ViewGroup) column.getChildAt(2);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if ("Done".equals(((Button) buttons.getChildAt(i)).getText().toString())) buttons.getChildAt(i).performClick();
        }
        idle();
    }

    private static int background(Activity activity, int id) {
        // Reports the drawable resource the view's background was inflated from, so the tests can
        // tell the add and delete button images apart.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Taps a photo button, picks a new picture from the gallery, crops it and returns the uploaded URL; or loses the cropped file. */
    private static String upload(Activity edit, int button, boolean lost) throws Exception {
        click(edit.getWindow().getDecorView(), button);
        // The chooser's first item is the gallery, which the ACTION_PICK check below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        ShadowActivity shadow = shadowOf(edit);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 900x1500 PNG is written so that the crop screen and the later decode have actual
        // pixels.
        File file = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(900, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The real CropImageActivity is run from the crop intent, and the second child of its
        // layout root is clicked to finish the crop.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        // In the lost case, the crop must have written cropped.jpg, since delete has to succeed,
        // and the file is removed before its result is delivered.
        if (lost) assertTrue(new File(edit.getCacheDir(), "cropped.jpg").delete());
        // The cropper's own result code and intent are handed back, as the system would do when it
        // finishes.
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        if (lost) return null;
        // btn1 maps to slot 0; any other button is read from slot 1.
        String url = AppData.getInstance().getLoginUser().getUser_pics().get(button == R.id.btn1 ? 0 : 1);
        assertTrue(url.startsWith("file:"));
        return url;
    }
}
