/*
 * Shows editable profile rows, each a title plus an EditText bound to one Editinfodata item. Row 1
 * (age) and row 2 (gender) keep the keyboard away and open a picker on tap, while the other rows
 * take typed text. Each inflated row has one TextWatcher, and it writes every change, typed or
 * picked, back into whichever item the EditText's tag points at. As a result, the list itself
 * holds the edited values.
 */
package com.brilatec.senpaime;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.pickerview.MyOptionsPickerView;

import java.util.ArrayList;
import java.util.List;

public class EditInfoEditAdapter extends ArrayAdapter<Editinfodata> {

    private static final String TAG = EditinfoAdapter.class.getSimpleName();

    /**
     * This field, not ArrayAdapter's stored list, backs getCount, getItem and getView.
     */
    private List<Editinfodata> editinfodataList;
    private Context context;
    public TextView ttv;

    public EditInfoEditAdapter(Context context, int resource, List<Editinfodata> mdata) {
        super(context, resource, mdata);
        this.editinfodataList = mdata;
        this.context = context;
    }

    @Override
    public int getCount() {
        return editinfodataList.size();
    }

    @Override
    public Editinfodata getItem(int i) {
        return editinfodataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position.
        return i;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final Editinfodata Editinfo_data = getItem(position);
        // Rows are recycled. Title, text and click listener are set again on every call so they
        // match the current position. The row's one watcher keeps what is typed or picked in the
        // Editinfodata that its EditText's tag names.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.editinfoedit_list_item, parent, false);
            final EditText typed = (EditText) convertView.findViewById(R.id.item_text);
            // The watcher is added only when a row is inflated, never on reuse, so each EditText
            // has exactly one.
            typed.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ((Editinfodata) typed.getTag()).settext(s.toString());
                }
            });
        }

        TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
        tvTitle.setText(Editinfo_data.gettitle());

        final EditText ett = (EditText) convertView.findViewById(R.id.item_text);


        // The tag must be set before setText. setText fires the watcher, which then writes the
        // item's own text back into the same item instead of into the item this row showed before.
        ett.setTag(Editinfo_data);
        ett.setText(Editinfo_data.gettext());

        if(position==1)
        {
            // TYPE_NULL keeps the soft keyboard from opening on the age field.
            ett.setInputType(InputType.TYPE_NULL);
            ett.setFocusable(true);
            ett.requestFocus();
        }
        if(position==2)
        {
            ett.setInputType(InputType.TYPE_NULL);
        }
        if(position!=1 && position!=2)
        {
            // A recycled age or gender row may have left this view without keyboard input and
            // focus, so a text row gets both back.
            if (ett.getInputType() == InputType.TYPE_NULL) ett.setInputType(InputType.TYPE_CLASS_TEXT);
            ett.setFocusableInTouchMode(true);
        }

        ett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position ==1){ //age
                    // Turning focus off keeps the keyboard away while the picker is open.
                    ett.setFocusable(false); //to disable keyboard appear
                    final MyOptionsPickerView pvOptions_age=new MyOptionsPickerView(context);
                    final ArrayList<Integer> items = new ArrayList<>();

                    // Ages run from 18 to 60 inclusive, which is 43 entries, so index 0 is 18.
                    for(int i=18;i<=60;i++)
                    {
                        items.add(i);
                    }
                    pvOptions_age.setPicker(items);//一级选择器
                    pvOptions_age.setTitle("Age");
                    pvOptions_age.setCyclic(false);//设置是否循环x
                    //设置默认选中的三级项目
                    pvOptions_age.setSelectOptions(0);
                    pvOptions_age.setSubmitButtonText("Done");

                    pvOptions_age.setCancelButtonText("Cancel");
                    //监听确定选择按钮
                    pvOptions_age.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
                        @Override

                        public void onOptionsSelect(int options, int option2, int options3)
                        {
                            //返回的分别是三个级别的选中位置
                            String tx = String.valueOf(items.get(options));
                            // options is an index into items, so 7 gives "25". setText fires the
                            // row watcher, which stores the value in the item.
                            ett.setText(tx);

                        }
                    });

                    pvOptions_age.show();

                }

                else if (position ==2){ //gender
                    ett.setFocusable(false); //to disable keyboard appear
                    final MyOptionsPickerView pvOptions_gender=new MyOptionsPickerView(context);
                    final ArrayList<String> items = new ArrayList<>();
                    // Index 0 is "Male" and 1 is "Female"; the picker opens on index 0.
                    items.add("Male");
                    items.add("Female");
                    pvOptions_gender.setPicker(items);//一级选择器
                    pvOptions_gender.setTitle("Gender");
                    pvOptions_gender.setCyclic(false);//设置是否循环x
                    //设置默认选中的三级项目
                    pvOptions_gender.setSelectOptions(0);
                    pvOptions_gender.setSubmitButtonText("Done");

                    pvOptions_gender.setCancelButtonText("Cancel");
                    //监听确定选择按钮
                    pvOptions_gender.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
                        @Override

                        public void onOptionsSelect(int options, int option2, int options3)
                        {
                            //返回的分别是三个级别的选中位置
                            String tx = String.valueOf(items.get(options));
                            ett.setText(tx);

                        }
                    });

                    pvOptions_gender.show();

                }
                else
                    {
                        // Any row other than age or gender gets plain text input when tapped.
                        ett.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        return convertView;
    }

    /**
     * Replaces the list that getCount, getItem and getView read; notifyDataSetChanged is not
     * called here.
     */
    public void setEditinfodataList(List<Editinfodata> editinfodataList) {
        this.editinfodataList = editinfodataList;
    }
}
