package com.jalvaza.launcher3d.baseview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentHelper {

	public static void addFragment(FragmentManager fragmentManager, Fragment f, int resId){
		FragmentTransaction transaction = fragmentManager.a();
		transaction.a(resId, f);
		transaction.b();
	}
	
	public static void hideFragment(FragmentManager fragmentManager,Fragment f){
		
		FragmentTransaction transaction = fragmentManager.a();
		
		if(f.isAdded()){
			transaction.c(f);
		}
		
		transaction.b();
	}
	
	public static void showFragment(FragmentManager fragmentManager,Fragment f){
		
		FragmentTransaction transaction = fragmentManager.a();
		
		if(f.isAdded()){
			transaction.b(f);
		}
		
		transaction.b();
	}
	
	public static void replaceFragment(FragmentManager fragmentManager,Fragment f, int containerId){
		FragmentTransaction transaction = fragmentManager.a();
		
		transaction.b(containerId, f);
		transaction.a(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.b();
	}
	
}
