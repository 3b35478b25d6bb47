/*
 * Shows the signed-in user's profile: the first picture, a "name, age" line, and five answer rows
 * fed through EditinfoAdapter, plus links that open SettingActivity and EditinfoActivity. Views
 * are looked up once in onCreateView. Content is rebuilt from AppData's login user on every
 * onResume, so returning from the settings or edit screens redraws whatever that user holds at
 * that moment.
 */
package com.brilatec.senpaime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    View thisView;

    Context mcontext;
    private TextView name_tv;
    public static final String mypreference="imgdata";
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    private TextView settiing, editinfo;
    private ListView listView;
    private EditinfoAdapter profileAdapter;
    private List<Editinfodata> profilelist;
    private ImageView profileview;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        thisView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Context taken from the inflated view; Glide uses it later in reloadView.
        mcontext = thisView.getContext();

        settiing = (TextView)thisView.findViewById(R.id.setting);
        settiing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        editinfo = (TextView)thisView.findViewById(R.id.editinfo);
        editinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditinfoActivity.class);
                startActivity(intent);
            }
        });

        profileview = (ImageView)thisView.findViewById(R.id.profileimage);
        name_tv = (TextView)thisView.findViewById(R.id.name_tv);

        listView = (ListView) thisView.findViewById(R.id.profilelistview);

        return thisView;
    }

    @Override
    public void onResume() {
        super.onResume();

        reloadView(AppData.getInstance().getLoginUser());
    }

    /**
     * userPics.get(0) needs the picture list to have at least one entry; Glide loads that URL in
     * the background and cross-fades it into profileview.
     */
    private void reloadView(SenpaiMEUser loginUser) {
        List<String> userPics = loginUser.getUser_pics();
        Glide.with(mcontext).load(userPics.get(0)).crossFade().into(profileview);

        // Shown as first name, comma, age, e.g. "Sam, 21".
        name_tv.setText(loginUser.getFirst_name() + ", " + loginUser.getAge());

        // A new list and adapter are made on every reload, so the rows show current values instead
        // of piling up; the adapter's resource argument is 0.
        profilelist = new ArrayList<Editinfodata>();
        profilelist.add(new Editinfodata("Anime Currently Watching", loginUser.getWatching()));
        profilelist.add(new Editinfodata("Favorite Animes & Mangas", loginUser.getMangas()));
        profilelist.add(new Editinfodata("Favorite Character to COSPLAY", loginUser.getCosplay()));
        profilelist.add(new Editinfodata("Attending an Upcoming Anime Expo/Con?", loginUser.getAttending()));
        profilelist.add(new Editinfodata("About Me", loginUser.getAbout()));
        profileAdapter = new EditinfoAdapter(thisView.getContext(), 0, profilelist);

        listView.setAdapter(profileAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Decodes Base64 text with flag 0 (DEFAULT) and builds a Bitmap from the bytes; malformed
     * Base64 throws IllegalArgumentException, and bytes that are not a decodable image give null.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
