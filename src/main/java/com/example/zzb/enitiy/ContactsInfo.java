/*
 * Serializable holder for one contact: an id, a display name, a photo string, raw image bytes, a
 * shengmu name and a pinyin name, plus lists of phone numbers and phone types. It only stores
 * values through getters and setters and has no logic of its own. Every field is a String, byte[]
 * or ArrayList<String>, so the object can be serialized.
 */
package com.example.zzb.enitiy;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactsInfo implements Serializable{
    private String id;

    private String DisplayName;
    private String Photo;
    /**
     * The setter keeps this array itself and the getter returns it, so a caller that changes the
     * array also changes this contact.
     */
    private byte[] imageData;//联系人头像数据

    private String  mShengmuName;//联系人名字显示的声母
    private String  mPingyinName;

    /**
     * Both phone lists are stored and returned as the same list objects, with no copy made; a
     * fresh object holds null here until the setter is called.
     */
    private ArrayList<String> mPhoneList;//电话号码
    private ArrayList<String> mPhoneType;//电话类型

    public String getmShengmuName() {
        return mShengmuName;
    }

    public void setmShengmuName(String mShengmuName) {
        this.mShengmuName = mShengmuName;
    }

    public String getmPingyinName() {
        return mPingyinName;
    }

    public void setmPingyinName(String mPingyinName) {
        this.mPingyinName = mPingyinName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public ArrayList<String> getmPhoneList() {
        return mPhoneList;
    }

    public void setmPhoneList(ArrayList<String> mPhoneList) {
        this.mPhoneList = mPhoneList;
    }

    public ArrayList<String> getmPhoneType() {
        return mPhoneType;
    }

    public void setmPhoneType(ArrayList<String> mPhoneType) {
        this.mPhoneType = mPhoneType;
    }
}
