/*
 * Hosts a fragment named by the intent's FRG_NAME extra, with FRG_BUNDLE as its arguments, inside
 * the shared toolbar layout.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Intent;
import android.os.Bundle;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.base.BaseActivity;

public class ContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected int setContainerViewId() {
        // Returns the frl_dynamic_container id from activity_dynamic_main, the layout set in
        // initUI.
        return R.id.frl_dynamic_container;
    }

    private void initUI() {
        setContentView(R.layout.activity_dynamic_main);
        initToolbar(findViewById(R.id.rel_dynamic_toolbar));
        Intent intent = getIntent();
        String fName = intent.getStringExtra("FRG_NAME");
        Bundle fBundle = intent.getBundleExtra("FRG_BUNDLE");
        // replaceFragment can run only after setContentView, since the container view must already
        // exist.
        replaceFragment(fName, fBundle);

    }
}
