/*
 * Shows the match screen for the user whose id AppData holds in toID. It reads that user's first
 * picture, first name and age once from the Firebase "users" node, and wires five buttons. The
 * message button flags the match as a chat on both sides under "matches" and opens ChatActivity
 * with the id. The two share buttons post a store link through the Facebook share dialog or
 * through ShareUtils, rate opens the store listing, and exit switches the host's pager. to_ID must
 * be read before load() runs, since the lookup path is built from it.
 */
package com.brilatec.senpaime;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class MatchDialogFragment extends Fragment{
    Button messagebutton, btn_rate;
    Button exit_btn;
    ImageView pic_toID;
    TextView to_ID_name_age;
    /**
     * Copied from AppData each time the view is created, so it names whichever user AppData
     * pointed at then; the load and the message button both read it.
     */
    String to_ID;
    Button btn_fb_share, btn_tw_share;
    ShareDialog shareDialog;
    /**
     * Created anew with each view, and the share dialog below registers its callback against this
     * instance.
     */
    CallbackManager callbackManager;

    public MatchDialogFragment() {

        // Required empty public constructor
    }

    /**
     * Passes no arguments: the fragment takes its target from AppData when its view is created,
     * not from a Bundle.
     */
    public static MatchDialogFragment newInstance(){
        MatchDialogFragment fragment = new MatchDialogFragment();
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view =  inflater.inflate(R.layout.fragment_match_dialog, container, false);
        messagebutton = (Button) view.findViewById(R.id.message_button);

        // Must run before load() below, which builds the users/<to_ID> path from this value.
        to_ID = AppData.getInstance().toID;
        pic_toID = (ImageView) view.findViewById(R.id.imageView15);
        to_ID_name_age = (TextView) view.findViewById(R.id.textView34);


        callbackManager = CallbackManager.Factory.create();

        // Built with the fragment rather than the activity, so the dialog is started from this
        // fragment.
        shareDialog = new ShareDialog(this);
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

        load();
        messagebutton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                String uid = AppData.getInstance().getLoginUser().getUid();
                DatabaseReference dataUserRef = FirebaseDatabase.getInstance().getReference().child("matches");
                // Both directions are flagged with the string "1", so each user's own match entry
                // shows the chat; the two writes are independent and asynchronous, and
                // ChatActivity starts without waiting for them.
                dataUserRef.child(uid).child(to_ID).child("isChat").setValue("1");
                dataUserRef.child(to_ID).child(uid).child("isChat").setValue("1");

                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("to_ID", to_ID);
                startActivity(intent);

            }

        });

        btn_fb_share =(Button) view.findViewById(R.id.btn_fb_share);
        btn_fb_share.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.example.senpaime&hl=en"))
                        .setQuote("Hey, check out this app I'm using called SenpaiME! It's awesome!")
                        .build();

                // canShow reports whether link sharing is possible on this device; when it is not,
                // only a toast is shown.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                }else{
                    Toast.makeText(getActivity().getApplicationContext(), "Facebook share error!, Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_tw_share =(Button) view.findViewById(R.id.btn_tw_share);
        btn_tw_share.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ShareUtils.shareTwitter(getActivity(), "Hey, check out this app I'm using called SenpaiME! It's awesome!", "https://play.google.com/store/apps/details?id=com.example.senpaime&hl=en", "", "dating app");
            }
        });

        btn_rate =(Button) view.findViewById(R.id.btn_rate);
        btn_rate.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                Uri uri = Uri.parse("market://details?id=com.example.senpaime");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the store screen from the back stack once the user leaves it,
                // and NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own rather than on
                // top of this app's task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try{
                    Intent intent = goToMarket;
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e){
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.senpaime"));
                    startActivity(intent);
                }

            }

        });

        exit_btn=(Button) view.findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //change viewpager page
                NonSwipeableViewPager viewPager = (NonSwipeableViewPager) getActivity().findViewById(R.id.container1);
                // Exit does not remove this fragment; it only moves the host activity's pager,
                // found by id container1, to page index 1.
                viewPager.setCurrentItem(1);
            }

        });

        return view;

    }

    /**
     * load image, name and age of the target user.
     */
    private void load(){
        // Any exception thrown while starting the read is swallowed, and the picture and text keep
        // what the layout has.
        try{
            DatabaseReference dataUserRef = FirebaseDatabase.getInstance().getReference();

            dataUserRef.child("users").child(to_ID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // An absent user node, or a fragment no longer attached, leaves the picture and
                    // text as the layout has them. The first entry of user_pics, if any, is used as
                    // the profile picture.
                    if(dataSnapshot.getValue() != null && isAdded()){
                        SenpaiMEUser user = dataSnapshot.getValue(SenpaiMEUser.class);

                        //****************** set Profile Pic.
                        String user_pics = user.getUser_pics().isEmpty() ? null : user.getUser_pics().get(0);
                        String first_name = user.getFirst_name();
                        String age = user.getAge();

                        // isAdded() was checked above, so getContext() returns a context here; a
                        // null picture URL, for a user with no pictures, is passed on to Glide as
                        // is.
                        Glide.with(getContext())
                                .load(user_pics)
                                .into(pic_toID);

                        // For first name "Sam" and age "21" this shows "Sam , 21"; a missing name
                        // or age appears as the text "null".
                        to_ID_name_age.setText(first_name + " , " + age);

                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch (Exception e){

        }
    }



}
