/*
 * Lets the user pick the city whose weather the lock screen shows, and stores the choice as a name
 * and a weather id through AppPrefs. onCreate wires up a text field, a grid of hot cities and a
 * search list, then loadCities fills hotCities, allCities and two id maps from the city JSON.
 * Typing hides the grid and shows the list, which afterTextChanged rebuilds by substring match
 * over allCities. Every pick path writes both preferences and then finishes, and onDestroy
 * recycles the static background bitmap and may reopen ScreenLockActivity.
 */
package com.example.screenlock.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvaza.launcher3d.util.Logger;
import com.webview.wvHandler;
import com.example.screenlock.util.AppPrefs;
import com.example.zzb.screenlock.R;
import com.example.zzb.screenlock.ScreenLockActivity;
import com.nordenex.base.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCityActivity extends Activity {
	GridView gv_city;
	ListView lv_city;
	CityGridAdapter ca;
	CityListAdapter cla;
	/**
	 * Holds the full "district-province" names that match the current search text. It backs
	 * CityListAdapter and the list click handler, so positions mean the same entry in both.
	 */
	List<String> searchResults= new ArrayList<String>();
	/**
	 * Maps a district name to its weather id. If two districts share a name, the id loaded last
	 * wins.
	 */
	HashMap<String, String> cityIdMap = new HashMap<String, String>();
	/**
	 * Maps the full "district-province" name to its weather id, so that search entries with the
	 * same district name stay apart.
	 */
	HashMap<String, String> fullNameIdMap = new HashMap<String, String>();
	/**
	 * Grid entries: a fixed first entry, then the first district of the first city of each
	 * province.
	 */
	List<String> hotCities = new ArrayList<String>();
	List<String> allCities;
	EditText et_city;
	/**
	 * Static, so it outlives the activity. onDestroy recycles and clears it, so a later launch
	 * shows no custom background unless a fresh bitmap is set first.
	 */
	public static Bitmap bg;
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(bg!=null&&!bg.isRecycled()){
			bg.recycle();
			bg = null;
		}
		// When callers pass lock_on_finish, the lock screen reopens once the picker is destroyed,
		// whichever path closed it.
		if(getIntent().getBooleanExtra("lock_on_finish", false)){
			startActivity(new Intent(this, ScreenLockActivity.class));
		}
	}
	JSONObject city;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		
		// Skipped when no bitmap was supplied or it was already recycled, which leaves the
		// layout's own background.
		if(bg!=null&&!bg.isRecycled())
		this.getWindow().getDecorView().setBackgroundDrawable(new BitmapDrawable(getResources(), bg));
		et_city = (EditText) findViewById(R.id.et_city);
		et_city.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				DebugLog.log("on choose city action --- > 11 "+keyCode);
				return false;
			}
		});
		et_city.setInputType(InputType.TYPE_CLASS_TEXT);
		et_city.setSingleLine(true);
		et_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				DebugLog.log("on choose city action --- > "+actionId);
				// Done accepts only an exact district name with no province suffix. Anything else
				// returns false, so the default editor action runs.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					String cityName = v.getText().toString().trim();
					if(cityIdMap.get(cityName)!=null){
						AppPrefs.setWeatherCity(ChooseCityActivity.this, cityName);
						AppPrefs.setWeatherId(ChooseCityActivity.this, cityIdMap.get(cityName));
						finish();
						return true;
					}
				}
				return false;
			}
		});
		et_city.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Rebuilt from scratch on every edit. An empty query matches every full name,
				// since contains("") is true, but in that case the grid is shown instead of the
				// list.
				searchResults.clear();
				for(int i = 0 ;i<allCities.size();i++){
					String name = allCities.get(i);
					if(name.contains(et_city.getText().toString())){
						searchResults.add(name);
					}
				}
				if(et_city.getText().toString()!=null&&et_city.getText().toString().length()>0){
					gv_city.setVisibility(View.INVISIBLE);
					lv_city.setVisibility(View.VISIBLE);
				}else {
					lv_city.setVisibility(View.INVISIBLE);
					gv_city.setVisibility(View.VISIBLE);
				}
				// Only the list adapter is refreshed, because the grid's data does not change
				// after loading.
				cla.notifyDataSetChanged();
			}
		});
		ca = new CityGridAdapter();
		cla = new CityListAdapter();
		gv_city  = (GridView) findViewById(R.id.gv_city);
		gv_city .setAdapter(ca);
		lv_city = (ListView) findViewById(R.id.lv_city);
		lv_city.setAdapter(cla);
		// Created after the text watcher is attached, but still before any user edit can reach the
		// watcher.
		allCities = new ArrayList<String>();
		gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = hotCities.get(position);
				Intent intent = new Intent();
				// Position 0 is the fixed first entry that loadCities adds. An empty city and id
				// mean no chosen city, and the id map is handed to ScreenLockActivity through its
				// static field.
				if(position==0){
					// first entry is automatic location: clear the chosen city
					AppPrefs.setWeatherCity(ChooseCityActivity.this, "");
					AppPrefs.setWeatherId(ChooseCityActivity.this, "");
					ScreenLockActivity.cityIdMap = cityIdMap;
					Logger.log("get weather --- > 111 "+AppPrefs.getWeatherCity(ChooseCityActivity.this) + " "+AppPrefs.getWeatherId(ChooseCityActivity.this));
				}else {
					
					AppPrefs.setWeatherCity(ChooseCityActivity.this, cityName);
					AppPrefs.setWeatherId(ChooseCityActivity.this, cityIdMap.get(cityName));
					Logger.log("get weather --- > 111 "+AppPrefs.getWeatherCity(ChooseCityActivity.this) + " "+AppPrefs.getWeatherId(ChooseCityActivity.this));
				}
				finish();
			}
		});
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String cityName = searchResults.get(position);
				Intent intent = new Intent();
					// Display names are "district-province", so the part before the first dash is
					// the district. For example, entry "A-B" stores city "A" with the id of "A-B".
					// The same values go back to the caller as result extras.
					intent.putExtra("city", cityName.split("-")[0]);
					intent.putExtra("weatherid", fullNameIdMap.get(cityName));
					AppPrefs.setWeatherCity(ChooseCityActivity.this, cityName.split("-")[0]);
					AppPrefs.setWeatherId(ChooseCityActivity.this, fullNameIdMap.get(cityName));
					setResult(RESULT_OK, intent);
					finish();
			}
		});
		loadCities();
	}
	/**
	 * Walks three levels of JSON: citylist holds provinces, each with name n and a list of cities,
	 * and each city holds a list of districts with n and wid. Any parse error stops the walk but
	 * keeps everything added before it, including the fixed first grid entry.
	 */
	private void loadCities(){
		try {
			hotCities.add("自动定位");
			city = CityDataSource.loadCityJson(this);
			JSONArray citylist = city.getJSONArray("citylist");
			for (int i = 0; i < citylist.length(); i++) {
				JSONObject provinceObj = citylist.getJSONObject(i);
				String provinceName = provinceObj.getString("n");

				JSONArray l2 = provinceObj.getJSONArray("list");
				for (int j = 0; j < l2.length(); j++) {
					JSONObject cityObj = l2.getJSONObject(j);
					String cityName = cityObj.getString("n");

					JSONArray l3 = cityObj.getJSONArray("list");
					for (int k = 0; k < l3.length(); k++) {
						JSONObject districtObj = l3.getJSONObject(k);
						String districtCode = districtObj.getString("id");
						String districtSub = districtObj.getString("wid");
						String districtName = districtObj.getString("n");
						
						String fullname = districtName+"-"+provinceName;
						// Only the first district of a province's first city becomes a hot city.
						if(k==0&&j==0){
							hotCities.add(districtName);
						}
						allCities.add(fullname);
						Logger.log("put in city map --- >"+districtName + " "+districtSub);
						// The value stored as the weather id is wid, not id.
						cityIdMap.put(districtName, districtSub);
						fullNameIdMap.put(fullname, districtSub);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	class CityGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return hotCities.size();
		}

		@Override
		public Object getItem(int position) {
			
			return hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv =null;
			// The cell is a plain TextView that tags itself, so on reuse the tag is the view
			// itself.
			if(convertView==null){
				convertView = new TextView(ChooseCityActivity.this);
				tv = (TextView) convertView;
				tv.setPadding(10, 10, 10, 10);
				tv.setTextColor(Color.WHITE);
				tv.setGravity(Gravity.CENTER);
				convertView.setTag(tv);
			}else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(hotCities.get(position));
			return convertView;
		}
		
	}
	class CityListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			
			return searchResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// An inflated row keeps its inner TextView in the tag, so reuse skips the findViewById
			// lookup.
			if(convertView==null){
				convertView = LayoutInflater.from(ChooseCityActivity.this).inflate(R.layout.item_listivew_activity_choose_city, parent, false);
				tv = (TextView) convertView.findViewById(R.id.tv_item_listview_activity_choose_city);
				convertView.setTag(tv);
			}else {
				tv = (TextView) convertView.getTag();
			}
			tv.setText(searchResults.get(position));
			return convertView;
		}
	}
	
	@Override
	public void onBackPressed() {
		wvHandler.handleBack(this, 2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
