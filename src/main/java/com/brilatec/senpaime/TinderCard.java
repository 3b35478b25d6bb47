/*
 * Renders one profile card in a SwipePlaceHolderView deck and records the viewer's swipe decision
 * in Firebase. The library injects the @View fields and then calls onResolved. That method sizes
 * the card to the screen, collects up to five photo URLs for the user at mindex in AppData, fills
 * a collapsed and an expanded text panel, and shows the distance in miles. It also wires the photo
 * arrows, the panel toggles and the report dialog. The arrows share cur_Index, pic_count and
 * user_pics with setPageControl, which redraws the dot indicator. The swipe callbacks use userid
 * and currentuserid, which are set only in onResolved, and decrement AppData's shared card_Count.
 */
package com.brilatec.senpaime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.CardView;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout named here is inflated for every instance, and each instance shows one other user
 * taken from AppData by index.
 */
@Layout(R.layout.tinder_card_view)
public class TinderCard
{

    @View(R.id.profileImageView)
    ImageView profileImageView;

    @View(R.id.tinder_cardView)
    CardView tinder_cardView;

    @View(R.id.name_age_text)
    private TextView name_age_text;

    @View(R.id.location_text)
    private TextView location_text;

    @View(R.id.name_age_text1)
    private TextView name_age_text1;

    @View(R.id.location_text1)
    private TextView location_text1;

    /**
     * The image view of the collapsed panel; onClickUp and onClickDown swap it with image2, the
     * one in the expanded panel.
     */
    @View(R.id.image1)
    private ImageView image;

    @View(R.id.image2)
    private ImageView image2;

    @View(R.id.panel_up_btn)
    private Button panel_up_btn;

    @View(R.id.panel_up_btn1)
    private Button panel_up_btn1;

    @View(R.id.watching_tv)
    private TextView watching_tv;

    @View(R.id.watching_tv1)
    private TextView watching_tv1;

    @View(R.id.watching_title_tv)
    private TextView watching_title_tv;

    @View(R.id.watching_title_tv1)
    private TextView watching_title_tv1;

    @View(R.id.mangas_title_tv)
    private TextView mangas_title_tv;

    @View(R.id.mangas_title_tv1)
    private TextView mangas_title_tv1;

    @View(R.id.mangas_tv1)
    private TextView mangas_tv1;

    @View(R.id.cosplay_title_tv1)
    private TextView cosplay_title_tv1;

    @View(R.id.cosplay_tv1)
    private TextView cosplay_tv1;

    @View(R.id.attending_title_tv1)
    private TextView attending_title_tv1;

    @View(R.id.attending_tv1)
    private TextView attending_tv1;

    @View(R.id.about_title_tv1)
    private TextView about_title_tv1;

    @View(R.id.about_tv1)
    private TextView about_tv1;

    @View(R.id.line_tv)
    private TextView line_tv;

    @View(R.id.line_tv1)
    private TextView line_tv1;

