// Stand-in for the places search screen (not served by any registry here): filters the places
// in places.txt by typed text and returns the tapped one with RESULT_OK.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceAutocompleteActivity extends Activity {
    static final String EXTRA_NAME = "name";
    static final String EXTRA_ADDRESS = "address";
    static final String EXTRA_LAT = "lat";
    static final String EXTRA_LNG = "lng";
    static final String EXTRA_STATUS_CODE = "status_code";
    static final String EXTRA_STATUS_MESSAGE = "status_message";

    // Each entry is {address, latitude, longitude}, as in a line "Tokyo, Japan;35.6762;139.6503".
    private final List<String[]> places = new ArrayList<>();
    private final List<String[]> matches = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlaceAutocompleteActivity.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("#")) places.add(line.split(";"));
            }
        } catch (IOException e) {
            Intent data = new Intent();
            data.putExtra(EXTRA_STATUS_CODE, CommonStatusCodes.INTERNAL_ERROR);
            data.putExtra(EXTRA_STATUS_MESSAGE, e.toString());
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
            finish();
            return;
        }

        EditText query = new EditText(this);
        query.setHint("Search");
        query.setSingleLine(true);
        TextView none = new TextView(this);
        none.setText("No places found");
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setEmptyView(none);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(query);
        box.addView(none);
        box.addView(list);
        setContentView(box);

        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] place = matches.get(position);
                Intent data = new Intent();
                // The name is the address up to its first comma, so "Tokyo, Japan" gives "Tokyo",
                // where the library returns the place's own name.
                data.putExtra(EXTRA_NAME, place[0].split(",")[0]);
                data.putExtra(EXTRA_ADDRESS, place[0]);
                data.putExtra(EXTRA_LAT, Double.parseDouble(place[1]));
                data.putExtra(EXTRA_LNG, Double.parseDouble(place[2]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        filter("");
    }

    private void filter(String text) {
        String wanted = text.trim().toLowerCase(Locale.ROOT);
        matches.clear();
        adapter.clear();
        for (String[] place : places) {
            // Does a case-insensitive substring match on the address, so empty text lists every
            // place; the library instead asks the Places service for predictions.
            if (place[0].toLowerCase(Locale.ROOT).contains(wanted)) {
                matches.add(place);
                adapter.add(place[0]);
            }
        }
    }
}
