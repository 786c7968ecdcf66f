/*
 * Hosts the login and personal-center screens as fragments in the content root. onCreate picks the
 * first fragment from the integer "type" extra and adds it only when none is present yet. The show
 * methods later swap the displayed fragment. The static instance points at the running activity
 * from onCreate until onDestroy, so that other code can call those methods through getInstance.
 */
package com.jalvaza.store.context;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.fragment.LoginFragment;
import com.jalvaza.store.context.fragment.LoggingInFragment;
import com.jalvaza.store.context.fragment.PersonalCenterFragment;
import com.jalvaza.store.context.fragment.PhoneClaimFragment;

/**
 * 
 * 包含登陆界面和个人中心界面，创建fragment
 * 
 */
@SuppressLint("NewApi")
public class UserActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no UserActivity
	 * is alive.
	 */
	public static UserActivity instance;

	public static UserActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// A missing extra defaults to 1; values other than 1, 2 or 3 add no fragment.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			// A fragment already in the content root, such as one restored after the activity is
			// recreated, is kept rather than added a second time.
			if (getSupportFragmentManager().findFragmentById(
					android.R.id.content) == null) {
				Fragment intent;
				// A pageSize of 0 starts at LoginFragment; any other value starts at
				// LoggingInFragment.
				if (LocalResourceCache.pageSize == 0) {
					intent = new LoginFragment();
				} else {
					intent = new LoggingInFragment();
				}
				getSupportFragmentManager().beginTransaction().add(
						android.R.id.content, intent).commit();
			}
		} else if(type == 2){
			if (getSupportFragmentManager().findFragmentById(
					android.R.id.content) == null) {
				PersonalCenterFragment intent = new PersonalCenterFragment();
				getSupportFragmentManager().beginTransaction().add(
						android.R.id.content, intent).commit();
			}
		}else if(type == 3){
			if (getSupportFragmentManager().findFragmentById(
					android.R.id.content) == null) {
				PhoneClaimFragment newFragment = new PhoneClaimFragment();
		        getSupportFragmentManager().beginTransaction().add(android.R.id.content, newFragment).commit();
			}
		}
	}

	/**
	 * replace drops whatever fragment is in the content root, so only one page shows at a time.
	 */
	private void switchFragment(Fragment f) {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(android.R.id.content, f);
		trans.commit();
	}

	public void showFirstPage() {
		LoginFragment newFragment = new LoginFragment();
		switchFragment(newFragment);
	}

	public void showSecondPage() {
		// The logged-in flag is set before the personal center is shown.
		UserInfoApi.setLoggedIn();
		PersonalCenterFragment newFragment = new PersonalCenterFragment();
		switchFragment(newFragment);
	}
	
	public void showThirdPage() {
		PhoneClaimFragment newFragment = new PhoneClaimFragment();
		switchFragment(newFragment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
}
