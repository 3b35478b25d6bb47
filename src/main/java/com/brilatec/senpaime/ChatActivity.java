/*
 * Runs a one-to-one chat with the user whose id arrives as the "to_ID" extra, on Firebase Realtime
 * Database. onCreate reads that id, loads the partner's name, age and picture from users, and
 * starts downloadallmessage. That method watches matches/<me>/<partner> for a chat_id, then
 * watches conversations/<chat_id>, and on every change rebuilds chatmsg_list and a fresh
 * ChatactivityAdapter. Sending goes through sendmessage and uploadmessage, which create the shared
 * chat_id on both match entries when it is missing and then push the message. A bottom sheet
 * offers reporting, which writes a reason under report, and unmatching, which rewrites both match
 * entries and closes the screen; onDestroy detaches the live listeners.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChatActivity extends AppCompatActivity
{
    /**
     * current_Uid starts null and is set in onCreate, where it keys the report path; only name
     * gets the empty-string start value. gettoID_info later fills name with the partner's
     * first_name.
     */
    String current_Uid,name = "";
    ListView message_list;
    ImageView receiveimageview;
    /**
     * to_ID is null until onCreate reads the extra. profilePicUrl stays "" until gettoID_info's
     * read returns, and each adapter built after that receives the picture URL.
     */
    String to_ID,profilePicUrl = "";
    TextView receive_info;
    EditText send_message_text;
    Context context;
    /**
     * The same list object is handed to every ChatactivityAdapter. The conversation listener
     * clears and refills it on each snapshot, so it holds only the complete messages of the latest
     * snapshot.
     */
    List<ChatMessage> chatmsg_list;
    private static final String TAG = "ChatActivity";

    Button backbutton, sendbutton, profilebutton,unmatch_btn;
    DatabaseReference reportRef;
    /**
     * A new sheet is created on each tap of the unmatch button, and the inner listeners read this
     * field, so they act on the most recent sheet.
     */
    BottomSheetDialog dialog;
    /**
     * Built once in onCreate and not cancellable by the user; it is shown during unmatch and only
     * the matches read dismisses it.
     */
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window w = getWindow(); // in Activity's onCreate() for instance
        // setStatusBarColor only takes effect when the translucent-status flag is cleared and the
        // window draws the system bar backgrounds, so both flags are set before the bar is painted
        // white.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(R.color.white));
        getSupportActionBar().hide();
        setContentView(R.layout.relatvie_chat);
        getSupportActionBar().setDisplayOptions(0);
        context = getApplicationContext();
        receiveimageview = findViewById(R.id.receive_profile);
        receive_info = findViewById(R.id.receive_name);
        message_list = findViewById(R.id.messageview);

        chatmsg_list = new ArrayList<>();

        // This must be read before gettoID_info and downloadallmessage, because both build
        // database paths from it.
        to_ID = getIntent().getStringExtra("to_ID");
        current_Uid = AppData.getInstance().getUID();

        // The two reads run in parallel. Rows built before gettoID_info returns use the empty
        // profilePicUrl until the next conversation change rebuilds the adapter.
        gettoID_info(to_ID);
        downloadallmessage(to_ID);
        backbutton = (Button) findViewById(R.id.backbutton);

        backbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only this button sets check_data_flag on the way out; leaving through unmatch or
                // any other route leaves the flag unchanged.
                Singleton.getInstance().check_data_flag =1;
                finish();

            }
        });

        // onclick the textbox to get higher linear layout
        send_message_text = (EditText) findViewById(R.id.sendmessagetext);
        message_list.setSelection(0);
        // Hides the scrollbar and turns off nested scrolling and scroll-container behaviour for
        // the list.
        message_list.setVerticalScrollBarEnabled(false);
        message_list.setNestedScrollingEnabled(false);
        message_list.setSmoothScrollbarEnabled(false);
        message_list.setScrollContainer(false);
        message_list.setScrollbarFadingEnabled(false);
        send_message_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send_message_text.setVisibility(View.VISIBLE);
                // Switches the window to adjustResize so the layout shrinks above the keyboard and
                // the input row stays in view.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                v.setNestedScrollingEnabled(false);
            }
        });

        message_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping any message row hides the soft keyboard, using that row's window token.
                InputMethodManager in = (InputMethodManager) ChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // Level Up :   if the user have new message to send(uploadmessage())
        //              if the user have new message to recieve(downloadallmessage())
        sendbutton = (Button) findViewById(R.id.sendbutton);
        sendbutton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The chat_id is made by uploadmessage, only when the stored match entry has none,
                // so a chat_id that the match listener has not delivered yet is kept.

                String content=String.valueOf(send_message_text.getText());
                // The value is in seconds since the epoch, which is why
                // ChatactivityAdapter.DateFunction multiplies it by 1000 when reading it back.
                Long timestamp = getCurrentTimeStamp();
                String toID = to_ID;
                String fromID=current_Uid;
                String message="text";
                Boolean isread = false;
                // The field is cleared right after its text is captured, before the asynchronous
                // upload starts.
                send_message_text.setText("");

                ChatMessage send_msg = new ChatMessage(content,fromID,isread,timestamp,toID,message);

                sendmessage(toID,send_msg);

                // Re-attaches both listeners through removeListeners, so repeated sends do not
                // stack them; the new message reaches the list when the conversation listener sees
                // the write.
                downloadallmessage(toID);
            }
        });

        profilebutton = (Button) findViewById(R.id.viewprofilebtn);
        profilebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens OhterProfileActivity with the same "to_ID" extra this screen received.
                Intent i = new Intent(ChatActivity.this,OhterProfileActivity.class);
                i.putExtra("to_ID",to_ID);
                startActivity(i);
            }
        });

        // Report reasons are stored under report/<current user>/<partner> as one value per pair,
        // so a later report replaces an earlier one.
        reportRef = FirebaseDatabase.getInstance().getReference().child("report");

        // unmatch button layout
        unmatch_btn = (Button) findViewById(R.id.unmatch);
        hud = KProgressHUD.create(ChatActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setLabel("Please wait...")
                .setAnimationSpeed(1);

        unmatch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet starts with unmatch_layout. Tapping report swaps its content to
                // expand_layout, so the report buttons can only be looked up after that swap.
                dialog = new BottomSheetDialog(ChatActivity.this);
                dialog.setContentView(R.layout.unmatch_layout);

                dialog.show();

                dialog.findViewById(R.id.report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setContentView(R.layout.expand_layout);
                        TextView text = dialog.findViewById(R.id.report_text);
                        // Uses name as gettoID_info last set it.
                        String report_text = "We won't tell " + name;
                        text.setText(report_text);

                        dialog.findViewById(R.id.in_appro).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportRef.child(current_Uid).child(to_ID).setValue("Inappropriate photos");
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.in_like_spam).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                reportRef.child(current_Uid).child(to_ID).setValue("Feels like spam");
                                dialog.dismiss();
                            }
                        });
                        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });

                dialog.findViewById(R.id.unmatch_user).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        hud.show();
                        // Both directions of the match are rewritten: mine under
                        // matches/<me>/<partner> and the partner's under matches/<partner>/<me>.
                        DatabaseReference currentUserConnectionDB = FirebaseDatabase.getInstance().getReference().child("matches").child(current_Uid).child(to_ID);
                        DatabaseReference targetUserConnectionDB = FirebaseDatabase.getInstance().getReference().child("matches").child(to_ID).child(current_Uid);
                        DatabaseReference comRef = FirebaseDatabase.getInstance().getReference().child("matches");
                        Map<String,String> currentUserMap = new HashMap<>();
                        Map<String,String> targetUserMap = new HashMap<>();
                        currentUserMap.put("i_like","0");
                        currentUserMap.put("like_me","1");
                        targetUserMap.put("like_me","0");
                        targetUserMap.put("i_like","1");

                        // setValue replaces each whole entry, so any chat_id stored there is
                        // dropped along with the old flags.
                        currentUserConnectionDB.setValue(currentUserMap);
                        targetUserConnectionDB.setValue(targetUserMap);

                        // This reads the whole matches node once. The snapshot delivered after
                        // the writes closes the HUD and the screen.
                        comRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // On success the HUD closes and finish leads to onDestroy, which
                                // detaches the chat listeners.
                                hud.dismiss();
                                finish();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                });

                dialog.findViewById(R.id.button_cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    // if match a chat_id(flag=2,else flag ==1), showing all the message
    int flag=1;
    // The listeners that downloadallmessage keeps attached, removed before it adds new ones and
    // when the screen is destroyed.
    DatabaseReference matchRef, conversationRef;
    ValueEventListener matchListener, conversationListener;
    public void downloadallmessage(final String toID)
    {
        // The match path is built from the login user's uid in AppData rather than from
        // current_Uid, and nothing is attached when that uid is null.
        String username = AppData.getInstance().getLoginUser().getUid();

        if(username!= null)
        {
            // Detaching first leaves at most one match listener and one conversation listener
            // attached, however often this runs.
            removeListeners();
            matchRef = FirebaseDatabase.getInstance().getReference().child("matches").child(username).child(toID);
            // A value listener fires once with the current entry and again on every change, for
            // example when uploadmessage first writes the chat_id.
            matchListener = matchRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        String chat_id = (String) dataSnapshot.child("chat_id").getValue();
                        if (chat_id != null) {
                            flag =2;
                        }

                        // When a new match snapshot arrives, the conversation listener is swapped
                        // out rather than a second one being added.
                        if (conversationListener != null) conversationRef.removeEventListener(conversationListener);
                        conversationRef = FirebaseDatabase.getInstance().getReference().child("conversations").child(chat_id);
                        conversationListener = conversationRef.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Clearing first makes each snapshot a full rebuild of the list
                                // rather than an append.
                                chatmsg_list.clear();
                                // Children arrive in key order. The keys are push keys from
                                // uploadmessage, which sort by creation time, so the oldest
                                // message comes first.
                                for (DataSnapshot dataSnapshot2 : dataSnapshot.getChildren())
                                {
                                    String ID = dataSnapshot2.getKey();
                                    String content = (String) dataSnapshot2.child("content").getValue();
                                    String fromID = (String) dataSnapshot2.child("fromID").getValue();
                                    Boolean isRead = (Boolean) dataSnapshot2.child("isRead").getValue();
                                    Long timetamp = (Long) dataSnapshot2.child("timestamp").getValue();
                                    // A missing timestamp becomes "" here so that the completeness
                                    // check below rejects it.
                                    String time = timetamp == null ? "" : String.valueOf(timetamp);
                                    String toID = (String) dataSnapshot2.child("toID").getValue();
                                    String type = (String) dataSnapshot2.child("type").getValue();

                                    // A message is kept only when all seven values are present. If
                                    // even one is missing, for example "type", that message is
                                    // silently dropped from the list.
                                    if (ID != null && content != null && fromID != null && isRead != null && !time.equals("") && toID != null && type !=null) {

                                        ChatMessage match_ChatMessage = new ChatMessage("","",false,timetamp,"","");
                                        match_ChatMessage.setContent(content);
                                        match_ChatMessage.setFromID(fromID);
                                        match_ChatMessage.setisRead(isRead);
                                        match_ChatMessage.setTimestamp(timetamp);
                                        match_ChatMessage.setToID(toID);
                                        match_ChatMessage.setType(type);


                                        chatmsg_list.add(match_ChatMessage);

                                    }
                                }

                                // A new adapter is built for each snapshot over the same list,
                                // picking up the current profilePicUrl. Selecting the list size
                                // scrolls to the last message.
                                ChatactivityAdapter messageArrayAdapter = new ChatactivityAdapter(context, 0, chatmsg_list, profilePicUrl);
                                messageArrayAdapter.notifyDataSetChanged();
                                message_list.setAdapter(messageArrayAdapter);
                                message_list.setSelection(chatmsg_list.size());

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError)
                            {

                            }
                        });
                    }catch (Exception e){

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError)
                {

                }
            });
        }
    }
    /**
     * Each ref is assigned just before its listener, so a non-null listener always has its ref
     * set.
     */
    void removeListeners()
    {
        if (matchListener != null) matchRef.removeEventListener(matchListener);
        if (conversationListener != null) conversationRef.removeEventListener(conversationListener);
    }

    @Override
    protected void onDestroy()
    {
        // Listeners are detached before super.onDestroy so that no later snapshot touches this
        // screen's views.
        removeListeners();
        super.onDestroy();
    }
    // upload message to the conversation table

    public void uploadmessage(final String toID,final ChatMessage send_msg)
    {   String username = AppData.getInstance().getLoginUser().getUid();
        if(username!= null)
        {
            // The same chat_id slot on both match entries; it is written as a pair so both users
            // reach the same conversation.
            final DatabaseReference having_chat_id_ref = FirebaseDatabase.getInstance().getReference().child("matches").child(username).child(toID).child("chat_id");
            final DatabaseReference another_having_chat_id_ref = FirebaseDatabase.getInstance().getReference().child("matches").child(toID).child(username).child("chat_id");
            // A one-time read of my side's chat_id decides whether a conversation already exists.
            having_chat_id_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String chatid = (String) dataSnapshot.getValue();
                    if (chatid == null)
                    {
                        // push().getKey() only generates a unique key on the device and writes
                        // nothing. Storing that key on both entries is what creates the link
                        // between the users.
                        chatid = having_chat_id_ref.push().getKey();
                        having_chat_id_ref.setValue(chatid);
                        another_having_chat_id_ref.setValue(chatid);
                    }
                    // The message goes under conversations/<chatid> with its own push key, and
                    // setValue serializes send_msg's properties.
                    final DatabaseReference another_upload_msg = FirebaseDatabase.getInstance().getReference().child("conversations").child(chatid);
                    String chat_key = another_upload_msg.push().getKey();
                    another_upload_msg.child(chat_key).setValue(send_msg);

                    if (chatid != null) {
                        flag =2;
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

    }
    public void sendmessage(final String toID,final ChatMessage send_msg)
    {
        String username = AppData.getInstance().getLoginUser().getUid();
        if (username!= null) {
            // The uid check is repeated inside uploadmessage, which does the actual work.
            uploadmessage(toID, send_msg);
        }
    }

    public Long getCurrentTimeStamp()
    {
        // Integer division truncates to whole seconds: for example, 1,000,999 ms becomes 1,000.
        Long time= new Date().getTime()/1000;
        return time;
    }
    public void gettoID_info(String toID)
    {
        String to_id = toID;
        // A one-time read of the partner's user record, filling the header, name and
        // profilePicUrl.
        DatabaseReference toIDusers = FirebaseDatabase.getInstance().getReference().child("users").child(to_id);
        toIDusers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                // Only the first picture, at user_pics/0, is used; it goes into the header and is
                // stored for the adapters.
                String profileimageurl = (String) dataSnapshot.child("user_pics").child("0").getValue();
                name = (String) dataSnapshot.child("first_name").getValue();
                String age = (String) dataSnapshot.child("age").getValue();
                Glide.with(context).load(profileimageurl).into(receiveimageview);
                // For example, first_name "Sam" and age "25" give the header "Sam, 25".
                String receiver_info = name + ", " + age;
                receive_info.setText(receiver_info);

                profilePicUrl = profileimageurl;
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
            }
        });

    }

    /**
     * Unlike ChatactivityAdapter.DateFunction, this one treats timestamp as milliseconds. The day
     * is compared as "MM/dd/yyyy" text.
     */
    public String DateFunction(int timestamp)  //Function for judging the date of message
    {
        String Time="";

        SimpleDateFormat timedisplay_form = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat day_form = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Calendar cal=Calendar.getInstance();
        try
        {

            Date dat = new Date(timestamp);
            timedisplay_form.format(dat);
            Time =timedisplay_form.format(dat);
            // Today's date text is taken first, then the calendar steps back one day for
            // yesterday's. A message at 23:10 yesterday gives "Yesterday 23:10", while older
            // messages get the bare time with no date.
            String today_date_text = day_form.format(cal.getTime());
            cal.add(Calendar.DATE,-1);
            String yesterday_date_text = day_form.format(cal.getTime());
            if (today_date_text.equals(day_form.format(dat))){
                Time = "Today "+Time;
            }else if (yesterday_date_text.equals(day_form.format(dat))){
                Time = "Yesterday "+Time;
            }

        }
        catch (Exception ex)
        {
            // If formatting fails, the error is printed and Time keeps whatever value it had
            // reached.
            System.err.println("There's an error in the Date!");
        }
        return Time;
    }

    /**
     * Converts density-independent pixels to pixels for this screen; for example, 16 dp at density
     * 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
    }

}
