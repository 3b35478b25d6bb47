/*
 * Binds each Chat in the list to an item_matches row, showing its image through Glide, its user
 * name and an add button whose visibility follows the chat's flag. Clicking the button passes the
 * row position and the chat's to_ID to the owning MaessageFragment and hides the button on that
 * row.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class Adapter extends ArrayAdapter<Chat> {
    Context context;
    List<Chat> matcheModels;

    ImageView match_imageView;
    TextView   first_na;
    MaessageFragment messageFramge;
    String currentUid;
    public Adapter(Context context, int textViewResourceId,
                   List<Chat> objects, MaessageFragment fragment) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.messageFramge = fragment;
        matcheModels = objects;
    }
    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Chat currentdata = matcheModels.get(position);
        // A recycled row is reused as is and only a null convertView is inflated, so every view
        // below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_matches,parent, false);
        }
        match_imageView = (ImageView)  convertView.findViewById(R.id.message_photo);
        Glide.with(context).load(currentdata.getmImage()).into(match_imageView);
        final Button addbutton = (Button) convertView.findViewById(R.id.add_match_button);
        first_na = (TextView) convertView.findViewById(R.id.first_name_text);
        first_na.setText(currentdata.getmUser());
        // Visibility comes from flag alone on every bind: 0 shows the button, and any other value
        // hides it.
        if (currentdata.flag == 0)
            addbutton.setVisibility(View.VISIBLE);
        else
            addbutton.setVisibility(View.INVISIBLE);
        // A new listener replaces the one left on a recycled row, so the click reports this bind's
        // position and to_ID rather than those of an earlier row.
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageFramge.addButtonClicked(position, currentdata.to_ID);
                addbutton.setVisibility(View.INVISIBLE);
            }
        });
        return convertView;
    }
}