    @View(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Five page dots under the photo; setPageControl chooses which are visible and which one is
     * drawn as current.
     */
    @View(R.id.circle1)
    private ImageView circle1;

    @View(R.id.circle2)
    private ImageView circle2;

    @View(R.id.circle3)
    private ImageView circle3;

    @View(R.id.circle4)
    private ImageView circle4;

    @View(R.id.circle5)
    private ImageView circle5;

    /**
     * Text views used as tap targets that step backward and forward through user_pics.
     */
    @View(R.id.leftbutton)
    private TextView left_btn;

    @View(R.id.rightbutton)
    private TextView right_btn;

    @View(R.id.report_button)
    private ImageView report_button;

    /**
     * Used for Glide loads, for dp conversion in the constructor and as the owner of the report
     * dialog.
     */
    private Context mContext;
    private SwipePlaceHolderView mSwipeView;
    /**
     * Point at the "matches" and "report" children of the database root; swipes write under the
     * first and reports under the second.
     */
    DatabaseReference playersRef, reportRef;

    /**
     * Holds the shown user's non-empty photo URLs, at most five, or a single empty string when
     * there are none, so index 0 can always be read.
     */
    private List<String> user_pics;

    int progressStatus;
    /**
     * Full display size in pixels, read from system-wide metrics rather than from mContext.
     */
    int screenW = 0;
    int screenH = 0;
    /**
     * The 40dp and 145dp margins converted to pixels and subtracted from the screen size to get
     * the card size.
     */
    float pixelsW = 0;
    float pixelsH = 0;
    /**
     * Both ids are assigned in onResolved and serve as child keys for every Firebase write, so a
     * swipe or report before resolution would use null keys.
     */
    String userid, currentuserid;
    String firstname_text, age_text;
    /**
     * Position of the shown user in AppData's list of other users; every profile read goes through
     * it.
     */
    private int mindex;
    /**
     * Index into user_pics of the photo on screen; the arrow handlers keep it within 0 to
     * pic_count - 1.
     */
    private int cur_Index;
    private int pic_count;

    public TinderCard(Context context, int index, SwipePlaceHolderView swipeView) {
        mContext = context;
        mSwipeView = swipeView;
        mindex = index;
        cur_Index = 0;
        pic_count = 0;
        user_pics = new ArrayList<>();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference reference = firebaseDatabase.getReference();
        playersRef = reference.child("matches");
        reportRef = reference.child("report");

        screenW = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenH = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Example at densityDpi 480: the scale is 3, so 40dp becomes 120px and 145dp becomes
        // 435px.
        pixelsW = convertDpToPixel(40, context);
        pixelsH = convertDpToPixel(145, context);
    }

    /**
     * Runs once the views are bound. It derives everything the listeners need (photo list, ids,
     * distance) before registering them, so the closures see final values.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Resolve
    @SuppressLint("ClickableViewAccessibility")
    private void onResolved(){

        ViewGroup.LayoutParams params = tinder_cardView.getLayoutParams();

        // On a 1080 x 1920 screen at 480 dpi, the card becomes 960 x 1485 pixels; the int casts
        // truncate any fraction.
        params.width = (int) (screenW - pixelsW);
        params.height = (int) (screenH - pixelsH);
        tinder_cardView.setLayoutParams(params);

        progressStatus = 0;

        // get pics for each user, from the up to five slots stored
        for (int i=0;i<5 && i<AppData.getInstance().getOtherUser(mindex).getUser_pics().size();i++){
            // Empty slots are skipped, so they leave no blank pages; for example, slots ["a", "",
            // "b"] give user_pics ["a", "b"] and pic_count 2.
            if (AppData.getInstance().getOtherUser(mindex).getUser_pics().get(i).length() != 0) {
                String pic_url = AppData.getInstance().getOtherUser(mindex).getUser_pics().get(i);
                ImageView pic_image = new ImageView(mContext);
                Glide.with(mContext).load(pic_url).into(pic_image);
                user_pics.add(pic_url);
            }
        }
        // With no usable photo, a single empty entry keeps get(0) and the arrows valid; pic_count
        // is then 1, and setPageControl hides every dot.
        if (user_pics.size() == 0) user_pics.add("");

        cur_Index = 0;
        pic_count = user_pics.size();

        userid = AppData.getInstance().getOtherUser(mindex).getUid();
        // Kept final because the report dialog's inner listener reads the first name.
        final String userFirstName = AppData.getInstance().getOtherUser(mindex).getFirst_name();
        final String age = AppData.getInstance().getOtherUser(mindex).getAge();
        String pic_url = user_pics.get(0);

        Glide.with(mContext).load(pic_url).into(profileImageView);
        name_age_text.setText(userFirstName + ", " + age);
        name_age_text1.setText(userFirstName + ", " + age);

        // The logged-in user's id is the other key of each match and report entry.
        currentuserid = AppData.getInstance().getLoginUser().getUid();

        // The collapsed panel gets only the watching text and the headings; the expanded panel
        // below it repeats these and adds manga, cosplay, attending and about.
        watching_title_tv.setText("Anime Currently Watching");
        watching_tv.setText(AppData.getInstance().getOtherUser(mindex).getWatching());
        mangas_title_tv.setText("Favorite Animes & Mangas");

        watching_title_tv1.setText("Anime Currently Watching");
        watching_tv1.setText(AppData.getInstance().getOtherUser(mindex).getWatching());
        mangas_title_tv1.setText("Favorite Animes & Mangas");
        mangas_tv1.setText(AppData.getInstance().getOtherUser(mindex).getMangas());
        cosplay_title_tv1.setText("Favorite Character to COSPLAY");
        cosplay_tv1.setText(AppData.getInstance().getOtherUser(mindex).getCosplay());
        attending_title_tv1.setText("Attending an Upcoming Anime Expo/Con?");
        attending_tv1.setText(AppData.getInstance().getOtherUser(mindex).getAttending());
        about_title_tv1.setText("About Me");
        about_tv1.setText(AppData.getInstance().getOtherUser(mindex).getAbout());


        // The Location objects only carry coordinates for distanceTo. parseDouble throws if either
        // user's stored latitude or longitude is null or not a number, which aborts onResolved
        // before any listener is set.
        Location locationA = new Location("");
        locationA.setLatitude(Double.parseDouble(AppData.getInstance().getLoginUser().getCoor_lat()));
        locationA.setLongitude(Double.parseDouble(AppData.getInstance().getLoginUser().getCoor_lng()));

        Location locationB = new Location("");
        locationB.setLatitude(Double.parseDouble(AppData.getInstance().getOtherUser(mindex).getCoor_lat()));
        locationB.setLongitude(Double.parseDouble(AppData.getInstance().getOtherUser(mindex).getCoor_lng()));

        // distanceTo gives meters, and 1609.344 meters make one mile; for example, 8046.72 m gives
        // 5.0, shown as "5mi". Math.round rounds halves up, so 2.5 shows as "3mi".
        Double distance_double = Double.valueOf(locationA.distanceTo(locationB) / 1609.344);
        String distance = String.valueOf(Math.round(distance_double));
        location_text.setText(distance + "mi");
        location_text1.setText(distance + "mi");
        // Each card starts with the collapsed panel showing.
        onClickDown();

        // panel_up_btn sits in the collapsed panel and opens the expanded one; panel_up_btn1 sits
        // in the expanded panel and closes it.
        panel_up_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onClickUp();
            }
        });

        panel_up_btn1.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                onClickDown();
            }
        });

        // Draws the dots for the first photo before any arrow is tapped.
        setPageControl(pic_count, cur_Index);

        right_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Stops at the last photo instead of wrapping; with pic_count 3 and cur_Index 2,
                // the index stays 2 and the same photo reloads.
                if(cur_Index < (pic_count-1)) {
                    cur_Index++;
                } else {
                    cur_Index = pic_count-1;
                }

                setPageControl(pic_count, cur_Index);
                String next_pic = user_pics.get(cur_Index);

                Glide.with(mContext).load(next_pic).into(profileImageView);
            }
        });

        left_btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Stops at the first photo; a tap at index 0 keeps index 0 and reloads it.
                if(cur_Index > 0) {
                    cur_Index--;
                } else {
                    cur_Index = 0;
                }

                setPageControl(pic_count, cur_Index);
                String prev_pic = user_pics.get(cur_Index);

                Glide.with(mContext).load(prev_pic).into(profileImageView);
            }
        });

        // The report flow has two stages: the first sheet offers report or cancel, and choosing
        // report swaps the sheet's content to a list of reasons.
        report_button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                final BottomSheetDialog dialog = new BottomSheetDialog(mContext);

                dialog.setContentView(R.layout.bottom_sheet_dialog);
                dialog.setTitle("Hello");
                dialog.show();

                Button report = dialog.findViewById(R.id.report);
                report.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // Replacing the content view means the findViewById calls below search the
                        // new layout; ids from the first sheet are no longer reachable.
                        dialog.setContentView(R.layout.expand_layout);

                        TextView report_reason = (TextView)dialog.findViewById(R.id.report_text);
                        report_reason.setText("We won't tell " + userFirstName);

                        Button in_appropriate= (Button)dialog.findViewById(R.id.in_appro);
                        in_appropriate.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                // The reason is stored at report/currentuserid/userid, so a second
                                // report on the same person by the same user replaces the earlier
                                // reason.
                                reportRef.child(currentuserid).child(userid).setValue("Inappropriate photos");
                                dialog.dismiss();
                            }
                        });

                        Button spam = (Button)dialog.findViewById(R.id.in_like_spam);
                        spam.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                reportRef.child(currentuserid).child(userid).setValue("Feels like spam");
                                dialog.dismiss();
                            }
                        });

                        Button cancel = (Button)dialog.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                // This cancel button belongs to the first sheet and is found before any content
                // swap.
                Button cancel = (Button)dialog.findViewById(R.id.button_cancel);
                cancel.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Scales by densityDpi / 160, so 160 dpi maps 1:1 and at 320 dpi, 10dp becomes 20px.
     */
    public static float convertDpToPixel(float dp, Context context){
        float pixels = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return pixels;
    }

    /**
     * The inverse of convertDpToPixel; at 320 dpi, 20px becomes 10dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * Hides the collapsed panel's views and shows the expanded panel with the extra profile
     * fields. INVISIBLE keeps each hidden view's layout space, so the two panels never shift each
     * other.
     */
    private  void onClickUp() {
        image.setVisibility(android.view.View.INVISIBLE);
        name_age_text.setVisibility(android.view.View.INVISIBLE);
        location_text.setVisibility(android.view.View.INVISIBLE);
        watching_title_tv.setVisibility(android.view.View.INVISIBLE);
        watching_tv.setVisibility(android.view.View.INVISIBLE);
        mangas_title_tv.setVisibility(android.view.View.INVISIBLE);
        line_tv.setVisibility(android.view.View.INVISIBLE);
        panel_up_btn.setVisibility(android.view.View.INVISIBLE);

        image2.setVisibility(android.view.View.VISIBLE);
        name_age_text1.setVisibility(android.view.View.VISIBLE);
        location_text1.setVisibility(android.view.View.VISIBLE);
        watching_title_tv1.setVisibility(android.view.View.VISIBLE);
        watching_tv1.setVisibility(android.view.View.VISIBLE);
        mangas_title_tv1.setVisibility(android.view.View.VISIBLE);
        mangas_tv1.setVisibility(android.view.View.VISIBLE);
        cosplay_title_tv1.setVisibility(android.view.View.VISIBLE);
        cosplay_tv1.setVisibility(android.view.View.VISIBLE);
        attending_title_tv1.setVisibility(android.view.View.VISIBLE);
        attending_tv1.setVisibility(android.view.View.VISIBLE);
        about_title_tv1.setVisibility(android.view.View.VISIBLE);
        about_tv1.setVisibility(android.view.View.VISIBLE);
        line_tv1.setVisibility(android.view.View.VISIBLE);
        panel_up_btn1.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * The exact mirror of onClickUp; the two must list the same views so that toggling leaves
     * exactly one panel showing.
     */
    private void onClickDown() {
        image.setVisibility(android.view.View.VISIBLE);
        name_age_text.setVisibility(android.view.View.VISIBLE);
        location_text.setVisibility(android.view.View.VISIBLE);
        watching_title_tv.setVisibility(android.view.View.VISIBLE);
        watching_tv.setVisibility(android.view.View.VISIBLE);
        mangas_title_tv.setVisibility(android.view.View.VISIBLE);
        line_tv.setVisibility(android.view.View.VISIBLE);
        panel_up_btn.setVisibility(android.view.View.VISIBLE);

        image2.setVisibility(android.view.View.INVISIBLE);
        name_age_text1.setVisibility(android.view.View.INVISIBLE);
        location_text1.setVisibility(android.view.View.INVISIBLE);
        watching_title_tv1.setVisibility(android.view.View.INVISIBLE);
        watching_tv1.setVisibility(android.view.View.INVISIBLE);
        mangas_title_tv1.setVisibility(android.view.View.INVISIBLE);
        mangas_tv1.setVisibility(android.view.View.INVISIBLE);
        cosplay_title_tv1.setVisibility(android.view.View.INVISIBLE);
        cosplay_tv1.setVisibility(android.view.View.INVISIBLE);
        attending_title_tv1.setVisibility(android.view.View.INVISIBLE);
        attending_tv1.setVisibility(android.view.View.INVISIBLE);
        about_title_tv1.setVisibility(android.view.View.INVISIBLE);
        about_tv1.setVisibility(android.view.View.INVISIBLE);
        line_tv1.setVisibility(android.view.View.INVISIBLE);
        panel_up_btn1.setVisibility(android.view.View.INVISIBLE);
    }

    /**
     * Picks visible dots by photo count and keeps the indicator centred in the five slots: 2
     * photos use circles 2 and 4, 3 use circles 2 to 4, 4 use circles 2 to 5, and 5 use all five.
     * A single photo hides every dot. pic_count is always 1 to 5 here, because user_pics is capped
     * at five and padded when empty.
     */
    private void setPageControl(int pic_count, int cur_index) {
        switch (pic_count) {
            case 1:
                circle1.setVisibility(android.view.View.INVISIBLE);
                circle2.setVisibility(android.view.View.INVISIBLE);
                circle3.setVisibility(android.view.View.INVISIBLE);
                circle4.setVisibility(android.view.View.INVISIBLE);
                circle5.setVisibility(android.view.View.INVISIBLE);
                break;
            case 2:
                circle1.setVisibility(android.view.View.INVISIBLE);
                circle2.setVisibility(android.view.View.VISIBLE);
                circle3.setVisibility(android.view.View.INVISIBLE);
                circle4.setVisibility(android.view.View.VISIBLE);
                circle5.setVisibility(android.view.View.INVISIBLE);
                setPageControl2(cur_index);
                break;
            case 3:
                circle1.setVisibility(android.view.View.INVISIBLE);
                circle2.setVisibility(android.view.View.VISIBLE);
                circle3.setVisibility(android.view.View.VISIBLE);
                circle4.setVisibility(android.view.View.VISIBLE);
                circle5.setVisibility(android.view.View.INVISIBLE);
                setPageControl3(cur_index);
                break;
            case 4:
                circle1.setVisibility(android.view.View.INVISIBLE);
                circle2.setVisibility(android.view.View.VISIBLE);
                circle3.setVisibility(android.view.View.VISIBLE);
                circle4.setVisibility(android.view.View.VISIBLE);
                circle5.setVisibility(android.view.View.VISIBLE);
                setPageControl4(cur_index);
                break;
            case 5:
                circle1.setVisibility(android.view.View.VISIBLE);
                circle2.setVisibility(android.view.View.VISIBLE);
                circle3.setVisibility(android.view.View.VISIBLE);
                circle4.setVisibility(android.view.View.VISIBLE);
                circle5.setVisibility(android.view.View.VISIBLE);
                setPageControl5(cur_index);
                break;
        }
    }

    /**
     * Marks the current photo with the circle drawable and the other visible dot with
     * circleinvers; index 1 highlights circle4.
     */
    private void setPageControl2 (int cur_index) {
        switch (cur_index) {
            case 0:
                circle2.setImageResource(R.drawable.circle);
                circle4.setImageResource(R.drawable.circleinvers);
                break;

            case 1:
                circle2.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circle);
                break;
        }
    }

    /**
     * Same scheme over circles 2, 3 and 4; an index outside 0 to 2 changes no drawable.
     */
    private void setPageControl3 (int cur_index) {
        switch (cur_index) {
            case 0:
                circle2.setImageResource(R.drawable.circle);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                break;

            case 1:
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circle);
                circle4.setImageResource(R.drawable.circleinvers);
                break;

            case 2:
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circle);
                break;
        }
    }

    /**
     * Same scheme over circles 2 to 5, so index 3 highlights circle5.
     */
    private void setPageControl4 (int cur_index) {
        switch (cur_index) {
            case 0:
                circle2.setImageResource(R.drawable.circle);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 1:
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circle);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 2:
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circle);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 3:
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circle);
                break;
        }
    }

    /**
     * With five photos, the index maps directly to the dot, from circle1 at index 0 to circle5 at
     * index 4.
     */
    private void setPageControl5 (int cur_index) {
        switch (cur_index) {
            case 0:
                circle1.setImageResource(R.drawable.circle);
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 1:
                circle1.setImageResource(R.drawable.circleinvers);
                circle2.setImageResource(R.drawable.circle);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 2:
                circle1.setImageResource(R.drawable.circleinvers);
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circle);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 3:
                circle1.setImageResource(R.drawable.circleinvers);
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circle);
                circle5.setImageResource(R.drawable.circleinvers);
                break;

            case 4:
                circle1.setImageResource(R.drawable.circleinvers);
                circle2.setImageResource(R.drawable.circleinvers);
                circle3.setImageResource(R.drawable.circleinvers);
                circle4.setImageResource(R.drawable.circleinvers);
                circle5.setImageResource(R.drawable.circle);
                break;
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and BitmapFactory returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap decodeBase64(String inputString)
    {
        byte[] decoded = Base64.decode(inputString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    /**
     * Nothing is written when a drag is cancelled.
     */
    @SwipeCancelState
    private void onSwipeCancelState() {
    }

    /**
     * A right swipe stores "1" both as like_me under the other user's node, keyed by the viewer,
     * and as i_like under the viewer's node, keyed by the other user, so either side can look up
     * the choice.
     */
    @SwipeIn
    private void onSwipeIn() {
        playersRef.child(userid).child(currentuserid).child("like_me").setValue("1");
        playersRef.child(currentuserid).child(userid).child("i_like").setValue("1");

        // Decremented on both swipe directions, so it counts down the cards left in the deck.
        AppData.getInstance().card_Count--;
    }

    /**
     * Writes "0" to the same two paths as onSwipeIn, so a later swipe on the same user overwrites
     * the earlier choice.
     */
    @SwipeOut
    private void onSwipedOut() {
        playersRef.child(userid).child(currentuserid).child("like_me").setValue("0");
        playersRef.child(currentuserid).child(userid).child("i_like").setValue("0");

        AppData.getInstance().card_Count--;
    }

    @SwipeInState
    private void onSwipeInState() {
    }

    @SwipeOutState
    private void onSwipeOutState() {
    }
}
