/*
 * Renders a list of Chat items as message rows and looks up, per match, the latest message and the
 * partner's details. getView fills a row from the Chat alone: picture, name, stored time text and
 * message. geturl reads the match's chat_id under matches/<uid>/<id>, then the
 * conversations/<chat_id> children for the last message and its time, and separately users/<id>
 * for the first picture and first name. It writes those results into the row views captured when
 * it was called, so a getView call must come first, or the captured views are null.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per Chat. The view fields hold the views of the row last bound in getView, and the
 * callbacks in geturl write into the views that those fields held when geturl was called.
 */
public class MessageAdapter extends ArrayAdapter<Chat> {
    Context context;
    TextView textView, textview_time, name_text;
    List<Chat> matcheModels;
    /**
     * text_content and timestamp are written by geturl's conversation callback and shared by every
     * pending lookup on this adapter.
     */
    String text_content, currentUid;
    /**
     * Seconds since the epoch, as read from the conversation; DateFunction scales it to
     * milliseconds.
     */
    Long timestamp;
    ImageView match_imageView;
    int flag = 1;

    public MessageAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Chat> objects) {
        super(context, resource, objects);
        this.context=context;
        this.matcheModels=objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View list_row;
        Chat matchModel = matcheModels.get(position);
        // A recycled row from the ListView is reused as is; item2 is inflated only when none is
        // offered.
        if(convertView==null) {
            list_row= LayoutInflater.from(getContext()).inflate(R.layout.item2,parent,false);
        }
        else{
            list_row=convertView;
        }
        // Every call overwrites the view fields, so after a layout pass they point at the last row
        // bound, not necessarily the first or the visible one.
        match_imageView=list_row.findViewById(R.id.message_photo);
        Glide.with(context)
                .load(matchModel.getmImage())
                .into(match_imageView);

        textView=list_row.findViewById(R.id.messagetext);
        textview_time=list_row.findViewById(R.id.messagetext2);
        name_text=list_row.findViewById(R.id.messagetext3);
        name_text.setText(matchModel.getmUser());
        currentUid = AppData.getInstance().getLoginUser().getUid();
        // A stored time text of "0" marks no time and leaves the field blank; any other value is
        // shown unchanged.
        if (!matchModel.getmTimeStamp().equals("0")) {
            textview_time.setText(matchModel.getmTimeStamp());
        } else {
            textview_time.setText("");
        }
        textView.setText(matchModel.getmMessage());

        return list_row;
    }

    /**
     * Issues up to three single reads: the chat_id lookup first, then, from its callback, the
     * conversation read when a chat_id exists and the user read in every case. The user read and
     * the conversation read finish in no fixed order.
     */
    public void geturl(String mID){
        final TextView textView = this.textView, textview_time = this.textview_time, name_text = this.name_text;
        final ImageView match_imageView = this.match_imageView;
        currentUid = AppData.getInstance().getLoginUser().getUid();
        DatabaseReference chat_idRef = FirebaseDatabase.getInstance().getReference().child("matches").child(currentUid).child(mID);
        final DatabaseReference userdataRef=FirebaseDatabase.getInstance().getReference().child("users").child(mID);
        final DatabaseReference dataUserRef = FirebaseDatabase.getInstance().getReference().child("conversations");

        chat_idRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    String chat_id = (String) dataSnapshot.child("chat_id").getValue();
                    Log.e("************", String.valueOf(chat_id));
                    // With no chat_id the name reads "No Message" only until the user read below
                    // returns, which replaces it with the partner's first name.
                    if (chat_id == null) {
                        textview_time.setText("");
                        name_text.setText("No Message");
                    } else {
                        dataUserRef.child(chat_id).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // After the loop, text_content and timestamp hold the last child's
                                // values. With no children, both are null and the row is cleared.
                                text_content = null;
                                timestamp = null;
                                for (DataSnapshot childDataSnapshot : dataSnapshot.getChildren()) {
                                    text_content = (String) childDataSnapshot.child("content").getValue();
                                    Log.e("****************", String.valueOf(text_content));
                                    timestamp=(Long) childDataSnapshot.child("timestamp").getValue();
                                    Log.e("**************", String.valueOf(timestamp));
                                }

                                // A null timestamp makes DateFunction fail on unboxing; it catches
                                // that and returns "", which is how the time gets cleared.
                                textview_time.setText(DateFunction(timestamp));
                                Log.e("**************", String.valueOf(timestamp));
                                textView.setText(text_content);
                                Log.e("**************", String.valueOf(text_content));
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }catch (Exception e){

                }
                // Started after the chat_id branch whatever its outcome, including when it threw;
                // it runs alongside any conversation read.
                userdataRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The first picture is the child keyed "0"; without it the URL is null and
                        // is handed to Glide as is.
                        String pic_url = (String) dataSnapshot.child("user_pics").child("0").getValue();
                        String user_name = (String) dataSnapshot.child("first_name").getValue();
                        Glide.with(context)
                                .load(pic_url)
                                .into(match_imageView);
                        name_text.setText(user_name);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Expects seconds, not milliseconds. A time on the current calendar day gives "Today 14:05",
     * one on the day before gives "Yesterday14:05" with no space, and anything older gives
     * "MM/dd/yyyy  HH:mm" with two spaces; both formats use the device's default time zone.
     */
    public String DateFunction(Long timestamp){
        String dateFormat ="";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat sdfa = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = Calendar.getInstance();
        try
        {
            Date date = new Date(timestamp * 1000L);
            String formattedTime = sdf.format(date);
            String formattedDate = sdfa.format(date);

            dateFormat = sdf.format(date);
            String displayDate =sdfa.format(date);

            sdf.format(calendar.getTime());
            String currentDate = sdfa.format(calendar.getTime());

            // subtract 1 to today's date
            calendar.add(Calendar.DATE, -1);
            sdf.format(calendar.getTime());
            String yesterdayDate = sdfa.format(calendar.getTime());

            // Both strings have the fixed MM/dd/yyyy shape, so contains here matches only an
            // identical date.
            if (currentDate.contains(displayDate))
            {
                dateFormat = "Today " + dateFormat;
            }
            else if (yesterdayDate.contains(displayDate))
            {
                dateFormat = "Yesterday" + dateFormat;
            }
            else
            {
                dateFormat = displayDate + "  " + dateFormat;
            }

        }
        catch (Exception e)
        {
            // When the failure comes before the time is formatted, as with a null timestamp, the
            // method returns the empty string it started with.
            System.err.println("There's an error in the Date!");
        }
        return dateFormat;
    }
}
