/*
 * Reads the city tree from the assets and flattens it into a district-to-weather-id map.
 * loadCityJson reads the whole asset as UTF-8 and parses it. loadCityMap walks provinces, then
 * cities, then districts, and keys each district's "wid" by its name.
 */
package com.example.screenlock.location;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The city tree (assets/city.json): {"citylist":[{"n":province,"list":[{"n":city,"list":[{"id","wid","n":district}]}]}]}.
 */
public class CityDataSource {

	public static JSONObject loadCityJson(Context context) {
		try {
			InputStream in = context.getAssets().open("city.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Copies the stream in 4 KB chunks until read returns -1.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			// A missing asset or malformed JSON gives null.
			return null;
		}
	}

	/** District name (without "市") -> weather id. */
	public static HashMap<String, String> loadCityMap(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// A null result from loadCityJson ends in the catch below, so the map comes back
			// empty; an error partway keeps the entries already added.
			JSONArray provinces = loadCityJson(context).getJSONArray("citylist");
			for (int i = 0; i < provinces.length(); i++) {
				JSONArray cities = provinces.getJSONObject(i).getJSONArray("list");
				for (int j = 0; j < cities.length(); j++) {
					JSONArray districts = cities.getJSONObject(j).getJSONArray("list");
					for (int k = 0; k < districts.length(); k++) {
						JSONObject district = districts.getJSONObject(k);
						String name = district.getString("n");
						// A name like "X市" is stored as "X"; a repeated name keeps the last wid.
						if (name.endsWith("市")) {
							name = name.substring(0, name.length() - 1);
						}
						map.put(name, district.getString("wid"));
					}
				}
			}
		} catch (Exception e) {
		}
		return map;
	}
}
