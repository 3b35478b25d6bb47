/*
 * Base class for the Robolectric tests. Before each test it clears static singletons by
 * reflection, so no state carries over between tests. It then offers helpers that drive the
 * database and UI step by step. Listener callbacks are delivered on the main looper, so value(),
 * signIn() and click() call idle() before returning. record builds user maps with the same keys
 * the app's sign-up writes, so stored users can be parsed back into SenpaiMEUser.
 */
package com.brilatec.senpaime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared set-up: every test starts with an empty auth service, database and storage, and fresh
 * AppData and Singleton, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void freshProcess() throws Exception {
        setStatic(FirebaseAuth.class, "instance", null);
        setStatic(FirebaseDatabase.class, "instance", null);
        setStatic(FirebaseStorage.class, "instance", null);
        // AppData is reinitialised with the Robolectric application right after its static field
        // is cleared.
        setStatic(AppData.class, "mInstance", null);
        AppData.initAppDataInstance(RuntimeEnvironment.getApplication());
        // Singleton's constructor is not public, so a new instance is made through reflection and
        // written into INSTANCE.
        Constructor<Singleton> singleton = Singleton.class.getDeclaredConstructor();
        singleton.setAccessible(true);
        setStatic(Singleton.class, "INSTANCE", singleton.newInstance());
    }

    /**
     * Writes a static field whatever its access modifier. It throws if the named field does not
     * exist, which fails the set-up.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Reads a database path as the app would, once. */
    static Object value(String path) {
        // A one-element array lets the anonymous listener pass its result out. It stays null if
        // the path holds nothing or the read is cancelled.
        final Object[] out = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Draining the main looper delivers the callback before out[0] is read.
        idle();
        return out[0];
    }

    /**
     * A user record as sign-up writes it, with the given key/value pairs over the defaults. The
     * first picture is pic0 and the others are empty.
     */
    static Map<String, Object> record(String uid, String... pairs) {
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("email", uid + "@mail.example");
        user.put("first_name", "Name" + uid);
        user.put("last_name", "");
        user.put("gender", "Female");
        user.put("age", "25");
        user.put("location", "Tokyo, Japan");
        user.put("coor_lat", "35.6762");
        user.put("coor_lng", "139.6503");
        user.put("show_age", "18-60");
        user.put("show_distance", "100");
        user.put("show_gender", "Men and Women");
        user.put("isfacebook", "0");
        user.put("watching", "");
        user.put("mangas", "");
        user.put("cosplay", "");
        user.put("attending", "");
        user.put("about", "");
        user.put("isdisabled", false);
        user.put("device", "Android");
        user.put("user_pics", Arrays.asList("pic0-" + uid, "", "", "", ""));
        // pairs alternate key and value, so record("u2", "age", "24") replaces age "25" with "24".
        // An odd count throws ArrayIndexOutOfBoundsException, and overrides are always stored as
        // strings.
        for (int i = 0; i < pairs.length; i += 2) user.put(pairs[i], pairs[i + 1]);
        return user;
    }

    /** Stores another user's record under users/<uid>. */
    static void storeUser(String uid, String... pairs) {
        db().child("users").child(uid).setValue(record(uid, pairs));
    }

    /**
     * Creates an email account, signs it in, stores its record and makes it AppData's login
     * user, as the email sign-in does. Returns its uid.
     */
    static String signIn(String email, String... pairs) {
        // Every account gets the same password, and the uid is read from the current user straight
        // after creation.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = record(uid, pairs);
        // The record's default email is replaced by the one the account was created with.
        user.put("email", email);
        db().child("users").child(uid).setValue(user);
        // The map goes through Gson to JSON and back through parseJSON, so AppData holds the same
        // user that was stored.
        AppData.getInstance().setLoginUser(SenpaiMEUser.parseJSON(new Gson().toJson(user)));
        // AppData's coordinates are taken from the record too. A test that overrides coor_lat and
        // coor_lng therefore moves both the stored user and AppData's position.
        AppData.getInstance().setM_coor_lat((String) user.get("coor_lat"));
        AppData.getInstance().setM_coor_lng((String) user.get("coor_lng"));
        idle();
        return uid;
    }

    /** How many listeners the database keeps attached. */
    static int listeners() throws Exception {
        // Reads the database's private listeners list. A count of zero after an activity is
        // destroyed shows that every listener it attached was removed.
        Field field = FirebaseDatabase.class.getDeclaredField("listeners");
        field.setAccessible(true);
        return ((List<?>) field.get(FirebaseDatabase.getInstance())).size();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next(Activity activity) {
        // Each call takes the next started activity off Robolectric's queue, so calling it twice
        // gives two different intents or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click runs any callbacks the click queued, so assertions can follow at
        // once.
        idle();
    }
}
