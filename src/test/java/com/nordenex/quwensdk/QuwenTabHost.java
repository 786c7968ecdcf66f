package com.nordenex.quwensdk;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalvaza.store.context.fragment.InterestWebFragment;
import com.nordenex.quwensdk.ui.base.BaseActivity;

/** Test host for the "趣闻" tab: like the app's main screen, an SDK BaseActivity showing InterestWebFragment. */
public class QuwenTabHost extends BaseActivity {

    static final int CONTAINER = 0x7f0f0001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(CONTAINER);
        setContentView(frame);
        getSupportFragmentManager().beginTransaction().add(CONTAINER, new InterestWebFragment()).commit();
    }

    @Override
    protected int setContainerViewId() {
        return CONTAINER;
    }
}
