/*
 * Holds the meeting details carried inside a feed item's meetInfo, mapped by Gson from JSON keys,
 * and moves them between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor copy all 29 fields in one shared sequence, with the picture list and topic relations
 * written as nested typed lists, so the two must change together. The nested Pic type does the
 * same for a single picture's path and ratio.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 动态中约会信息
 */
public class DynamicMeetRespEntity implements Parcelable {

    @SerializedName("user_pic")
    private String userPic;
    @SerializedName("meet_name")
    private String meetName;
    /**
     * Distance, meet time and start time are all kept as the server's text, with no parsing here.
     */
    @SerializedName("user_distance")
    private String userDistance;
    @SerializedName("meet_time")
    private String meetTime;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("meet_pay_type")
    private int meetPayType;
    @SerializedName("sex")
    private int sex;
    /**
     * A String here, unlike the int age in DynamicListItemRespEntity, so it travels through
     * writeString and readString.
     */
    @SerializedName("age")
    private String age;
    @SerializedName("meet_type")
    private int meetType;
    @SerializedName("meet_memo")
    private String meetMemo;
    @SerializedName("meet_start_time")
    private String meetStartTime;
    @SerializedName("meet_address")
    private String meetAddress;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("identity_check")
    private int identityCheck;
    @SerializedName("phone_check")
    private int phoneCheck;
    @SerializedName("video_check")
    private int videoCheck;
    @SerializedName("meet_stop_status")
    private int meetStopStatus;
    @SerializedName("vip")
    private int vip;
    /**
     * The JSON key "pic" maps to a list of Pic objects; a null list is written and read back as
     * null.
     */
    @SerializedName("pic")
    private List<Pic> pics;
    @SerializedName("meet_man_num")
    private int meetManNum;
    @SerializedName("meet_sex")
    private int meetSex;
    @SerializedName("topic_relation")
    private  List<TopicRelResopEntity> topicRelation;
    @SerializedName("meet_is_hot")
    private int meetIsHot;
    @SerializedName("sm_id")
    private String smId;
    @SerializedName("have_collect")
    private int haveCollect;//是否收藏
    @SerializedName("name")
    private String name;
    @SerializedName("meet_type_name")
    private String meetTypeName;
    @SerializedName("zhima_check")
    private int zhimaCheck;//芝麻认证

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back one for one; a new
     * field needs its write and its read placed at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userPic);
        dest.writeString(this.meetName);
        dest.writeString(this.userDistance);
        dest.writeString(this.meetTime);
        dest.writeString(this.userNickname);
        dest.writeInt(this.meetPayType);
        dest.writeInt(this.sex);
        dest.writeString(this.age);
        dest.writeInt(this.meetType);
        dest.writeString(this.meetMemo);
        dest.writeString(this.meetStartTime);
        dest.writeString(this.meetAddress);
        dest.writeString(this.iconUrl);
        dest.writeString(this.userId);
        dest.writeInt(this.identityCheck);
        dest.writeInt(this.phoneCheck);
        dest.writeInt(this.videoCheck);
        dest.writeInt(this.meetStopStatus);
        dest.writeInt(this.vip);
        dest.writeTypedList(this.pics);
        dest.writeInt(this.meetManNum);
        dest.writeInt(this.meetSex);
        dest.writeTypedList(this.topicRelation);
        dest.writeInt(this.meetIsHot);
        dest.writeString(this.smId);
        dest.writeInt(this.haveCollect);
        dest.writeString(this.name);
        dest.writeString(this.meetTypeName);
        dest.writeInt(this.zhimaCheck);
    }

    /**
     * No-arg constructor that Gson can use; it sets no lists, so pics and topicRelation stay null
     * when their keys are absent.
     */
    public DynamicMeetRespEntity() {
    }

    /**
     * Parcel carries no field names, so each read must line up with the write at the same
     * position; one mismatch shifts and misreads every value after it.
     */
    protected DynamicMeetRespEntity(Parcel in) {
        this.userPic = in.readString();
        this.meetName = in.readString();
        this.userDistance = in.readString();
        this.meetTime = in.readString();
        this.userNickname = in.readString();
        this.meetPayType = in.readInt();
        this.sex = in.readInt();
        this.age = in.readString();
        this.meetType = in.readInt();
        this.meetMemo = in.readString();
        this.meetStartTime = in.readString();
        this.meetAddress = in.readString();
        this.iconUrl = in.readString();
        this.userId = in.readString();
        this.identityCheck = in.readInt();
        this.phoneCheck = in.readInt();
        this.videoCheck = in.readInt();
        this.meetStopStatus = in.readInt();
        this.vip = in.readInt();
        this.pics = in.createTypedArrayList(Pic.CREATOR);
        this.meetManNum = in.readInt();
        this.meetSex = in.readInt();
        topicRelation = in.createTypedArrayList(TopicRelResopEntity.CREATOR);
        this.meetIsHot = in.readInt();
        this.smId = in.readString();
        this.haveCollect = in.readInt();
        this.name = in.readString();
        this.meetTypeName = in.readString();
        this.zhimaCheck = in.readInt();
    }

    /**
     * Lets Parcel and readParcelable rebuild instances, as DynamicListItemRespEntity does for
     * meetInfo.
     */
    public static final Parcelable.Creator<DynamicMeetRespEntity> CREATOR = new Parcelable.Creator<DynamicMeetRespEntity>() {
        @Override
        public DynamicMeetRespEntity createFromParcel(Parcel source) {
            return new DynamicMeetRespEntity(source);
        }

        @Override
        public DynamicMeetRespEntity[] newArray(int size) {
            return new DynamicMeetRespEntity[size];
        }
    };

    /**
     * One picture: the JSON key "p" is the path and "r" is a ratio stored as a double; they are
     * parcelled as the path first, then the ratio.
     */
    public static class Pic implements Parcelable {

        @SerializedName("p")
        private String path;
        @SerializedName("r")
        private double ratio;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.path);
            dest.writeDouble(this.ratio);
        }

        public Pic() {
        }

        protected Pic(Parcel in) {
            this.path = in.readString();
            this.ratio = in.readDouble();
        }

        public static final Parcelable.Creator<Pic> CREATOR = new Parcelable.Creator<Pic>() {
            @Override
            public Pic createFromParcel(Parcel source) {
                return new Pic(source);
            }

            @Override
            public Pic[] newArray(int size) {
                return new Pic[size];
            }
        };
    }
}
