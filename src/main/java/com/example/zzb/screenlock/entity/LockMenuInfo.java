/*
 * Holds a menu item's name, icon resource id and click id as a plain mutable bean whose getters
 * and setters read and write the three fields directly, with no checks.
 */
package com.example.zzb.screenlock.entity;

/**
 * One item of the lock screen's menu grid.
 */
public class LockMenuInfo {
	private String name;
	private int iconId;
	private int clickId;

	public LockMenuInfo(String name, int iconId, int clickId) {
		this.name = name;
		this.iconId = iconId;
		this.clickId = clickId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getClickId() {
		return clickId;
	}

	public void setClickId(int clickId) {
		this.clickId = clickId;
	}
}
