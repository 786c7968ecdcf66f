/*
 * Static helpers that each open one FragmentTransaction on the given manager and commit it
 * straight away.
 */
package com.jalvaza.launcher3d.baseview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

	public static void addFragment(FragmentManager fragmentManager, Fragment f, int resId){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(resId, f);
		transaction.commit();
	}
	
	public static void hideFragment(FragmentManager fragmentManager,Fragment f){
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// The fragment is hidden only when it is already added; otherwise an empty transaction is
		// still committed.
		if(f.isAdded()){
			transaction.hide(f);
		}
		
		transaction.commit();
	}
	
	public static void showFragment(FragmentManager fragmentManager,Fragment f){
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		if(f.isAdded()){
			transaction.show(f);
		}
		
		transaction.commit();
	}
	
	public static void showFragment(FragmentManager fragmentManager,Fragment f, int containerId){
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// This replaces whatever occupies containerId and records the step on the back stack, so
		// Back restores the previous fragment.
		transaction.replace(containerId, f);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
}
