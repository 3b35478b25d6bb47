/*
 * Shows a swipeable deck of other users' profiles, filtered by the login user's gender, age range
 * and distance settings. onResume attaches a value listener on the login user's matches node.
 * Whenever that listener fires while AppData's card_Count is 0, a ripple with the user's picture
 * is shown, the deck is cleared, and downloadUsers reads matches once and hands them to
 * downloadFilterUsers. That method attaches a child listener on users that adds one card per user
 * passing the filters, raising both card_Index and card_Count. onPause removes both listeners, and
 * onCreateView resets the index and AppData's list.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;

public class HomeFragment extends Fragment {


    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }
    /**
     * Deck that receives every TinderCard; it is cleared before each load so cards from an earlier
     * load don't stay alongside the new ones.
     */
    private SwipePlaceHolderView mSwipeView;
    private Context mContext;
    ImageView imageView;
    RippleBackground rippleBackground;
    FirebaseAuth auth;
    View view;
    /**
     * Index handed to each new TinderCard. It grows by one per added card and is reset to 0, with
     * AppData's list of other users, only when the view is created.
     */
    int card_Index = 0;
    String[] match_uid;
    DatabaseReference playersRef;
    // The listeners that keep the deck up to date: the users one is replaced on each load, and
    // both are removed when the fragment pauses, since onResume adds them again.
    DatabaseReference matchesRef;
    ValueEventListener matchesListener;
    Query usersQuery;
    ChildEventListener usersListener;


    /**
     * Builds the deck and its two buttons. Loading starts in onResume, which runs after this, so
     * the deck exists before any listener adds cards to it.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        imageView = (ImageView) view.findViewById(R.id.profilecenterimage);
        rippleBackground = (RippleBackground) view.findViewById(R.id.content);

        card_Index = 0;
        // Card indexes point into AppData's list of other users, so it starts empty too.
        AppData.getInstance().getOtherUsersArray().clear();

        mSwipeView = (SwipePlaceHolderView)view.findViewById(R.id.swipeView);
        mContext = view.getContext();
        auth = FirebaseAuth.getInstance();

        // Up to three cards are laid out at once, and the two message layouts are the ones shown
        // for a swipe in and a swipe out.
        mSwipeView.getBuilder()
                .setDisplayViewCount(3)
                .setSwipeDecor(new SwipeDecor()
                        .setPaddingTop(18)
                        .setSwipeInMsgLayoutId(R.layout.tinder_swipe_in_msg_view)
                        .setSwipeOutMsgLayoutId(R.layout.tinder_swipe_out_msg_view));

        view.findViewById(R.id.rejectBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button swipe goes through the card's swipe method, which lowers the pending
                // count. Once it reaches 0, the next matches change reloads the deck.
                mSwipeView.doSwipe(false);
            }
        });

        view.findViewById(R.id.acceptBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the reject button, with true marking an accept swipe.
                mSwipeView.doSwipe(true);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coordinates are kept as strings, so an unset location is the exact text "0.0" in both.
        // Only then is the user reminded, and loading still goes ahead.
        if ("0.0".equals(AppData.getInstance().getM_coor_lat()) && "0.0".equals(AppData.getInstance().getM_coor_lng())){
            Toast.makeText(getContext(), "Please enter your location on Settings page.", Toast.LENGTH_LONG).show();
        }
        // Attached here and removed in onPause, so each resume starts a fresh listener and a fresh
        // card_Count.
        checkChangeMatches();

    }

    @Override
    public void onPause() {
        // The null checks cover a pause before any listener was attached. Removing them keeps a
        // paused fragment from adding cards.
        if (matchesListener != null) matchesRef.removeEventListener(matchesListener);
        if (usersListener != null) usersQuery.removeEventListener(usersListener);
        super.onPause();
    }


    /**
     * Shown while a load is under way, and stopAnimation hides it once the first card arrives. If
     * the login user has no pictures, get(0) throws, the exception is swallowed and the remaining
     * steps are skipped.
     */
    private void dataloadAnimation() {
        try{
            rippleBackground.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);

            String picUrl = AppData.getInstance().getLoginUser().getUser_pics().get(0);
            Glide.with(mContext).load(picUrl).into(imageView);

            rippleBackground.startRippleAnimation();
        } catch (Exception e) {

        }
    }

    private void stopAnimation() {
        rippleBackground.setVisibility(View.INVISIBLE);
        rippleBackground.stopRippleAnimation();
        imageView.setVisibility(View.INVISIBLE);
    }

    /**
     * card_Count is reset to 0 so that the first event from the new listener, which the database
     * sends with the node's current data, always loads the deck. Later events reload only when no
     * cards are left, so a change to matches while cards remain doesn't wipe them.
     */
    private void checkChangeMatches() {
        try {
            AppData.getInstance().card_Count = 0;
            SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();

            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            matchesRef = mDatabase.child("matches").child(loginUser.getUid());
            matchesListener = matchesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (AppData.getInstance().card_Count == 0) {
                        dataloadAnimation();
                        mSwipeView.removeAllViews();
                        downloadUsers();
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
     * Reads the same matches node once, keyed by the Firebase Auth user rather than AppData's
     * login user, and passes the snapshot on. A cancelled read adds nothing, so the deck stays
     * empty and the ripple keeps running.
     */
    private void downloadUsers() {
        String uid = auth.getCurrentUser().getUid();
        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("matches").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                downloadFilterUsers(dataSnapshot);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {


            }
        });
    }

    /**
     * Builds the filters once from the login user's settings, then judges each user as the child
     * listener delivers them, adding one card per passing user. A users entry passes when it is
     * not the login user, its distance is within show_distance miles (or show_distance is "100",
     * which turns the limit off), its age lies in the show_age range inclusive, and isdisabled is
     * false.
     */
    private void downloadFilterUsers(DataSnapshot cDataSnapshot) {
        try {
            final ArrayList keysArray = new ArrayList();
            final SenpaiMEUser loginUser = AppData.getInstance().getLoginUser();

            // show_age is "min-max". For "18-30", [0] is 18 and [1] is 30, so ages 18 through 30
            // pass.
            final String[] separatedAge = loginUser.getShow_age().split("-");
            final Location loc_me = new Location("");
            // A non-numeric coor_lat or coor_lng throws here, and the outer catch ends the load
            // before any listener is attached.
            loc_me.setLatitude(Double.parseDouble(loginUser.getCoor_lat()));
            loc_me.setLongitude(Double.parseDouble(loginUser.getCoor_lng()));

            DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
            DatabaseReference playersRef = mDatabase.child("users");
            Query queryRef;
            // Men and Women narrow the query to gender Male or Female; any other setting queries
            // all users.
            if (loginUser.getShow_gender().equals("Men"))
                queryRef = playersRef.orderByChild("gender").equalTo("Male");
            else if (loginUser.getShow_gender().equals("Women"))
                queryRef = playersRef.orderByChild("gender").equalTo("Female");
            else
                queryRef = playersRef;


            // Drops the listener from an earlier load before the new one is attached, so two
            // listeners don't both add cards for the same users.
            if (usersListener != null) usersQuery.removeEventListener(usersListener);
            usersQuery = queryRef;
            if (cDataSnapshot != null) {
                mSwipeView.removeAllViews();

                // Keys of users already in matches, checked with contains for each incoming user.
                for (DataSnapshot data: cDataSnapshot.getChildren()) {
                    keysArray.add(data.getKey());
                }

                usersListener = queryRef.addChildEventListener(new ChildEventListener() {

                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        // Users already in matches pass only while this user has no i_like for
                        // them (not swiped yet), then meet the same filters. All others take the
                        // else branch.
                        if (keysArray.contains(dataSnapshot.getKey())) {
                            // A matched user whose i_like is unset and who isn't the login user
                            // goes on to the filters.
                            if (cDataSnapshot.child(dataSnapshot.getKey()).child("i_like").getValue() == null && !dataSnapshot.getKey().equals(loginUser.getUid())) {
                                String str_coor_lat = dataSnapshot.child("coor_lat").getValue().toString();
                                String str_coor_lng = dataSnapshot.child("coor_lng").getValue().toString();
                                String str_age = dataSnapshot.child("age").getValue().toString();

                                Location loc_other = new Location("");
                                loc_other.setLatitude(Double.parseDouble(str_coor_lat));
                                loc_other.setLongitude(Double.parseDouble(str_coor_lng));

                                float distance = loc_me.distanceTo(loc_other);
                                // distanceTo gives metres, and 1609.344 metres make a mile. So
                                // 8046.72 m is 5 miles, which passes a show_distance of "10" but
                                // not "5", since the test is strict.
                                boolean isClose = loginUser.getShow_distance().equals("100") ? true : distance / 1609.344 < Double.parseDouble(loginUser.getShow_distance());
                                if (isClose == true && (Integer.parseInt(separatedAge[0]) <= Integer.parseInt(str_age) && Integer.parseInt(separatedAge[1]) >= Integer.parseInt(str_age))) {
                                    SenpaiMEOtherUser otherUser = dataSnapshot.getValue(SenpaiMEOtherUser.class);
                                    if (otherUser.getIsdisabled() == false) {
                                        // The first card to arrive ends the ripple; later calls
                                        // just hide it again.
                                        stopAnimation();
                                        // The user is stored in AppData before the card is made
                                        // with the current index, and the index then moves on, so
                                        // each card gets the next slot.
                                        AppData.getInstance().setOtherUser(otherUser);
                                        mSwipeView.addView(new TinderCard(mContext, card_Index, mSwipeView));
                                        card_Index++;

                                        // Pending count that the matches listener checks; while it
                                        // is above 0, changes to matches don't reload the deck.
                                        AppData.getInstance().card_Count++;
                                    }
                                }

                            }

                        } else {
                            if (!dataSnapshot.getKey().equals(loginUser.getUid()))
                                try {
                                    String str_coor_lat = dataSnapshot.child("coor_lat").getValue().toString();
                                    String str_coor_lng = dataSnapshot.child("coor_lng").getValue().toString();
                                    String str_age = dataSnapshot.child("age").getValue().toString();

                                    Location loc_other = new Location("");
                                    loc_other.setLatitude(Double.parseDouble(str_coor_lat));
                                    loc_other.setLongitude(Double.parseDouble(str_coor_lng));

                                    float distance = loc_me.distanceTo(loc_other);
                                    boolean isClose = loginUser.getShow_distance().equals("100") ? true : distance / 1609.344 < Double.parseDouble(loginUser.getShow_distance());
                                    if (isClose == true && (Integer.parseInt(separatedAge[0]) <= Integer.parseInt(str_age) && Integer.parseInt(separatedAge[1]) >= Integer.parseInt(str_age))) {
                                        SenpaiMEOtherUser otherUser = dataSnapshot.getValue(SenpaiMEOtherUser.class);
                                        if (otherUser.getIsdisabled() == false) {
                                            stopAnimation();
                                            AppData.getInstance().setOtherUser(otherUser);
                                            mSwipeView.addView(new TinderCard(mContext, card_Index, mSwipeView));
                                            card_Index++;

                                            AppData.getInstance().card_Count++;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                        }
                    }

                    // Changes, removals and moves of users are ignored, so the deck only grows
                    // until the next reload.
                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            } else {
                // With no matches snapshot, every user except the login user goes through the same
                // filters, with no i_like check.
                mSwipeView.removeAllViews();

                usersListener = queryRef.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        if (!dataSnapshot.getKey().equals(loginUser.getUid())) {
                            String str_coor_lat = dataSnapshot.child("coor_lat").getValue().toString();
                            String str_coor_lng = dataSnapshot.child("coor_lng").getValue().toString();
                            String str_age = dataSnapshot.child("age").getValue().toString();

                            Location loc_other = new Location("");
                            loc_other.setLatitude(Double.parseDouble(str_coor_lat));
                            loc_other.setLongitude(Double.parseDouble(str_coor_lng));

                            float distance = loc_me.distanceTo(loc_other);
                            boolean isClose = loginUser.getShow_distance().equals("100") ? true : distance / 1609.344 < Double.parseDouble(loginUser.getShow_distance());
                            if (isClose == true && (Integer.parseInt(separatedAge[0]) <= Integer.parseInt(str_age) && Integer.parseInt(separatedAge[1]) >= Integer.parseInt(str_age))) {
                                SenpaiMEOtherUser otherUser = dataSnapshot.getValue(SenpaiMEOtherUser.class);
                                if (otherUser.getIsdisabled() == false) {
                                    stopAnimation();
                                    AppData.getInstance().setOtherUser(otherUser);
                                    mSwipeView.addView(new TinderCard(mContext, card_Index, mSwipeView));
                                    card_Index++;

                                    AppData.getInstance().card_Count++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
        } catch (Exception e) {

        }
    }

}
