/*
 * Hosts a fragment chosen by the FRG_NAME and FRG_BUNDLE extras under the shared toolbar layout,
 * the same setup ContentActivity uses. onActivityResult is overridden only to call the base class,
 * so results still pass through BaseActivity's handling.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.base.BaseActivity;

public class DetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected int setContainerViewId() {
        // Returns the frl_dynamic_container id from activity_dynamic_main, the layout initUI sets
        // before replaceFragment runs.
        return R.id.frl_dynamic_container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initUI() {
        // The layout must be set before initToolbar and replaceFragment, because both use views
        // inside it.
        setContentView(R.layout.activity_dynamic_main);
        this.initToolbar(findViewById(R.id.rel_dynamic_toolbar));
        Intent i = getIntent();
        String fName = i.getStringExtra("FRG_NAME");
        Bundle fBundle = i.getBundleExtra("FRG_BUNDLE");
        if (TextUtils.isEmpty(fName)) {
        }
        super.replaceFragment(fName, fBundle);
    }

}
