/*
 * Once the view is created, passes the status bar height to setTopPadding, which does nothing here
 * so that subclasses can override it to offset their layout.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.jalvaza.store.util.SystemUtils;

public class WallpaperBaseFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTopPadding();
    }
    
    private void applyTopPadding() {
        setTopPadding(SystemUtils.getStatusBarHeightCompat(getActivity()));
    }
    
    public void setTopPadding(int padding){
    	
    };
    
}
