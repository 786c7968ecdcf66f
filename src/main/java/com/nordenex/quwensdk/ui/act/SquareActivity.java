/*
 * Hosts a single fragment chosen by the caller. start packs a fragment name and an optional Bundle
 * into the FRG_NAME and FRG_BUNDLE extras. onCreate then sets the layout and toolbar and passes
 * both values to the base class's replaceFragment. setContainerViewId names frl_container as the
 * container for that fragment. The public EXTRA_ keys are for callers' bundles and are not read in
 * this class.
 */
package com.nordenex.quwensdk.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nordenex.quwensdk.R;
import com.nordenex.quwensdk.ui.base.BaseActivity;

/**
 * Description : 公共碎片Activity
 */

public class SquareActivity extends BaseActivity {
    /**
     * extra key
     */
    public static final String EXTRA_UPDATE_FLAG = "extra_update_flag";
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    public static final String EXTRA_FROM_TOPIC_SELECT = "extra_from_topic_select";
    public static final String EXTRA_TOPIC_ENTITY = "extra_topic_entity";

    //启动Activity，并跳转到对应Fragment
    public static void start(Context context, String fragmentName) {
        // Starts the activity with a null bundle for fragments that need no arguments.
        start(context, fragmentName, null);
    }

    public static void start(Context context, String fragmentName, Bundle data) {
        Intent intent = new Intent(context, SquareActivity.class);
        intent.putExtra("FRG_NAME", fragmentName);
        intent.putExtra("FRG_BUNDLE", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
    }

    @Override
    protected int setContainerViewId() {
        return R.id.frl_container;
    }

    private void initUI() {
        // The layout must be set first, because findViewById for the toolbar needs the inflated
        // view tree.
        setContentView(R.layout.activity_square);
        super.initToolbar(findViewById(R.id.rel_toolbar));
        Intent intent = getIntent();
        String fragmentName = intent.getStringExtra("FRG_NAME");
        Bundle fragmentBundle = intent.getBundleExtra("FRG_BUNDLE");
        if (TextUtils.isEmpty(fragmentName)) {
        }
        super.replaceFragment(fragmentName, fragmentBundle);
    }
}
