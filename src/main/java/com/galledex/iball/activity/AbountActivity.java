/*
 * Shows the about screen: it puts "V " and the app's version name into the version text view, and
 * sets the header title.
 */
package com.galledex.iball.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.util.AppInfo;

public class AbountActivity extends BaseHeaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and headerTitle is used only after that call.
        setContentView(R.layout.activity_about);
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_version_name)).setText("V " + AppInfo.getVersionName(this));

        headerTitle.setText(R.string.about);
    }

}
