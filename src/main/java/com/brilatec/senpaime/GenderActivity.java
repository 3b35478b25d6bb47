/*
 * Collects gender in the email sign-up path, saves it in the Singleton and forwards it with the
 * email, password, first name, coordinates and location extras to AgeActivity. onCreate builds a
 * two-entry option picker and shows it at once. A pick there, or a change on the layout's
 * NumberPicker when one exists, writes the chosen label into a text field that keeps the on-screen
 * keyboard closed. The next button requires that field to be non-empty before moving on.
 */
package com.brilatec.senpaime;

import android.content.Context;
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

public class GenderActivity extends AppCompatActivity {
    Button back_btn;
    ImageView sign_next_btn;
    NumberPicker genderpicker;
    EditText inputgender_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gender);
        // Looked up before the picker is built and shown; the picker's callback writes into this
        // field.
        inputgender_text = (EditText)findViewById(R.id.gendertext);
        inputgender_text.setShowSoftInputOnFocus(false);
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
        singlePicker.show();

        back_btn = (Button) findViewById(R.id.loginback_btn3);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sign_next_btn = (ImageView)findViewById(R.id.loginnext_btn3);
        sign_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String gender = inputgender_text.getText().toString();
                // Only emptiness is checked; any non-empty text is accepted as the gender.
                if (TextUtils.isEmpty(gender)) {
                    Toast.makeText(getApplicationContext(), "Please enter your gender!", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Kept in the Singleton as well as passed as an extra below.
                    Singleton.getInstance().gender = gender;

                    Intent intent = new Intent(GenderActivity.this, AgeActivity.class);
                    intent.putExtra("email", getIntent().getStringExtra("email"));
                    // The password travels on as an intent extra to the age step.
                    intent.putExtra("password", getIntent().getStringExtra("password"));
                    intent.putExtra("first_name", getIntent().getStringExtra("first_name"));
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
        genderpicker = (NumberPicker)findViewById(R.id.gender_picker);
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
        if (genderpicker != null) {
            final String[] gender = {"Male", "Female"};
            genderpicker.setMinValue(0);
            genderpicker.setMaxValue(gender.length - 1);
            // The wheel's values 0 and 1 are shown as the labels; max is length − 1, so newVal
            // always indexes the array, e.g. 1 gives "Female".
            genderpicker.setDisplayedValues(gender);
            genderpicker.setWrapSelectorWheel(true);
            genderpicker.setOnValueChangedListener(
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

        /**
         * Hides the soft keyboard attached to the given field's window; flag 0 requests no special
         * hiding behaviour.
         */
        protected void hideSoftKeyboard(EditText input){
            InputMethodManager imm = (InputMethodManager)
                   getSystemService(GenderActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Hides the wheel picker for any clicked view whose id is neither of the two checked here; the
     * public View-parameter signature is the one a layout onClick attribute requires.
     */
    public void onClick(View v) {
        if ( v.getId()!=R.id.gender_picker&&v.getId()!=R.id.gendertext) {
            genderpicker.setVisibility(View.INVISIBLE);
        }

    }
    /**
     * Uses whichever view currently has focus to find the window; with no focused view nothing is
     * hidden.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
