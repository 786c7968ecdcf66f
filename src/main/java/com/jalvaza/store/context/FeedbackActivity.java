/*
 * Collects feedback text, the qqInput text and two spinner choices, and sends them with
 * StoreApi.submitFeedback on a background thread while loadingDialog is shown. The spinner
 * listeners keep ageIndex and sexIndex equal to the selected positions. The reply is parsed as
 * JSON, and a "msg" of "ok" counts as success. Either outcome clears both inputs and shows a toast
 * on the UI thread.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.backpress.wvHandler;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.config.StorageConfig;
import com.jalvaza.store.view.ProgressDialog2;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	private ProgressDialog2 loadingDialog;
	private EditText contentInput;
	private EditText qqInput;

	/**
	 * Positions in the R.array.ages and R.array.sex lists. Each is 0 until its listener reports a
	 * selection.
	 */
	private int ageIndex;
	private int sexIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		initViews();
	}

	private void initViews() {
		loadingDialog = new ProgressDialog2(this, R.style.SwitcheDialog);
		contentInput = (EditText) findViewById(R.id.context_text);
		qqInput = (EditText) findViewById(R.id.context_qq);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send).setOnClickListener(this);

		Spinner ageSpinner = (Spinner) findViewById(R.id.spinner_age);
		// Create an ArrayAdapter using the string array and a default spinner
		// layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ages,
						android.R.layout.simple_spinner_item);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		ageSpinner.setAdapter(adapter);
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						ageIndex = position;
					}
				});

		Spinner sexSpinner = (Spinner) findViewById(R.id.spinner_sex);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.sex,
						android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sexSpinner.setAdapter(adapter2);
		sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						sexIndex = position;
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.send) {
			submitFeedback();
		}
	}

	private void submitFeedback() {
		// A local final copy lets the background thread dismiss this dialog even if onDestroy has
		// nulled the field.
		final ProgressDialog2 dialog = loadingDialog;
		dialog.show();
		// Both inputs are read on the UI thread before the thread starts, so the worker never
		// touches the views.
		final String content = contentInput.getEditableText().toString();
		final String qq = qqInput.getEditableText().toString();
		new Thread(new Runnable() {
					@Override
					public void run() {
						// The device model, the brand, and unusedIntP and unusedIntQ joined with
						// "*" are sent alongside the user's input.
						String json = StoreApi.submitFeedback(
								FeedbackActivity.this, content, qq, ageIndex,
								sexIndex, StorageConfig.deviceModel,
								StorageConfig.deviceBrand,
								StorageConfig.unusedIntP + "*"
										+ StorageConfig.unusedIntQ);
						try {
							dialog.dismiss();
							// A null reply or any "msg" other than "ok" counts as failure. A reply
							// that is not JSON throws JSONException, which is only logged: no
							// toast is shown and the inputs are kept.
							if (json != null
									&& "ok".equals(new JSONObject(json).get("msg"))) {
								showResult("发送成功");
							} else {
								showResult("发送失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	private void showResult(final String result) {
		// Called from the worker thread, so the view and toast work is posted to the UI thread.
		runOnUiThread(new Runnable() {

					@Override
					public void run() {
						contentInput.setText("");
						qqInput.setText("");
						Toast.makeText(FeedbackActivity.this,result,
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	@Override
	public void onBackPressed() {
		// Back presses go to wvHandler.handleBackPressed with 2, and super.onBackPressed is not
		// called here.
		wvHandler.handleBackPressed(this,2);
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
