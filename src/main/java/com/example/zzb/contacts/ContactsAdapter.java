/*
 * Binds a list of contacts to list rows that each show a photo, a name and a first phone number.
 * getView inflates a row only when no recycled view is passed in. It caches the row's three child
 * views in a ViewHolder stored as the view tag and reads them back from that tag on reuse.
 */
package com.example.zzb.contacts;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvaza.launcher3d.util.Logger;
import com.example.zzb.baseframework.R;
import com.example.zzb.enitiy.ContactsInfo;
import com.example.zzb.ui.view.ContactPhotoView;
import com.example.media.utils.ImageLoader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {
	/**
	 * The caller's list itself is kept, not a copy, and getCount and getView read it on every
	 * call.
	 */
	private List<ContactsInfo> contacts;
	private Context context;
	public ContactsAdapter (Context context , List<ContactsInfo> contacts){
		ImageLoader.init(context);
		this.context = context;
		this.contacts = contacts;
	}
	@Override
	public int getCount() {
		return contacts.size(); 
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	/**
	 * Ids are plain positions, so for three contacts they are 0, 1 and 2.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_contacts, parent, false);
			holder.photo = (ContactPhotoView) convertView.findViewById(R.id.iv_photo_item_pick_contacts);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name_item_pick_contacts);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_phone_item_pick_contacts);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactsInfo contact = contacts.get(position);
		// A null photo, or any exception while parsing or setting the URI, falls back to the stock
		// contact drawable.
		if (contact.getPhoto() != null){
			try {
				Logger.log("contact photo --- >" + Uri.parse(contact.getPhoto()));
				holder.photo.setImageURI(Uri.parse(contact.getPhoto()));
			} catch (Exception e1) {
				holder.photo.setImageResource(R.drawable.app_contacts);
			}
		} else {
			holder.photo.setImageResource(R.drawable.app_contacts);
		}
		if (contact.getmPhoneList() != null && contact.getmPhoneList().size() > 0){
			holder.phone.setText(contact.getmPhoneList().get(0));
		} else {
			// Clearing the text is required because a recycled row would otherwise keep showing
			// the previous contact's number.
			holder.phone.setText("");
		}
		
		holder.name.setText(contact.getDisplayName());
		return convertView;
	}
	public static class ViewHolder{
		public ContactPhotoView photo;
		public TextView name;
		public TextView phone;
	}

}
