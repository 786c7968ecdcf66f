/*
 * Runs a registration form. It checks the phone and nickname, sends them through
 * UserInfoApi.loginUser, stores the reply in LocalResourceCache.userInfo and refreshes the user
 * menu. The callback then posts an outcome code in arg1 to LoginHandler. On the main thread the
 * handler shows the server's message, offers a recovery dialog, or moves UserActivity to its
 * second page. The dialog's positive button moves it to its third page.
 */
package com.jalvaza.store.context.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.UserInfoApi.ResultCallback;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.context.UserActivity;
import com.jalvaza.store.model.UserInfoResource;
import com.jalvaza.store.model.UserInfoResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;

public class LoginFragment extends Fragment implements OnClickListener{

	private View rootView;
	private EditText phoneEdit;
	private EditText nameEdit;
	private Button registerButton;
	private ImageView backButton;
	/**
	 * Created while the fragment is constructed, so it binds to that thread's looper and
	 * handleMessage runs there.
	 */
	private Handler handler = new LoginHandler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_layout, container, false);
		initViews();
		return rootView;
	}
	
	private void initViews(){
		ImageView imageViewPadding = (ImageView) rootView.findViewById(R.id.image_padding_login);
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(getActivity()));
		imageViewPadding.setLayoutParams(params);
		
		phoneEdit = (EditText)rootView.findViewById(R.id.phone_et);
		nameEdit = (EditText)rootView.findViewById(R.id.user_name_et);
		registerButton = (Button)rootView.findViewById(R.id.register);
		backButton = (ImageView)rootView.findViewById(R.id.back);
		registerButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
    private void showMessageDialog(String msg){
	  AlertDialog.Builder alertdialog = null;
	  // The dialog builder needs the activity as its context, so nothing is shown once the
	  // fragment is detached.
	  if (getActivity() == null) {
	    return;
	  }
	  // 旧系统没有带主题参数的构造方法
	  try {
	    alertdialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
	  } catch (NoSuchMethodError e) {
	    alertdialog = new AlertDialog.Builder(getActivity());
	  }
	  alertdialog.setTitle("提示：");
	  alertdialog.setMessage(msg);
	  alertdialog.setPositiveButton("追回", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 追回电话时，跳转到页卡3。
			((UserActivity)getActivity()).showThirdPage();
		}
	  });
	  alertdialog.setNegativeButton("放弃", null);
	  alertdialog.show();
	}
	
	private void submitRegistration(){
		final String phone = phoneEdit.getText().toString();
		final String name = nameEdit.getText().toString();
		// Only the length is checked, so any 11 characters pass, and a 10-character entry only
		// triggers the toast.
		if(phone.length()!=11){
			showToast("手机号格式不对,请重新输入！");
			return;
		}
		// Only an empty nickname is rejected; whitespace-only input passes.
		if(name.equals("")){
			showToast("请输入昵称！");
			return;
		}
		ResultCallback callback = new ResultCallback() {
			@Override
			public void onSuccess(Object response) {
				// The server's error field becomes type and err_sg becomes errorMsg, while phone
				// and name come from the form fields captured above.
				UserInfoResourceList res = (UserInfoResourceList)response;
				LocalResourceCache.userInfo = res.userInfoResource;
				// 返回的用户对象为空的话，就初始化
				if (LocalResourceCache.userInfo == null) {
				  LocalResourceCache.userInfo = new UserInfoResource();
				}
				LocalResourceCache.userInfo.phone_number = phone;
        LocalResourceCache.userInfo.name = name;
        LocalResourceCache.userInfo.type = res.error;
        LocalResourceCache.userInfo.errorMsg = res.err_sg;
        // 更新菜单页。
        ShowWallpaperFragmentActivty.getInstance().refreshUserMenu();
        // Code 2 means type 0 and code 1 means any other type. onError sends code 3.
        if (LocalResourceCache.userInfo.type == 0) {
          Message msg = new Message();
          msg.arg1 = 2;
          handler.sendMessage(msg);
        } else {
          Message msg = new Message();
          msg.arg1 = 1;
          handler.sendMessage(msg);
        }
			}

			@Override
			public void onError(VolleyError e) {
			  Message msg = new Message();
			  msg.arg1 = 3;
			  handler.sendMessage(msg);
			}
		};
		UserInfoApi.loginUser(getActivity(), phone, name, callback);
	}
	
	private void showToast(String msg){
		if(getActivity() != null && msg !=null){
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The activity is finished first, and then the keyboard is hidden from the clicked
			// view.
			getActivity().finish();
			SystemUtils.hideKeyboard(v);
			break;
		case R.id.register:
		  SystemUtils.hideKeyboard(v);
		  submitRegistration();
			break;
		}
	}
	
	@Override
	public void onDestroy() {
	  super.onDestroy();
	}
	
	class LoginHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// The outcome code travels in arg1, not in what.
			int what = msg.arg1;
			// For code 1 the server message is toasted, and types 1 and 2 both offer the recovery
			// dialog.
			if (what == 1) {
			  // 显示从服务器返回的errorMsg信息。
			  if (LocalResourceCache.userInfo != null){
			    showToast(LocalResourceCache.userInfo.errorMsg);
			    // 手机号已被注册，询问是否追回。
			    if (LocalResourceCache.userInfo.type == 1){
		        showMessageDialog("此手机号被注册，如果是本人手机号是否要去追回？");
		      }
			    if (LocalResourceCache.userInfo.type == 2){
            showMessageDialog("此手机号被注册，如果是本人手机号是否要去追回？");
          }
			  }
			}else if (what == 2) {
        // Code 2 is only sent after type was 0, so in practice only the showSecondPage branch
        // acts.
        showToast(LocalResourceCache.userInfo.errorMsg);
        if (LocalResourceCache.userInfo.type == 0 && getActivity() != null){
          ((UserActivity)getActivity()).showSecondPage();
        }
        if (LocalResourceCache.userInfo.type == 1){
          showMessageDialog("此手机号被注册，如果是本人手机号是否要去追回？");
        }
        if (LocalResourceCache.userInfo.type == 2){
          
        }
        if (LocalResourceCache.userInfo.type == 3){
          
        }
        if (LocalResourceCache.userInfo.type == 4){
          
        }
			}else if (what == 3) {
			  // Code 3 comes only from onError.
			  showToast("网络错误，请稍后重试！");
			}
		}
	}
	
}
