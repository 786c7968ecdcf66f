/*
 * Settings-style screen with a check-for-update link, a share button and a back button. When
 * LocalResourceCache already holds update info, checkUpdate uses it. It offers the update dialog
 * only when the cached version code is higher than this build's and no download for that resource
 * is in itemCache. Otherwise it reports that an update is running or that the app is current.
 * Without cached info, it asks UpdateChecker to check.
 */
package com.jalvaza.store.context;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvaza.picturestore.R;
import com.jalvaza.store.config.LocalResourceCache;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.network.NetworkUtils;
import com.jalvaza.store.update.UpdateChecker;
import com.jalvaza.store.util.SystemUtils;

public class UpdateActivity extends FragmentActivity implements
		android.view.View.OnClickListener {

	private Button shareButton;

	private TextView checkUpdateView;

	private ImageView backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		initViews();
	}

	private void initViews() {
		checkUpdateView = (TextView) findViewById(R.id.check_update);
		// Underlines the check-update text so it reads as a link.
		checkUpdateView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shareButton = (Button) findViewById(R.id.share_firend);
		backView = (ImageView) findViewById(R.id.back);
		checkUpdateView.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.check_update) {
			checkUpdate();
		} else if (id == R.id.share_firend) {
			SystemUtils.shareApp(UpdateActivity.this);
		} else if (id == R.id.back) {
			finish();
		}
	}

	private void checkUpdate() {
		// With nothing cached yet, checkForUpdate is called with true instead; the network is
		// checked only on the cached path.
		if (LocalResourceCache.updateInfo != null) {
			if (NetworkUtils.isNetworkConnected(this)) {
				// Both codes are decimal strings parsed on each call, so non-numeric text throws
				// NumberFormatException. For example, cached code "12" against versionCode "11"
				// shows the dialog unless the resource id is already in itemCache.
				if (Integer.parseInt(LocalResourceCache.updateInfo.code) > Integer
						.parseInt(StorageConfig.versionCode)
						&& !LocalResourceCache.itemCache.containsKey(LocalResourceCache.updateInfo.resourceId)) {
					UpdateChecker.showUpdateDialog(this);
				} else if (LocalResourceCache.itemCache.containsKey(LocalResourceCache.updateInfo.resourceId)) {
					Toast.makeText(UpdateActivity.this, "当前正在更新····", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(UpdateActivity.this, "已是最新版本",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "当前网络已断开，请连接网络", Toast.LENGTH_LONG).show();
			}
		} else {
			UpdateChecker.checkForUpdate(this, true);
		}

	}
}
