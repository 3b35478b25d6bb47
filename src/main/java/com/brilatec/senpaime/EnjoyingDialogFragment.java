/*
 * A plain support Fragment that only shows fragment_enjoying_dialog. newInstance builds one
 * without arguments, and onCreateView inflates the layout unattached so the fragment manager adds
 * it to the container.
 */
package com.brilatec.senpaime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class EnjoyingDialogFragment extends Fragment {

    ImageView pic_toID;

    public static EnjoyingDialogFragment newInstance() { return new EnjoyingDialogFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_enjoying_dialog, container, false);
    }
}
