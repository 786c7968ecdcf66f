/*
 * Verifies the cached user's phone number: it shows the number, asks the server to send a code,
 * runs a 60-second countdown before another request is allowed, and submits the typed code to
 * register the user. Clicks reach requestCode or submitCode through onClick. Their callbacks
 * report server messages through showToast, and a submission that returns user data replaces
 * LocalResourceCache.userInfo and moves UserActivity to its second page. One Handler carries both
 * the toasts and the countdown ticks.
 */
package com.jalvaza.store.context.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.util.SystemUtils;

/**
 * 输入号码后显示的界面
 * 
 *
 */
public class PhoneClaimFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private ImageView backButton;
	private TextView reasonView;
	private TextView phoneView;
	private Button sendButton;
	private EditText codeInput;
	private Button okButton;
	
	/**
	 * Seconds left before the send button works again. It is reset to 60 when a countdown
	 * finishes, and stopCountdown zeroes it so a running countdown ends on its next tick.
	 */
	private int countdown=60;
	
	private Handler handler = new Handler();
	/**
	 * Set once a registration request is sent and cleared in either callback, so further taps on
	 * OK send nothing while a request is pending.
	 */
	private boolean submitting = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.user_claim_layout, container, false);
		initViews();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		// Drops pending countdown ticks and toasts so none of them touches views after the
		// fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void initViews() {
		ImageView img = (ImageView) rootView.findViewById(R.id.image_padding_search_user);
		ViewGroup.LayoutParams lp = img.getLayoutParams();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = SystemUtils.getStatusBarHeightCompat(getActivity());
		img.setLayoutParams(lp);
		reasonView = (TextView) rootView.findViewById(R.id.reason);
		phoneView = (TextView) rootView.findViewById(R.id.claim_phone);
		backButton = (ImageView) rootView.findViewById(R.id.back);
		codeInput = (EditText) rootView.findViewById(R.id.code_et);
		sendButton = (Button) rootView.findViewById(R.id.send);
		okButton = (Button) rootView.findViewById(R.id.ok);
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// LocalResourceCache.userInfo must already be set when the view is built, since it is
		// dereferenced here.
		phoneView.setText(LocalResourceCache.userInfo.phone_number+"");
	}
	
	/**
	 * Posting to the handler lets callbacks show a toast from any thread, and the toast is skipped
	 * once the fragment has no activity.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null)
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			((UserActivity)getActivity()).showFirstPage();
		} else if(id == R.id.send) {
			requestCode();
		} else if (id==R.id.ok) {
			SystemUtils.hideKeyboard(v);
			submitCode();
		}
	}
	
	private void requestCode() {
		// The button stays disabled until the request fails or the countdown ends, so only one
		// code request runs at a time.
		sendButton.setEnabled(false);
		UserInfoApi.ResultCallback listener = new UserInfoApi.ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				showToast(((UserInfoResourceList)obj).err_sg);
				// An error value of 0 means the code was sent and starts the countdown. Any other
				// value shows the server message and lets the user retry at once.
				if (((UserInfoResourceList)obj).error == 0) {
					startCountdown();
				} else {
					sendButton.setEnabled(true);
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				showToast(error.getMessage());
				sendButton.setEnabled(true);
			}
		};
		UserInfoApi.fetchUserInfoByPhone(LocalResourceCache.userInfo.phone_number, StorageConfig.userId, listener );
	}
	
	
	/**
	 * Each tick posts the next one a second later. Starting from 60, the button shows 59, 58 … 1,
	 * and on the 60th tick it is re-enabled with its label and the count goes back to 60.
	 */
	private void startCountdown() {
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				countdown--;
				if (countdown <= 0) {
					countdown = 60;
					sendButton.setEnabled(true);
					sendButton.setText(R.string.send_code);
				} else {
					sendButton.setText(countdown+"");
					startCountdown();
				}
			}}, 1000);
	}
	
	/**
	 * Only zeroes the count. The button is re-enabled by the next tick, not here.
	 */
	private void stopCountdown() {
		if (countdown > 0) {
			countdown = 0;
		}
	}
	
	private void submitCode() {
		String code = codeInput.getEditableText().toString();
		if (code.equals("") || code.length()==0) {
			showToast("");
			return;
		}
		if (!submitting) {
			UserInfoApi.ResultCallback listener = new UserInfoApi.ResultCallback() {
				@Override
				public void onSuccess(Object obj) {
					UserInfoResourceList list = (UserInfoResourceList) obj;
					showToast(list.err_sg);
					// Only a response that carries user data replaces the cached user and opens
					// the second page. The server's error code and message are stored on that user
					// as type and errorMsg.
					if (list.userInfoResource != null) {
						LocalResourceCache.userInfo = list.userInfoResource;
						LocalResourceCache.userInfo.type = list.error;
						LocalResourceCache.userInfo.errorMsg = list.err_sg;
						if (getActivity() != null)
							((UserActivity)getActivity()).showSecondPage();
					}
					submitting = false;
					stopCountdown();
				}

				@Override
				public void onError(VolleyError error) {
					submitting = false;
					stopCountdown();
				}
			};
			UserInfoApi.registerUser(LocalResourceCache.userInfo.phone_number, StorageConfig.userId, StorageConfig.channel, code, listener);
			// Marked busy after the request is issued, so the else branch answers any tap until a
			// callback clears the flag.
			submitting = true;
		} else {
			showToast("");
		}
	}
	
}
