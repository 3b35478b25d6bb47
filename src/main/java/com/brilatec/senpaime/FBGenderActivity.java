/*
 * Collects gender in the Facebook sign-up path and forwards it with the earlier sign-up data to
 * FBAgeActivity. onCreate builds a two-entry option picker and shows it at once; a pick there, or
 * a change on the layout's NumberPicker when one exists, writes the chosen label into a text field
 * that keeps the on-screen keyboard closed. The next button requires that field to be non-empty.
 * It then copies the picture, names, email, coordinates and location from the incoming intent and
 * adds the gender.
 */
package com.brilatec.senpaime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.bigkoo.pickerview.MyOptionsPickerView;

import java.util.ArrayList;

public class FBGenderActivity extends AppCompatActivity {
    Button back_btn;
    ImageView sign_next_btn;
    NumberPicker fbgenderpicker;
    EditText inputgender_text;
    MyOptionsPickerView singlePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fbgender);


        // 将要显示的数据放到一个数组中
        final MyOptionsPickerView singlePicker = new MyOptionsPickerView<String>(this);
        // Picker indexes map straight into this list: 0 is "Male", 1 is "Female".
        final ArrayList<String> items = new ArrayList<String>();
            // 选项1
        items.add("Male");
            // 选项2
        items.add("Female");

        singlePicker.setPicker(items);
        // 设置标题
        singlePicker.setTitle("Gender");
        // 设置是否循环滚动
        singlePicker.setCyclic(false);
        // Preselects index 0, "Male".
        singlePicker.setSelectOptions(0);
        singlePicker.setSubmitButtonText("Done");
        singlePicker.setCancelButtonText("Cancel");

        singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen index, so 1 yields "Female".
                String tx = items.get(options1);
                inputgender_text.setText(tx);
            }
        });
        // Shown at once on open; the select callback only runs after onCreate has assigned
        // inputgender_text.
        singlePicker.show();

        back_btn = (Button) findViewById(R.id.loginback_btn3);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        inputgender_text = (EditText)findViewById(R.id.gendertext);
        // Focusing the field does not open the on-screen keyboard, so the pickers supply its text.
        inputgender_text.setShowSoftInputOnFocus(false);

        sign_next_btn = (ImageView)findViewById(R.id.loginnext_btn3);
        sign_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String gender = inputgender_text.getText().toString();
                // Only emptiness is checked; any non-empty text is forwarded as the gender.
                if (TextUtils.isEmpty(gender)) {
                    Toast.makeText(getApplicationContext(), "Please enter your gender!", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent(FBGenderActivity.this, FBAgeActivity.class);
                    // Extras are copied unchanged; an extra absent from the incoming intent is
                    // read as null and passed on as null.
                    intent.putExtra("user_pic", getIntent().getStringExtra("user_pic"));
                    intent.putExtra("first_name", getIntent().getStringExtra("first_name"));
                    intent.putExtra("last_name", getIntent().getStringExtra("last_name"));
                    intent.putExtra("email", getIntent().getStringExtra("email"));
                    intent.putExtra("gender", gender);
                    intent.putExtra("coor_lat", getIntent().getStringExtra("coor_lat"));
                    intent.putExtra("coor_lng", getIntent().getStringExtra("coor_lng"));
                    intent.putExtra("location", getIntent().getStringExtra("location"));
                    // This screen is not finished, so back from the age step returns here with the
                    // choice still shown.
                    startActivity(intent);
                }
            }
        });
        fbgenderpicker = (NumberPicker)findViewById(R.id.fbgender_picker);
        inputgender_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                singlePicker.show();
            }
        });
        // A one-element array lets the anonymous listener assign a value, since inner classes can
        // only capture effectively final locals.
        final String[] text = {""};

        // The layout may not contain this picker, so it is configured only when found.
        if (fbgenderpicker != null) {
            final String[] gender = {"Male", "Female"};
            fbgenderpicker.setMinValue(0);
            fbgenderpicker.setMaxValue(gender.length - 1);
            // The wheel's values 0 and 1 are shown as the labels; max is length − 1, so newVal
            // always indexes the array, e.g. 1 gives "Female".
            fbgenderpicker.setDisplayedValues(gender);
            fbgenderpicker.setWrapSelectorWheel(true);
            fbgenderpicker.setOnValueChangedListener(
                    new NumberPicker.OnValueChangeListener() {
                        @Override
                        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                            text[0] = String.valueOf(gender[newVal]);
                            try {
                                inputgender_text.setText(text[0]);
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }
    protected void hideSoftKeyboard(EditText input){
        InputMethodManager imm = (InputMethodManager)
                getSystemService(FBGenderActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Hides the wheel picker for any clicked view whose id is neither of the two checked here; the
     * public View-parameter signature is the one a layout onClick attribute requires.
     */
    public void onClick(View v) {
        if ( v.getId()!=R.id.gender_picker&&v.getId()!=R.id.gendertext) {

            fbgenderpicker.setVisibility(View.INVISIBLE);
        }
    }


}
