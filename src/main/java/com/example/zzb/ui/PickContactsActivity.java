/*
 * Lists device contacts that have a phone number, sorted by display name, and returns a tapped
 * contact to the caller as an activity result. Loading runs in LoadContactsTask: the query and row
 * mapping happen off the UI thread into a private list, and onPostExecute copies that list into
 * the adapter's backing list on the UI thread and refreshes the view. Phone numbers are not loaded
 * with the list. A tap in pick mode 0 queries the numbers for that one contact, then attaches a
 * photo bitmap capped at 256 pixels and the selected-contact list to the result intent before
 * finishing.
 */
package com.example.zzb.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvaza.launcher3d.util.Logger;
import com.jalvaza.launcher3d.baseview.BaseLauncherActivity;
import com.example.zzb.baseframework.R;
import com.example.zzb.contacts.ContactsAdapter;
import com.example.zzb.enitiy.ContactsInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickContactsActivity extends BaseLauncherActivity implements AdapterView.OnItemClickListener {

        private String requestActivity;

        public static final String[] INDEX_LETTERS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

        /**
         * Intent extra key for pickMode; only mode 0, the default, responds to taps.
         */
        public static String EXTRA_PICK_MODE = "pick_mode";

        private int pickMode = 0;

        ListView listView;
        ContactsAdapter adapter;
        /**
         * Backing list handed to ContactsAdapter; rows appear only because the loader fills this
         * same instance before calling notifyDataSetChanged.
         */
        List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
        /**
         * Returned under "pick_result"; each tap adds one contact before the activity finishes.
         */
        List<ContactsInfo> selectedContacts = new ArrayList<ContactsInfo>();
        HashMap<ContactsInfo, String> contactPhones = new HashMap<ContactsInfo, String>();


        @Override
        protected void initViews() {

            // Defaults to mode 0 when the extra is absent, which enables single-contact picking.
            pickMode = getIntent().getIntExtra(EXTRA_PICK_MODE, 0);
            requestActivity = getIntent().getStringExtra("request_activity");

            listView = (ListView) findView(R.id.lv_activity_pick_contacts);
            adapter = new ContactsAdapter(this, contacts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            // The back button returns RESULT_CANCELED with no data.
            findView(R.id.iv_back_activity_pick_contacts).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    PickContactsActivity.this.finish();
                }
            });
        }

        @Override
        protected void initData() {

            // Starts the asynchronous load; the list stays empty until onPostExecute adds the
            // rows.
            new LoadContactsTask(getApplication()).execute();
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_pick_contacts;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(pickMode == 0) {
                Intent intent = new Intent();
                ContactsInfo contactsInfo = contacts.get(position);
                Uri uri;
                // Fetches every phone row of the tapped contact by CONTACT_ID, filling in the
                // numbers that were left empty when the list was loaded.
                Cursor phones = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                                + contactsInfo.getId(),
                                null,
                                null);
                ArrayList<String> phoneList = new ArrayList<String>();
                if (phones.moveToFirst()) {
			        do {
                        int columnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phone = phones.getString(columnIndex);
                        phoneList.add(phone);
                    } while (phones.moveToNext());
                    phones.close();
                }
                contactsInfo.setmPhoneList(phoneList);

                // The first number goes through the contacts phone-filter lookup to find the
                // contact id used for the photo.
                uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + contactsInfo.getmPhoneList().get(0));
                Cursor mcursor = getContentResolver().query(uri,
		                null,
		                null, 
		                null, 
		                null);
                if (mcursor.getCount() > 0) {
                    mcursor.moveToFirst();
                    // The CONTACT_ID of the first match becomes the id in the contact photo URI.
                    Long photoid = mcursor.getLong(mcursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoid);
                    InputStream photoStream =
                            ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    try{
                        // Prefers the avatar already rendered in the tapped row, copied from its
                        // drawing cache as a mutable ARGB_8888 bitmap; any exception here falls
                        // through to decoding the contact's stored photo.
                        ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) view.getTag();
                        holder.photo.setDrawingCacheEnabled(true);
                        Bitmap bitmap = holder.photo.getDrawingCache().copy(Bitmap.Config.ARGB_8888,true);
                        // Larger images are forced to 256×256 whatever their aspect ratio, so
                        // 512×384 becomes 256×256; smaller images pass through unchanged, which
                        // keeps the bitmap extra bounded.
                        bitmap = (bitmap.getWidth() > 256 || bitmap.getHeight() > 256) ? Bitmap.createScaledBitmap(bitmap,256,256, true) : bitmap;
                        intent.putExtra("pick_bitmap",bitmap);
                    }
                    catch(Exception e){
                        // 取不到列表里的头像时，直接从通讯录读取
                        Bitmap bitmap = BitmapFactory.decodeStream(photoStream, null, opts);
                        // The null check covers a contact with no stored photo; in that case a
                        // null bitmap is put in the extra.
                        bitmap = (bitmap != null && (bitmap.getWidth() > 256 || bitmap.getHeight() > 256)) ? Bitmap.createScaledBitmap(bitmap,256,256, true) : bitmap;
                        intent.putExtra("pick_bitmap", bitmap);
                    }
                    mcursor.close();
                }

                selectedContacts.add(contactsInfo);
                // The cast holds because selectedContacts is created as an ArrayList; the list
                // travels in the same intent as the photo.
                intent.putExtra("pick_result", (ArrayList<ContactsInfo>) selectedContacts);

                setResult(RESULT_OK, intent);
                finish();
            }
        }

	/**
	 * Declared as an inner class, so it reaches the activity's contacts list, adapter and loading
	 * indicator directly.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Void> {
	
		private Context context;
		
	    long startTime;
	    
	    /**
	     * Filled on the background thread and handed over in onPostExecute, so the adapter's list
	     * grows only on the UI thread.
	     */
	    List<ContactsInfo> loadedContacts = new ArrayList<ContactsInfo>();
		public LoadContactsTask(Context context) {
			this.context = context;
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
		
			contacts.clear();
		

			
            // Selects only contacts with at least one phone number, ordered by display name using
            // locale-aware collation.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, 
                    null, ContactsContract.Contacts.HAS_PHONE_NUMBER + ">= 1", null,ContactsContract.Contacts.DISPLAY_NAME  + " COLLATE LOCALIZED ASC");

            if (cursor != null){
                int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int photoColumn = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
                if (cursor.moveToFirst()){
                    do {

                        String id = cursor.getString(idColumn);
                        String name = cursor.getString(nameColumn);
                        String photo = cursor.getString(photoColumn);
                        // HAS_PHONE_NUMBER is read again; the query filter already keeps only rows
                        // with a value of at least 1.
                        int phoneNum = cursor.getInt(phoneColumn);

                        Logger.log("contacts --- > " + name + " " + phoneNum + " " + photo + " " + (System.currentTimeMillis() - startTime));

                         // Attaches empty lists so every loaded contact has non-null phone lists;
                         // the numbers are filled in for a contact when it is tapped.
                         ArrayList<String> phoneList = new ArrayList<String>();
                         ArrayList<String> phoneTypeList = new ArrayList<String>();
                        if (phoneNum > 0) {
                            ContactsInfo contact = new ContactsInfo();
                            contact.setDisplayName(name);
                            contact.setPhoto(photo);
                            contact.setmPhoneList(phoneList);
                            contact.setmPhoneType(phoneTypeList);
                            contact.setId(id);
                            loadedContacts.add(contact);

                            Logger.log("contacts --- >1 " + name + " " + phoneNum + " " + photo + " " + (System.currentTimeMillis() - startTime));


                        }

                    }
                    while (cursor.moveToNext());
                    cursor.close();
                }
            }

            return null;

		}
		

	
	

        @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Records the start time used by the elapsed-milliseconds log lines during loading.
	        startTime = System.currentTimeMillis();
	        showLoading();
	    }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread: moves the loaded rows into the adapter's list, refreshes the
            // list and hides the loading indicator shown in onPreExecute.
            contacts.addAll(loadedContacts);
	        loadedContacts.clear();
	        adapter.notifyDataSetChanged();
	        hideLoading();
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            
        }
    }

}
