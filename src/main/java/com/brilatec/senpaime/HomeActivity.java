/*
 * Runs the signed-in user's home screen. Bottom buttons switch a non-swipeable pager between
 * pages. A Firebase Realtime Database listener on matches/<uid> opens a match popup for each
 * mutual like not yet shown. A launch counter kept in the "PopupCount" preferences opens a chain
 * of rating and feedback prompts. Data flows through the AppData singleton: MatchDialog writes
 * toID, popupDialog reads it and stores the popup's views in fields, and load reads both to fill
 * that popup asynchronously. onDestroy removes the match listener that MatchDialog registered.
 */
package com.brilatec.senpaime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class HomeActivity extends AppCompatActivity {
    /**
     * Shared by the enjoying, review and feedback prompts. Each prompt overwrites it, and the
     * buttons dismiss whatever window it holds when they are clicked.
     */
    PopupWindow mPopupEnjoyingWindow;
    /**
     * Holds the most recently opened match popup. The message and exit buttons dismiss the window
     * this field holds at click time.
     */
    PopupWindow mPopupWindow;
    private NonSwipeableViewPager viewPager;
    PageAdapter adapterViewPager;

    ShareDialog shareDialog ;
    /**
     * Created in onCreate and passed to shareDialog.registerCallback, which ties Facebook share
     * results to this activity.
     */
    CallbackManager callbackManager;
    private Button profile;
    private Button chat;
    private Button center;
    /**
     * Set in MatchDialog from the login user and read by its listener to build the is_show path.
     */
    String currentUid;
    /**
     * Point at the image and label of the latest match popup. Set by popupDialog and captured by
     * load.
     */
    ImageView pic_toID;
    TextView to_ID_name_age;

    @Override
    protected void onStop() {
        super.onStop();
    }

    // The match listener that MatchDialog adds, removed when the activity is destroyed.
    DatabaseReference matchRef;
    ValueEventListener matchListener;

    @Override
    protected void onDestroy() {
        // matchRef is assigned before addValueEventListener returns the listener, so a non-null
        // matchListener implies a non-null matchRef.
        if (matchListener != null) matchRef.removeEventListener(matchListener);
        super.onDestroy();
    }

    int removeflag =0;
    int flag =0;
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature before setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.container1);
        adapterViewPager = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapterViewPager);
        callbackManager = CallbackManager.Factory.create();
        shareDialog =new ShareDialog(this);
        // All three callbacks are empty, so a share's success, cancel or error has no effect here.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        // The buttons map to pager pages: profile to 0, center to 1, chat to 2.
        profile = (Button) findViewById(R.id.profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectTab(0);
            }
        });
        chat = (Button) findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectTab(2);
            }
        });
        center = (Button) findViewById(R.id.center);
        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                selectTab(1);
            }
        });
        // The home screen always opens on the center page.
        selectTab(1);
        // If MatchDialog throws, the exception is dropped, no match popups appear, and the launch
        // counter below still runs.
        try {
            MatchDialog();
        } catch (Exception e) {
        }
        // The counter runs only while neither "review" nor "feedback" is stored. On a fresh
        // install, onCreate reads 0 and writes 1, then reads 1 and writes 2. The third onCreate
        // reads 2, resets the count to 0 and shows the prompt, so it appears on every third
        // onCreate. This includes onCreate calls caused by recreation, such as rotation.
        SharedPreferences preferencesPop = getSharedPreferences("PopupCount", MODE_PRIVATE);
        SharedPreferences.Editor editorPop = preferencesPop.edit();
        String sharedPref = preferencesPop.getString("review", null);
        String sharedPref1 = preferencesPop.getString("feedback", null);
        if (sharedPref == null && sharedPref1 == null)
        {
            int countPopup = preferencesPop.getInt("Count", 0);
            if (countPopup==2)
            {
                editorPop.putInt("Count", 0);
                editorPop.apply();
                // The handler is bound to the main thread's looper, so popupEnjoying runs on the
                // UI thread one second later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupEnjoying();
                    }
                }, 1000);
            }
            else {
                editorPop.putInt("Count", countPopup+1);
                editorPop.apply();
            }
        }
    }

    /**
     * Only profile and chat have selected drawables. The center button's background is never
     * changed. Pages 1, 3 and any other value reset both buttons to unselected.
     */
    private void selectTab(int position)
    {
        viewPager.setCurrentItem(position);
        switch (position)
        {
            case 0: //profile
                profile.setBackgroundResource(R.drawable.navbtn_profile_sel);
                chat.setBackgroundResource(R.drawable.navbtn_chat);
                break;
            case 1:
                //center
                profile.setBackgroundResource(R.drawable.navbtn_profile);
                chat.setBackgroundResource(R.drawable.navbtn_chat);
                break;
            case  2: //chat
                chat.setBackgroundResource(R.drawable.navbtn_chat_sel);
                profile.setBackgroundResource(R.drawable.navbtn_profile);
                break;
            case  3:
                profile.setBackgroundResource(R.drawable.navbtn_profile);
                chat.setBackgroundResource(R.drawable.navbtn_chat);
                break;
            default:
                profile.setBackgroundResource(R.drawable.navbtn_profile);
                chat.setBackgroundResource(R.drawable.navbtn_chat);
        }
    }
    public  void MatchDialog()
    {
        // Each child of matches/<uid> is keyed by the other user's uid and holds string flags such
        // as i_like, like_me, is_show and isChat, where "1" means set.
        final DatabaseReference dataUserRef = FirebaseDatabase.getInstance().getReference().child("matches");
        currentUid = AppData.getInstance().getLoginUser().getUid() ;
        try {
            // This listener stays registered until the activity is destroyed and runs again on every
            // change under matches/<uid>. Each run rescans all children, so any mutual like whose
            // is_show is not "1" pops up once.
            matchRef = dataUserRef.child(currentUid);
            matchListener = matchRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null)
                    {
                        for (DataSnapshot data : dataSnapshot.getChildren())
                        {
                            // A missing i_like or like_me makes equals throw NullPointerException,
                            // and a non-string value makes the cast throw. Either way only that
                            // child is skipped.
                            try {
                                String key = data.getKey();
                                String like_me = (String) data.child("like_me").getValue();
                                String i_like = (String) data.child("i_like").getValue();
                                String is_show = (String) data.child("is_show").getValue();
                                // A match with no is_show is treated as not yet shown.
                                if(is_show ==null)
                                {
                                    is_show="0";
                                }
                                // mutual like not yet shown: mark it shown and show the match popup
                                if (i_like.equals("1")  && like_me.equals("1") && !is_show.equals("1")) {
                                    // This write changes data under matchRef, so the listener
                                    // fires again. On that run the child has is_show "1" and is
                                    // skipped, which keeps each match to one popup.
                                    dataUserRef.child(currentUid).child(key).child("is_show").setValue("1");
                                    // popupDialog and load read toID, so it must be set first. If
                                    // one snapshot holds several new matches, each opens its own
                                    // popup, which keeps its own key for the message button.
                                    AppData.getInstance().toID = key;
                                    popupDialog();
                                }

                            } catch (Exception e) {
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {

        }
    }
    /**
     * First prompt of the rating chain. Yes leads to popupReview and No leads to popupFeedback.
     * The -1 width and height are MATCH_PARENT, so the popup fills the screen.
     */
    private  void popupEnjoying()
    {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.fragment_enjoying_dialog, null);
            mPopupEnjoyingWindow = new PopupWindow(layout, -1, -1);
            LinearLayout linearLayout = new LinearLayout(this);
            mPopupEnjoyingWindow.setElevation(5.0f);
            // With CENTER gravity, the 50, 50 offsets move the popup from the centered position.
            mPopupEnjoyingWindow.showAtLocation(linearLayout, Gravity.CENTER, 50, 50);
            ImageView popupBG = (ImageView)layout.findViewById(R.id.pop_bg);
            popupBG.setBackgroundResource(R.drawable.bg_enjoying);
            ImageView yesBtn = (ImageView) layout.findViewById(R.id.yesBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupEnjoyingWindow.dismiss();
                    popupReview();
                }
            });
            ImageView notBtn  = (ImageView) layout.findViewById(R.id.notBtn);
            notBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupEnjoyingWindow.dismiss();
                    popupFeedback();
                }
            });
            
        } catch (Exception e) {
        }
    }
    /**
     * Reuses the enjoying layout with the feedback background. Yes stores "feedback" as "Done",
     * which stops the counter in onCreate for good. No only dismisses, so the chain returns three
     * onCreate calls later.
     */
    private void popupFeedback()
    {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.fragment_enjoying_dialog, null);
            mPopupEnjoyingWindow = new PopupWindow(layout, -1, -1);
            LinearLayout linearLayout = new LinearLayout(this);
            mPopupEnjoyingWindow.setElevation(5.0f);
            mPopupEnjoyingWindow.showAtLocation(linearLayout, Gravity.CENTER, 50, 50);
            ImageView popupBG = (ImageView)layout.findViewById(R.id.pop_bg);
            popupBG.setBackgroundResource(R.drawable.bg_feedback);
            ImageView yesBtn = (ImageView) layout.findViewById(R.id.yesBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = getSharedPreferences("PopupCount", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("feedback", "Done");
                    editor.apply();
                    mPopupEnjoyingWindow.dismiss();
                    // ACTION_SENDTO with a mailto URI limits the chooser to email apps. The
                    // subject is prefilled and the body is empty.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for SenpaiME ^.^");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // With no app able to handle the intent, ActivityNotFoundException is caught
                    // and a toast is shown instead.
                    try {
                        startActivity(Intent.createChooser(intent, "Send email using..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(HomeActivity.this, "No email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ImageView notBtn  = (ImageView) layout.findViewById(R.id.notBtn);
            notBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupEnjoyingWindow.dismiss();
                }
            });

        } catch (Exception e) {
        }
    }
    /**
     * Same layout with the review background. Yes stores "review" as "Done", which also stops the
     * launch counter, then opens the store listing.
     */
    private void popupReview()
    {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.fragment_enjoying_dialog, null);
            mPopupEnjoyingWindow = new PopupWindow(layout, -1, -1);
            LinearLayout linearLayout = new LinearLayout(this);
            mPopupEnjoyingWindow.setElevation(5.0f);
            mPopupEnjoyingWindow.showAtLocation(linearLayout, Gravity.CENTER, 50, 50);
            ImageView popupBG = (ImageView)layout.findViewById(R.id.pop_bg);
            popupBG.setBackgroundResource(R.drawable.bg_review);
            ImageView yesBtn = (ImageView) layout.findViewById(R.id.yesBtn);
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = getSharedPreferences("PopupCount", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("review", "Done");
                    editor.apply();
                    mPopupEnjoyingWindow.dismiss();
                    Uri uri = Uri.parse("market://details?id=" + "com.example.senpaime");
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY keeps the store screen out of the back stack. NEW_DOCUMENT
                    // together with MULTIPLE_TASK opens it in a separate task.
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(gotoMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.senpaime")));
                    }
                }
            });
            ImageView notBtn  = (ImageView) layout.findViewById(R.id.notBtn);
            notBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupEnjoyingWindow.dismiss();
                }
            });
            
        } catch (Exception e) {
        }
    }
    /**
     * Builds one full-screen match popup for AppData.toID. First, both navigation buttons are
     * reset to their unselected drawables. All setup errors are swallowed, so a failing popup
     * simply does not appear.
     */
    private void popupDialog()
    {
        try {
            profile.setBackgroundResource(R.drawable.navbtn_profile);
            chat.setBackgroundResource(R.drawable.navbtn_chat);
            profile.setBackgroundResource(R.drawable.navbtn_profile);
            chat.setBackgroundResource(R.drawable.navbtn_chat);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.fragment_match_dialog, null);
            mPopupWindow = new PopupWindow(layout, -1, -1);
            LinearLayout linearLayout = new LinearLayout(this);
            mPopupWindow.setElevation(5.0f);
            mPopupWindow.showAtLocation(linearLayout, Gravity.CENTER, 50, 50);
            Button msg_btn = (Button) layout.findViewById(R.id.message_button);
            // These fields always point at the most recently opened popup. load keeps the ones set
            // here, so its async result is drawn in this popup.
            pic_toID = (ImageView) layout.findViewById(R.id.imageView15);
            to_ID_name_age = (TextView) layout.findViewById(R.id.textView34);
            // Captured now because AppData.toID is overwritten when later matches arrive in the
            // same snapshot.
            final String toID = AppData.getInstance().toID;
            msg_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Restores this popup's key into AppData before the chat path uses it. Another
                    // popup may have replaced it in the meantime.
                    AppData.getInstance().toID = toID;
                    String currentUid = AppData.getInstance().getLoginUser().getUid();
                    DatabaseReference mConnectionRef = FirebaseDatabase.getInstance().getReference().child("matches");
                    // isChat is set to "1" on both sides: matches/<me>/<them> and
                    // matches/<them>/<me>. Then ChatActivity opens with the other uid as to_ID.
                    mConnectionRef.child(currentUid).child(AppData.getInstance().toID).child("isChat").setValue("1");
                    mConnectionRef.child(AppData.getInstance().toID).child(currentUid).child("isChat").setValue("1");
                    Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                    intent.putExtra("to_ID", AppData.getInstance().toID);
                    startActivity(intent);
                    mPopupWindow.dismiss();
                }
            });
            Button btn_fb_share = (Button) layout.findViewById(R.id.btn_fb_share);
            btn_fb_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.senpaime&hl=en"))
                            .setQuote("Hey, check out this app I'm using called SenpaiME! It's awesome!")
                            .build();
                    // canShow reports whether a link share dialog is available. AUTOMATIC mode
                    // lets the SDK choose between the native app and the web dialog.
                    if(ShareDialog.canShow(ShareLinkContent.class))
                    {
                        shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Facebook share error!, Please try again later.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            Button btn_tw_share = (Button) layout.findViewById(R.id.btn_tw_share);
            btn_tw_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.shareTwitter(HomeActivity.this, "Hey, check out this app I'm using called SenpaiME! It's awesome!",
                            "https://play.google.com/store/apps/details?id=com.example.senpaime&hl=en", "", "dating app");
                }
            });
            // Opens the store the same way popupReview does, but it does not store "review". The
            // launch counter in onCreate therefore keeps running.
            Button btn_rate = (Button) layout.findViewById(R.id.btn_rate);
            btn_rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + "com.example.senpaime");
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                    gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(gotoMarket);
                    }
                    catch (ActivityNotFoundException e)
                    {
                         startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.senpaime")));
                    }
                }
            });
            Button exit_btn = (Button) layout.findViewById(R.id.exit_btn);
            exit_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopupWindow.dismiss();
                }
            });
            // Called last, after pic_toID and to_ID_name_age point at this popup's views.
            load();
        }
        catch (Exception e)
        {
        }
    }
    private void load()
    {
        // toID and the popup's views are read now, when the reference is built, not when the data
        // arrives.
        final ImageView pic_toID = this.pic_toID;
        final TextView to_ID_name_age = this.to_ID_name_age;
        DatabaseReference currentUsersRef = FirebaseDatabase.getInstance().getReference().child("users").child(AppData.getInstance().toID);
        // Reads the user node once instead of listening for changes, so later profile edits do not
        // update an open popup.
        currentUsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                SenpaiMEUser user = dataSnapshot.getValue(SenpaiMEUser.class);
                // A missing user node leaves the popup as it is. The first picture, if any, is used
                // as the match photo.
                if (user == null) return;
                String link = user.getUser_pics().isEmpty() ? null : user.getUser_pics().get(0);
                String name = user.getFirst_name();
                String age = user.getAge();
                // Glide is bound to the application context, so the image load is not tied to this
                // activity's lifecycle.
                Glide.with(getApplicationContext()).load(link).into(pic_toID);
                // String concatenation turns a null name or age into the text "null". For a user
                // named Mia aged 24 the label reads "Mia , 24".
                to_ID_name_age.setText(name + " , " + age);
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
