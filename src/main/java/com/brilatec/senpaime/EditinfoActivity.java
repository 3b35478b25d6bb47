/*
 * Full-screen container whose layout has one slot, and EditinfoFragment is placed into it when the
 * activity is first created.
 */
package com.brilatec.senpaime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Hosts EditinfoFragment, a platform fragment, so the photo results it asks for come back to it.
 */
public class EditinfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editinfo);

        // After a recreation the fragment manager restores the fragment from saved state, so
        // adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.editinfo_container, EditinfoFragment.newInstance())
                    .commit();
        }
    }
}
