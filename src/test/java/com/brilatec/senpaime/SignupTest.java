/*
 * Tests for the sign-up path. The email, password, first-name, gender, age and photo screens pass
 * their values on as intent extras, ending in account creation, the users/<uid> record, the photo
 * upload and Home. The DecodingMedia shadow applies to the whole class and is reused by
 * ProfileEditTest; with it, MediaStore bitmaps decode real files, so picture sizes and missing
 * files behave as on a device. The static helpers are shared steps, and start also checks that the
 * intent a screen started names the expected activity.
 */
package com.brilatec.senpaime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Native graphics mode gives real bitmap encoding and decoding, which the size checks on the
 * cropped and stored pictures rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SignupTest.DecodingMedia.class)
public class SignupTest extends AppTestSupport {

    /** Robolectric's getBitmap gives a 100x100 stand-in; this decodes the file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // A missing file makes openInputStream throw, and the exception leaves getBitmap; data
            // that does not decode gives null.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Chooses item index on the picker dialog the screen shows, and submits it. */
    static void pick(int index) {
        // The dialog must be showing, so a step that opened no picker fails here rather than on a
        // stale dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup box = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((NumberPicker) box.getChildAt(1)).setValue(index);
        ((ViewGroup) box.getChildAt(2)).getChildAt(1).performClick();
        idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails unless the previous screen started exactly this activity; an intent with no
        // component throws here.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Bitmap decode(File file) throws Exception {
        // Reads the file's bytes and decodes them directly, without the shadow; undecodable bytes
        // give null.
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The email sign-up steps, photo pick and crop, account, record, upload and home. */
    @Test
    public void emailSignupCreatesTheAccount() throws Exception {
        // The location is seeded both in AppData and in the first screen's extras, and it must
        // reach the photo screen's extras unchanged.
        AppData.getInstance().setM_location("Osaka, Japan");
        AppData.getInstance().setM_coor_lat("34.69");
        AppData.getInstance().setM_coor_lng("135.5");
        Intent first = new Intent(RuntimeEnvironment.getApplication(), SignupActivity.class)
                .putExtra("coor_lat", "34.69").putExtra("coor_lng", "135.5").putExtra("location", "Osaka, Japan");
        SignupActivity signup = start(SignupActivity.class, first);
        type(signup, R.id.signup_email, "new.user@mail.com");
        click(signup.getWindow().getDecorView(), R.id.signupnext_btn1);

        SetPasswordActivity password = start(SetPasswordActivity.class, next(signup));
        View hint = password.findViewById(R.id.showletter);
        // The hint is visible at 7 characters ("secret1") and hidden at 8 ("secret12").
        type(password, R.id.password_text, "secret1");
        assertEquals(View.VISIBLE, hint.getVisibility());
        type(password, R.id.password_text, "secret12");
        assertEquals(View.INVISIBLE, hint.getVisibility());
        click(password.getWindow().getDecorView(), R.id.signupnext_btn2);

        FirstnameActivity name = start(FirstnameActivity.class, next(password));
        type(name, R.id.firstname_text, "Aiko");
        click(name.getWindow().getDecorView(), R.id.loginnext_btn6);

        GenderActivity gender = start(GenderActivity.class, next(name));
        // Index 1 on the gender picker gives "Female"; index 42 on the age picker gives "60".
        pick(1);
        assertEquals("Female", text(gender.getWindow().getDecorView(), R.id.gendertext));
        click(gender.getWindow().getDecorView(), R.id.loginnext_btn3);

        AgeActivity age = start(AgeActivity.class, next(gender));
        pick(42);
        assertEquals("60", text(age.getWindow().getDecorView(), R.id.agetext));
        click(age.getWindow().getDecorView(), R.id.loginnext_btn4);

        Intent toPhoto = next(age);
        String[][] extras = {{"email", "new.user@mail.com"}, {"password", "secret12"}, {"first_name", "Aiko"},
                {"gender", "Female"}, {"age", "60"}, {"coor_lat", "34.69"}, {"coor_lng", "135.5"}, {"location", "Osaka, Japan"}};
        // Every value gathered so far must arrive as a string extra; the key is the failure
        // message.
        for (String[] extra : extras) assertEquals(extra[0], extra[1], toPhoto.getStringExtra(extra[0]));

        PhotoActivity photo = start(PhotoActivity.class, toPhoto);
        ShadowActivity shadow = shadowOf(photo);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(photo.getWindow().getDecorView(), R.id.btn1);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Upload Photo", shadowOf(chooser).getTitle().toString());
        // The chooser's first item is the gallery pick.
        shadowOf(chooser).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        File picture = new File(photo.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(900, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
        ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Bitmap cropped = decode(new File(photo.getCacheDir(), "cropped.jpg"));
        // The crop keeps a 3:4 width-to-height ratio: for 450x600, 3*600 and 4*450 are both 1800.
        assertEquals(3 * cropped.getHeight(), 4 * cropped.getWidth());
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(photo.largeimage.getDrawable() != null);

        // Next creates the account, writes the record and uploads the picture, then starts Home.
        click(photo.getWindow().getDecorView(), R.id.next_btn);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) value("users/" + uid);
        // Besides the entered values, the record has defaults: an empty last_name and about,
        // show_age "18-60", show_distance "100", show_gender "Men and Women", isfacebook "0" and
        // device "Android".
        String[][] fields = {{"email", "new.user@mail.com"}, {"first_name", "Aiko"}, {"last_name", ""},
                {"gender", "Female"}, {"age", "60"}, {"location", "Osaka, Japan"}, {"coor_lat", "34.69"},
                {"coor_lng", "135.5"}, {"show_age", "18-60"}, {"show_distance", "100"},
                {"show_gender", "Men and Women"}, {"isfacebook", "0"}, {"about", ""}, {"device", "Android"}};
        for (String[] field : fields) assertEquals(field[0], field[1], user.get(field[0]));
        // isdisabled is stored as the boolean false here, unlike the string "true" that sign out
        // writes.
        assertEquals(false, user.get("isdisabled"));
        String url = (String) value("users/" + uid + "/user_pics/0");
        // user_pics always holds five slots: the uploaded URL first, then empty strings.
        assertEquals(Arrays.asList(url, "", "", "", ""), user.get("user_pics"));
        // The stored picture is read from the URL's path and must be 450x600, still 3:4 and
        // smaller than the crop.
        Bitmap stored = decode(new File(Uri.parse(url).getPath()));
        assertEquals(450, stored.getWidth());
        assertEquals(600, stored.getHeight());
        assertEquals(uid, AppData.getInstance().getLoginUser().getUid());
        assertEquals(url, AppData.getInstance().getLoginUser().getUser_pics().get(0));
        assertEquals(HomeActivity.class.getName(), next(photo).getComponent().getClassName());
        assertTrue(photo.isFinishing());
    }

    /** isEmailValid's accepted and refused forms, and the sign-up screen's refusal. */
    @Test
    public void emailRule() {
        // Upper case, dots, hyphens, underscores and subdomains are accepted; a missing or
        // one-letter ending, a space, a double @ or an empty name before @ is refused.
        for (String good : new String[]{"a@b.co", "first.last-x_1@mail.sub.example.info", "A@B.COM", "me@mail.example"})
            assertTrue(good, SignupActivity.isEmailValid(good));
        for (String bad : new String[]{"", "plain", "a@b", "a@b.c", "a b@c.com", "a@@b.com", "@b.com"})
            assertFalse(bad, SignupActivity.isEmailValid(bad));
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        type(signup, R.id.signup_email, "a@b");
        click(signup.getWindow().getDecorView(), R.id.signupnext_btn1);
        assertEquals("Please enter your email!", toast());
        // A refused email shows its toast and starts no next screen.
        assertNull(next(signup));
    }

    /** Every sign-up step refuses an empty field with its toast; Next needs a photo and a new email. */
    @Test
    public void emptyStepsAndPhotoErrorsAreRefused() {
        // Each row holds a screen, its Next button id and the toast an empty field must give; the
        // Facebook gender and age screens share their button ids with the email ones.
        Object[][] steps = {{SetPasswordActivity.class, R.id.signupnext_btn2, "Please enter the password!"},
                {FirstnameActivity.class, R.id.loginnext_btn6, "Please enter your first name!"},
                {GenderActivity.class, R.id.loginnext_btn3, "Please enter your gender!"},
                {AgeActivity.class, R.id.loginnext_btn4, "Please enter your age!"},
                {FBGenderActivity.class, R.id.loginnext_btn3, "Please enter your gender!"},
                {FBAgeActivity.class, R.id.loginnext_btn4, "Please enter your age!"},
                {PhotoActivity.class, R.id.next_btn, "Please select your photo."}};
        for (Object[] step : steps) {
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) step[0]).setup().get();
            click(screen.getWindow().getDecorView(), (Integer) step[1]);
            assertEquals(step[2], toast());
            assertNull(next(screen));
        }

        // The email is taken by an existing account and the Firebase user is signed out, so the
        // photo screen must create a new account with it.
        signIn("taken@mail.example");
        FirebaseAuth.getInstance().signOut();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, new Intent()
                .putExtra("email", "taken@mail.example").putExtra("password", "other")).setup().get();
        // A tiny bitmap is set directly so that the photo check passes and only account creation
        // can fail.
        photo.resize_bitmap = Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888);
        click(photo.getWindow().getDecorView(), R.id.next_btn);
        assertEquals("Authentication failed.", toast());
        assertNull(next(photo));
        // A failed creation leaves no one signed in and starts no next screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
