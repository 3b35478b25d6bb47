/*
 * Shows the signed-in user's mutual matches and their latest messages, using Firebase Realtime
 * Database. onStart calls reload_data, which keeps a value listener on matches/<uid> and, on each
 * change, collects the children where both i_like and like_me are "1". For each such match it then
 * chains three single reads: users/<id> for picture and name, matches/<uid>/<id> for chat_id, and
 * conversations/<chat_id> for the last message. Each list view gets a fresh adapter only after
 * every read of its stage has answered. onStop detaches the listener, and tapping a message row
 * opens ChatActivity for that user.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MaessageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MaessageFragment extends Fragment implements  AdapterView.OnItemClickListener {

    Button addbutton;
    ListView matchlistview;
    ListView messagelistview;
    Adapter matchadapter;
    MessageAdapter messageadapter;
    Context context;
    FirebaseAuth auth;
    String currentUid, showid;
    /**
     * Not read or written anywhere in this fragment.
     */
    private ArrayList<UserModel> dataModels;
    DatabaseReference playersRef;
    // The one listener that reload_data keeps on this user's matches, removed before it adds
    // another and when the fragment stops.
    DatabaseReference matchRef;
    ValueEventListener matchListener;
    /**
     * Entries rebuilt from each snapshot, one per mutual match, carrying only the other user's id
     * and a flag.
     */
    private List<Chat> matchlist;
    /**
     * Filled alongside matchlist for mutual matches with an isChat value, but the displayed
     * message list is built from matchlist's lookups instead.
     */
    private List<Chat> messagelist;

    public MaessageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MaessageFragment.
     */
    public static MaessageFragment newInstance() {
        MaessageFragment fragment = new MaessageFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView= inflater.inflate(R.layout.fragment_maessage, container, false);
        context = rootView.getContext();
        matchlistview = (ListView) rootView.findViewById(R.id.matches);
        messagelistview = (ListView) rootView.findViewById(R.id.messages);
        matchlist = new ArrayList<Chat>();
        messagelist = new ArrayList<Chat>();
        messagelistview.setOnItemClickListener(this);
        auth = FirebaseAuth.getInstance();
        // Assumes someone is signed in, because getCurrentUser() is dereferenced directly.
        // reload_data's first listener uses this id until addButtonClicked or a lookup replaces it
        // with AppData's login user.
        currentUid = auth.getCurrentUser().getUid();

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        reload_data();
    }

    @Override
    public void onStop(){
        // Detaching here stops the rebuild from running while the fragment is not visible. onStart
        // attaches a new listener on return.
        if (matchListener != null) matchRef.removeEventListener(matchListener);
        super.onStop();
    }
    /**
     * position is not used. s is the other user's id, and both directions of the pair are marked
     * as chatting so that each side sees the chat.
     */
    public void addButtonClicked(int position, String s) {
        currentUid  = AppData.getInstance().getLoginUser().getUid();

        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("matches").child(currentUid).child(s);
        DatabaseReference targetRef = FirebaseDatabase.getInstance().getReference().child("matches").child(s).child(currentUid);
        // Both writes are asynchronous, and neither waits for the other or reports failure. The
        // matches listener will also fire on these changes, so the reload below may rebuild twice.
        userRef.child("isChat").setValue("1");
        targetRef.child("isChat").setValue("1");
        reload_data();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(), ChatActivity.class);
        // ChatActivity receives the other user's id as to_ID, taken from the tapped row.
        intent.putExtra("to_ID",messageadapter.getItem(position).to_ID);
        startActivity(intent);
    }
    /**
     * Runs in three stages of nested async reads, and each stage waits only by comparing list
     * sizes. If any read is cancelled, the count never matches and that adapter is never replaced.
     */
    private void reload_data() {

        // Removing the old listener first keeps only one rebuild running per change. Otherwise
        // every onStart or button click would add another listener filling the same lists.
        if (matchListener != null) matchRef.removeEventListener(matchListener);
        matchRef = FirebaseDatabase.getInstance().getReference().child("matches").child(currentUid);
        try {
            // This listener stays attached until the next reload or onStop, and reruns the whole
            // rebuild on every change under this user's matches.
            matchListener = matchRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        // The listener gets the full snapshot each time, so the lists are emptied
                        // before refilling rather than appended to.
                        matchlist.clear();
                        messagelist.clear();
                        for (DataSnapshot data:snapshot.getChildren()) {
                            showid=data.getKey();
                            String like_me = (String) data.child("like_me").getValue();
                            // Missing fields become empty strings so the equals checks below
                            // cannot throw on absent children.
                            if (like_me == null) {
                                like_me = "";
                            }
                            String i_like = (String) data.child("i_like").getValue();
                            if (i_like == null) {
                                i_like = "";
                            }
                            String isChat = (String) data.child("isChat").getValue();
                            if (isChat == null) {
                                isChat = "";
                            }
                            // Read but not used by the filtering below.
                            String is_show = (String) data.child("is_show").getValue();
                            ////////判断我喜欢他
                            if (i_like.equals("1") && like_me.equals("1")) {
                                ///////judge if chatted
                                if(isChat!=""){
                                    // Flag 1 marks a match whose isChat entry is set, and 0 one
                                    // that is not. The match adapter receives this flag through
                                    // the Chat built in stage 2.
                                    Chat chat =new Chat(showid,1);
                                    matchlist.add(chat);
                                }else{
                                    Chat chat =new Chat(showid,0);
                                    matchlist.add(chat);
                                }
                                ///////judge if we chat
                                if(isChat!=""){
                                    Chat chat_messages =new Chat(showid,0);
                                    messagelist.add(chat_messages);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("***********",e.getMessage());
                    }
                    // Fresh lists for each snapshot are captured by the callbacks below. A late
                    // answer from an earlier snapshot therefore fills its own lists, not this
                    // one's.
                    ArrayList<Chat> matchUserList = new ArrayList<Chat>();
                    ArrayList<Chat> matchMessageList = new ArrayList<Chat>();
                    matchUserList.clear();
                    matchMessageList.clear();
    //1. Get match user's identifier who can chat and store into an arrayList match list
                    for (int index = 0; index<matchlist.size();index++){
                        Chat matchData= matchlist.get(index);
                        // matchData is a per-iteration local, so each nested callback keeps its
                        // own match even though the reads finish in any order.
                        DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(matchData.getTo_ID());

    //2. Go to user objects and get user's pic and name
                        try {
                            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {

                                    String user_pic= (String) snapshot.child("user_pics").child("0").getValue();
                                    String user_name= (String) snapshot.child("first_name").getValue();
                                    Chat userData = new Chat(matchData.getTo_ID(),matchData.getFlag(),user_pic,user_name);
                                    matchUserList.add(userData);
                                    ////////////////////matchlist view
                                    if (matchUserList.size()==matchlist.size()){
                                        matchadapter = new Adapter(context, 0,matchUserList,MaessageFragment.this);
                                        matchlistview.setAdapter(matchadapter);
                                        matchadapter.notifyDataSetInvalidated();
                                    }

    // 3. Get last messages and time from conversation table

                                    currentUid  = AppData.getInstance().getLoginUser().getUid();
                                    // setup reference point
                                    DatabaseReference matchesRef = FirebaseDatabase.getInstance().getReference().child("matches").child(currentUid).child(matchData.getTo_ID());
                                    matchesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                            try{
                                                String chat_id= (String) snapshot.child("chat_id").getValue();
                                                DatabaseReference conversationsRef= FirebaseDatabase.getInstance().getReference().child("conversations");
                                                // A missing chat_id still produces an entry, so the
                                                // message-stage count can reach the total.
                                                if(chat_id==null){
                                                    chat_id="";
                                                }
                                                String finalChatid = chat_id;
                                                conversationsRef.child(chat_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        String content="";
                                                        Long timeStamp=Long.valueOf(0);
                                                        // Without a chat id, the entry keeps no message text
                                                        // or time.
                                                        if(!finalChatid.isEmpty()){
                                                            // The loop overwrites on each child, so it ends
                                                            // holding the content and timestamp of the last
                                                            // child iterated.
                                                            for (DataSnapshot data:snapshot.getChildren()) {
                                                                content= (String) data.child("content").getValue();
                                                                Log.e("****************",String.valueOf(content));
                                                                // A missing timestamp leaves null here. DateFunction
                                                                // then fails inside its try block and returns an
                                                                // empty string.
                                                                timeStamp= (Long) data.child("timestamp").getValue();
                                                                Log.e("**************", String.valueOf(timeStamp));
                                                            }
                                                            userData.setmTimeStamp(DateFunction(timeStamp));
                                                            userData.setmMessage(content);
                                                        }
                                                        // userData is the same object already added to
                                                        // matchUserList, so stage 2 and stage 3 share
                                                        // entries.
                                                        matchMessageList.add(userData);
                                                        ////////////////////messagelist view
                                                        ArrayList<Chat> arrayList = new ArrayList<Chat>();
                                                        arrayList.clear();
                                                        // Waits until every match's conversation read has
                                                        // answered, then lays the entries out in
                                                        // matchUserList order.
                                                        if (matchMessageList.size()==matchUserList.size()){
                                                            for (Chat item:matchUserList) {
                                                                for (Chat message:matchMessageList) {
                                                                    // Since both lists hold the same Chat objects,
                                                                    // matching on the same name and image references
                                                                    // finds each entry's own copy.
                                                                    if(item.mUser==message.mUser && message.mImage==item.mImage){
                                                                        arrayList.add(message);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            messageadapter = new MessageAdapter(context, 0, arrayList);
                                                            messagelistview.setAdapter(messageadapter);
                                                            messageadapter.notifyDataSetInvalidated();
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {

                                                    }
                                                });
                                            }catch (Exception e){

                                            }

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });

                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        } catch (Exception e) {
        }

    }

    /**
     * Turns a timestamp in seconds into a label: "Today HH:mm", "Yesterday HH:mm", or "MM/dd/yyyy
     * HH:mm" with two spaces for older days.
     */
    public String DateFunction(Long stamp){
        String day,dayTime="";
        SimpleDateFormat sdf,sdf2;
        sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
        // Uses the device's default locale, the same as the time format above.
        sdf2 = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = Calendar.getInstance();
        try {
            // Firebase stores seconds here while Date expects milliseconds, hence the factor of
            // 1000. A null stamp throws when unboxed and falls into the catch.
            Date netDate = (new Date(stamp*1000));
            day = sdf2.format(netDate);
            day = sdf2.format(netDate);
            dayTime = sdf.format(netDate);
            day = sdf2.format(netDate);
            String time = sdf.format(cal.getTime());
            String today = sdf2.format(cal.getTime());
            // Moving the calendar back one day gives yesterday's date string in the same format
            // for the comparison below.
            cal.add(Calendar.DATE, -1);
            String time2 = sdf.format(cal.getTime());
            String yesterday = sdf2.format(cal.getTime());

            // Both strings share the MM/dd/yyyy format and length, so contains acts as an equality
            // check. A message sent today at 14:05 gives "Today 14:05".
            if(today.contains(day)){
                day = "Today "+ dayTime;
            }else if(yesterday.contains(day)){
                day = "Yesterday " + dayTime;
            }else{
                day = day + "  " + dayTime;
            }
        }
        catch(Exception e){
            System.err.println("There's an error in the Date!");
            // Any failure yields an empty label rather than propagating into the message callback.
            day = "";
        }
        return day;
    }
}
