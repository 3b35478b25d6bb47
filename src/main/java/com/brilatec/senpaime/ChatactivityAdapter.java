/*
 * Turns each ChatMessage into a chat bubble for ChatActivity's list. getView uses the outgoing
 * layout when the message's fromID equals the signed-in uid from AppData, and the incoming layout
 * otherwise. Incoming rows also get the partner's picture, and every row gets its time and text.
 * DateFunction turns the stored seconds into "Today", "Yesterday" or dated labels.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatactivityAdapter extends ArrayAdapter<ChatMessage>
{
    /**
     * This is the list ChatActivity keeps refilling; getView reads from it by position.
     */
    List<ChatMessage> chatlist;
    String profilePicUrl = "";

    //Adapter for the Messagelist in ChatActivity
    public ChatactivityAdapter(Context context, int item_in_message, List<ChatMessage> chat_msg_list, String profilePicUrl)
    {
        super(context,item_in_message, chat_msg_list);
        this.chatlist = chat_msg_list;
        this.profilePicUrl = profilePicUrl;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is never reused, so every call inflates a fresh row and an outgoing layout
        // never shows an incoming message.
        ChatMessage msg = chatlist.get(position);
        View view;
        String manual_uid = AppData.getInstance().getUID();
        if (msg.getFromID().equals(manual_uid))
        {
            // Our Activity_Username Side(out message)
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_out_message, parent, false);
        }
        else
            {
            // Note: here are the receiver receive the message.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_in_message, parent, false);
            // Showed  the Receiver Profile In Left side
            ImageView receiver_pic = view.findViewById(R.id.sender_profile);
            // Every incoming row shows the single profilePicUrl given at construction, which is ""
            // if the partner's data had not loaded yet.
            Glide.with(getContext()).load(profilePicUrl).into(receiver_pic);
        }

        TextView timetamp = view.findViewById(R.id.time);
        TextView message = view.findViewById(R.id.messagetext);

        String formatted_timetamp = DateFunction(msg.getTimestamp());
        String pros_msg = msg.getContent();
        timetamp.setText(formatted_timetamp);
        message.setText(pros_msg);

        return view;
    }
    public String DateFunction(Long timestamp)
    {
        String Time="";

        SimpleDateFormat timedisplay_form = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat year_form = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal=Calendar.getInstance();
        try
        {

            // Stored seconds times 1000 gives the milliseconds that Date expects.
            Date dat = new Date(timestamp*1000);
            timedisplay_form.format(dat);
            year_form.format(dat);
            Time =timedisplay_form.format(dat);
            String year_date=year_form.format(dat);
            String today_date_text = timedisplay_form.format(cal.getTime());
            String today_year_date=year_form.format(cal.getTime());
            cal.add(Calendar.DATE,-1);
            String yesterday_date_text = timedisplay_form.format(cal.getTime());
            String yesterday_year_date=year_form.format(cal.getTime());
            // Both strings use "MM/dd/yyyy" and have the same length, so contains matches only
            // identical dates. A message from two days ago falls through to a label of the form
            // "MM/dd/yyyy  HH:mm", with two spaces.
            if (today_year_date.contains(year_date)){
                Time = "Today "+Time;
            }else if (yesterday_year_date.contains(year_date)){
                Time = "Yesterday "+Time;
            }else{
                Time =year_date+"  "+Time;
            }

        }
        catch (Exception ex)
        {
            System.err.println("There's an error in the Date!");
        }
        return Time;
    }

}
