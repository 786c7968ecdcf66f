/*
 * Models one feed item (动态) as Gson maps it from the server's JSON, and lets it move between
 * Android components as a Parcelable. Each field's @SerializedName key binds it to a JSON key.
 * writeToParcel and the Parcel constructor copy the fields in one fixed sequence, so the two must
 * always be edited together. An item can contain further items, through forwardMoment and through
 * a ModuleBean whose momentList holds more of them, so both JSON parsing and parcelling recurse
 * through this class. Identity is the server id alone: equals and hashCode look at nothing else,
 * while a few fields such as the playing state, width percent and refresh flag have setters and
 * can change after parsing.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态实体类
 */
public class DynamicListItemRespEntity implements Parcelable {
    /**
     * Static hook the platform needs to rebuild items from a parcel; createTypedArrayList uses it
     * for ModuleBean.momentList, and readParcelable looks it up on the class for forwardMoment.
     */
    public static final Creator<DynamicListItemRespEntity> CREATOR = new Creator<DynamicListItemRespEntity>() {
        @Override
        public DynamicListItemRespEntity createFromParcel(Parcel source) {
            return new DynamicListItemRespEntity(source);
        }

        @Override
        public DynamicListItemRespEntity[] newArray(int size) {
            return new DynamicListItemRespEntity[size];
        }
    };
    /**
     * Has a setter and is written to the parcel, so a value set after parsing survives passing the
     * item to another component.
     */
    @SerializedName("widthpercent")
    private float widthPercent;
    /**
     * Read from JSON as a boolean; in the parcel it is packed into a single byte, 1 for true and 0
     * for false.
     */
    @SerializedName("isplaying")
    private boolean isPlaying;
    @SerializedName("zhima_check")
    private int zhimaCheck;//芝麻认证
    @SerializedName("zhima_score")
    private int zhimaScore;
    /**
     * Getters hand back the stored reference itself, so a caller that changes a returned list or
     * nested entity changes this item too.
     */
    public DynamicTransitTopicRespEntity getForwardTopic() {
        return forwardTopic;
    }

    public DynamicTransitMeetRespEntity getForwardMeet() {
        return forwardMeet;
    }

    public DynamicListItemRespEntity getForwardMoment() {
        return forwardMoment;
    }

    public DynamicDocumentRespEntity getLongTextInfo() {
        return longTextInfo;
    }

    public List<TopicRelResopEntity> getTopicRelation() {
        return topicRelation;
    }

    public List<ImageInfoRespEntity> getMediaSerials() {
        return mediaSerials;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<DynamicCommentItemRespEntity> getNotices() {
        return notices;
    }

    public int getVideoCheck() {
        return videoCheck;
    }

    public int getPhoneCheck() {
        return phoneCheck;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    /**
     * Server id; the only field that equals and hashCode compare.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("user_id")
    private int userId;
    /**
     * Kept as the server's text; nothing in this class parses it, and month and day arrive as
     * separate ints.
     */
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("address")
    private String address;
    /**
     * lng is written to and read from the parcel before lat; keep that order if either one
     * changes.
     */
    @SerializedName("lng")
    private double lng;
    @SerializedName("lat")
    private double lat;
    @SerializedName("type")
    private int type;
    @SerializedName("content")
    private String content;
    @SerializedName("title")
    private String title;
    /**
     * Both constructors start this as an empty list; the parcel path then replaces it with
     * whatever list was written, which is null if a null list was written.
     */
    @SerializedName("media_path")
    private List<String> mediaPaths;
    @SerializedName("cover_pic")
    private String coverPic;
    @SerializedName("view_type")
    private int viewType;
    /**
     * Has no getter here but is still parcelled, as the first of three nested Parcelables written
     * right after viewType.
     */
    @SerializedName("usersExt")
    private UserExtRespEntity usersExt;
    @SerializedName("momentAddon")
    private MomentAddonRespEntity momentAddon;
    @SerializedName("voteInfo")
    private VoteInfoRespEntity voteInfo;
    @SerializedName("praiseList")
    private List<PraiseUserInfoRespEntity> praiseUsers;
    /**
     * comments and notices share the element type DynamicCommentItemRespEntity but are separate
     * parcel entries: comments right after praiseUsers, notices after phoneCheck.
     */
    @SerializedName("commentList")
    private List<DynamicCommentItemRespEntity> comments;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_pic")
    private String userPic;
    @SerializedName("month")
    private int month;
    @SerializedName("day")
    private int day;
    @SerializedName("praiseDone")
    private int praiseDone;
    /**
     * sex and age are ints in this class, while DynamicMeetRespEntity keeps its age as a String.
     */
    @SerializedName("sex")
    private int sex;
    @SerializedName("age")
    private int age;
    @SerializedName("identity_check")
    private int identityCheck;
    @SerializedName("video_check")
    private int videoCheck;
    @SerializedName("phone_check")
    private int phoneCheck;
    @SerializedName("noticeList")
    private List<DynamicCommentItemRespEntity> notices;
    @SerializedName("listVoteInfo")
    private  VoteListInfoRespEntity listVoteInfo;
    @SerializedName("share_url")
    private String shareUrl;
    @SerializedName("linkInfo")
    private List<LinkInfoRespEntity> linkInfo;
    @SerializedName("vote_media_type")
    private int voteMediaType;
    @SerializedName("vote_share_pic")
    private String voteSharePic;
    @SerializedName("group_name")
    private String groupName;
    @SerializedName("commentContent")
    private String commentContent;
    @SerializedName("cover_pic_pr")
    private float coverPicPr;
    @SerializedName("share_title")
    private String shareTitle;
    @SerializedName("share_info")
    private String shareInfo;
    @SerializedName("share_pic")
    private String sharePic;
    @SerializedName("share_content")
    private String shareContent;
    @SerializedName("share_uri")
    private String shareUri;

    /**
     * A second media list, of ImageInfoRespEntity, mapped from "media_serial" and separate from
     * the plain path strings in mediaPaths.
     */
    @SerializedName("media_serial")
    private List<ImageInfoRespEntity> mediaSerials;
    @SerializedName("is_choice")
    private int isChoice;
    @SerializedName("topic_title")
    private String topicTitle;
    @SerializedName("topic_id")
    private int topicId;//主题id
    @SerializedName("meetInfo")
    private DynamicMeetRespEntity meetInfo;
    @SerializedName("longTextInfo")
    private DynamicDocumentRespEntity longTextInfo;
    /**
     * Both constructors start it false; Gson may set it from "isToRefresh", and the parcel carries
     * it as one byte, second to last.
     */
    @SerializedName("isToRefresh")
    private boolean toRefresh;//刷新
    @SerializedName("topic_relation")
    private List<TopicRelResopEntity> topicRelation;
    /**
     * Same type as this class, so one item can carry another to whatever depth the JSON gives;
     * each level is parcelled by a nested writeParcelable, and null is written when there is no
     * forwarded item.
     */
    @SerializedName("forward_moment")
    private DynamicListItemRespEntity forwardMoment;
    @SerializedName("is_collect")
    private int isCollect;//是否收藏
    @SerializedName("forward_meet")
    private DynamicTransitMeetRespEntity forwardMeet;
    @SerializedName("forward_topic")
    private DynamicTransitTopicRespEntity forwardTopic;
    /**
     * Its momentList holds items of this class again, which is a second path by which items nest.
     */
    @SerializedName("module")
    private ModuleBean module;

    /**
     * No-arg constructor, which Gson uses when one exists; it sets six lists to empty so that keys
     * absent from the JSON read as empty lists, while linkInfo, topicRelation and every nested
     * object stay null.
     */
    public DynamicListItemRespEntity() {
        mediaPaths = new ArrayList<>();
        praiseUsers = new ArrayList<>();
        comments = new ArrayList<>();
        notices = new ArrayList<>();
        mediaSerials=new ArrayList<>();
        toRefresh=false;
        recommendList=new ArrayList<>();
    }

    public List<DynamicDetailFootEntity> getRecommendList() {
        return recommendList;
    }

    /**
     * Filled only from JSON: writeToParcel does not write it, so an item rebuilt from a parcel
     * keeps the empty list made in the constructor.
     */
    @SerializedName("recommend_list")
    private List<DynamicDetailFootEntity> recommendList;

    /**
     * Reads values in exactly the sequence writeToParcel writes them. Parcel stores no field
     * names, so a single reordered, added or dropped read shifts every later value and misreads
     * the rest. Of the defaults set first, only recommendList's empty list survives, because the
     * reads below overwrite the others.
     */
    protected DynamicListItemRespEntity(Parcel in) {
        mediaPaths = new ArrayList<>();
        praiseUsers = new ArrayList<>();
        comments = new ArrayList<>();
        notices = new ArrayList<>();
        mediaSerials = new ArrayList<>();
        toRefresh=false;
        recommendList=new ArrayList<>();
        id = in.readInt();
        userId = in.readInt();
        createTime = in.readString();
        address = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        type = in.readInt();
        content = in.readString();
        title = in.readString();
        // createStringArrayList and createTypedArrayList give null when the writer passed a null
        // list, so these fields can be null after unparcelling even though they started as empty
        // lists.
        mediaPaths = in.createStringArrayList();
        coverPic = in.readString();
        viewType = in.readInt();
        // Each nested Parcelable is read with its own class's loader; a null that was written
        // comes back as null.
        usersExt = in.readParcelable(UserExtRespEntity.class.getClassLoader());
        momentAddon = in.readParcelable(MomentAddonRespEntity.class.getClassLoader());
        voteInfo = in.readParcelable(VoteInfoRespEntity.class.getClassLoader());
        praiseUsers = in.createTypedArrayList(PraiseUserInfoRespEntity.CREATOR);
        comments = in.createTypedArrayList(DynamicCommentItemRespEntity.CREATOR);
        userNickname = in.readString();
        userPic = in.readString();
        month = in.readInt();
        day = in.readInt();
        praiseDone = in.readInt();
        sex = in.readInt();
        age = in.readInt();
        identityCheck = in.readInt();
        videoCheck = in.readInt();
        phoneCheck = in.readInt();
        notices = in.createTypedArrayList(DynamicCommentItemRespEntity.CREATOR);
        listVoteInfo=in.readParcelable(VoteListInfoRespEntity.class.getClassLoader());
        shareUrl=in.readString();
        linkInfo=in.createTypedArrayList(LinkInfoRespEntity.CREATOR);
        voteMediaType=in.readInt();
        voteSharePic=in.readString();
        groupName=in.readString();
        commentContent=in.readString();
        coverPicPr=in.readFloat();
        shareTitle=in.readString();
        shareInfo=in.readString();
        sharePic=in.readString();
        shareContent=in.readString();
        shareUri=in.readString();
        mediaSerials=in.createTypedArrayList(ImageInfoRespEntity.CREATOR);
        isChoice=in.readInt();
        topicTitle=in.readString();
        topicId=in.readInt();
        topicRelation=in.createTypedArrayList(TopicRelResopEntity.CREATOR);
        longTextInfo=in.readParcelable(DynamicDocumentRespEntity.class.getClassLoader());
        // Recursion point: reading a forwarded item runs this same constructor for the inner item
        // before the outer one continues with isCollect.
        forwardMoment=in.readParcelable(DynamicListItemRespEntity.class.getClassLoader());
        isCollect = in.readInt();
        forwardMeet=in.readParcelable(DynamicTransitMeetRespEntity.class.getClassLoader());
        forwardTopic=in.readParcelable(DynamicTransitTopicRespEntity.class.getClassLoader());
        // meetInfo comes after forwardTopic both here and in writeToParcel, not at its declaration
        // position; the parcel follows the write method's order, not the order of the fields.
        meetInfo=in.readParcelable(DynamicMeetRespEntity.class.getClassLoader());
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        isPlaying = in.readByte() != 0;
        widthPercent= in.readFloat();
        zhimaCheck = in.readInt();
        zhimaScore = in.readInt();
        toRefresh=in.readByte()!=0;
        // Final value in the parcel; ModuleBean's constructor can in turn read more items of this
        // class from its momentList.
        module=in.readParcelable(ModuleBean.class.getClassLoader());
    }

   public ModuleBean getModule() {
       return module;
   }

    public boolean getToRefresh() {
        return toRefresh;
    }

    public void setToRefresh(boolean toRefresh) {
        this.toRefresh = toRefresh;
    }

    public int getZhimaCheck() {
        return zhimaCheck;
    }

    public float getWidthPercent() {
        return widthPercent;
    }

    public void setWidthPercent(float widthPercent) {
        this.widthPercent = widthPercent;
    }

    public boolean getPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns title unless it is empty, otherwise content; TextUtils.isEmpty treats null and ""
     * alike, so a title of "" with content "hi" gives "hi", and when both are empty the content
     * value, possibly null, comes back.
     */
    public String getTitleOrContent() {
        return TextUtils.isEmpty(title) ? content : title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public int getViewType() {
        return viewType;
    }

    public MomentAddonRespEntity getMomentAddon() {
        return momentAddon;
    }

    public VoteInfoRespEntity getVoteInfo() {
        return voteInfo;
    }

    public List<PraiseUserInfoRespEntity> getPraiseUsers() {
        return praiseUsers;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getUserPic() {
        return userPic;
    }

    public int getPraiseDone() {
        return praiseDone;
    }

    public VoteListInfoRespEntity getListVoteInfo() {
        return listVoteInfo;
    }

    public List<LinkInfoRespEntity> getLinkInfo() {
        return linkInfo;
    }

    public int getVoteMediaType() {
        return voteMediaType;
    }

    /**
     * Items are equal when they are the same object, or when both are exactly this class (a
     * subclass never matches) and share an id; all other fields are ignored, so a refreshed copy
     * of an item equals the stale one.
     */
    @Override
    public boolean equals(Object obj) {
        // Starts true so that the same-object case needs no further checks.
        boolean normal = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                normal = false;
            } else {
                DynamicListItemRespEntity entity = (DynamicListItemRespEntity) obj;
                if (this.id != entity.id) {
                    normal = false;
                }
            }
        }
        return normal;
    }

    /**
     * Returns the id itself, which keeps hashCode consistent with equals: equal items share an id
     * and therefore a hash.
     */
    @Override
    public int hashCode() {
        return id;
    }

    /**
     * 0 tells the platform that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors read for read, with
     * recommendList left out; any field added, removed or moved here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeString(this.createTime);
        dest.writeString(this.address);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeInt(this.type);
        dest.writeString(this.content);
        dest.writeString(this.title);
        // writeStringList and writeTypedList accept a null list and mark it, so the reader gets
        // null back rather than an empty list.
        dest.writeStringList(this.mediaPaths);
        dest.writeString(this.coverPic);
        dest.writeInt(this.viewType);
        dest.writeParcelable(this.usersExt, flags);
        dest.writeParcelable(this.momentAddon, flags);
        dest.writeParcelable(this.voteInfo, flags);
        dest.writeTypedList(this.praiseUsers);
        dest.writeTypedList(this.comments);
        dest.writeString(this.userNickname);
        dest.writeString(this.userPic);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.praiseDone);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeInt(this.identityCheck);
        dest.writeInt(this.videoCheck);
        dest.writeInt(this.phoneCheck);
        dest.writeTypedList(this.notices);
        dest.writeParcelable(this.listVoteInfo,flags);
        dest.writeString(this.shareUrl);
        dest.writeTypedList(this.linkInfo);
        dest.writeInt(this.voteMediaType);
        dest.writeString(voteSharePic);
        dest.writeString(groupName);
        dest.writeString(commentContent);
        dest.writeFloat(coverPicPr);
        dest.writeString(shareTitle);
        dest.writeString(shareInfo);
        dest.writeString(sharePic);
        dest.writeString(shareContent);
        dest.writeString(shareUri);
        dest.writeTypedList(mediaSerials);
        dest.writeInt(isChoice);
        dest.writeString(topicTitle);
        dest.writeInt(topicId);
        dest.writeTypedList(topicRelation);
        dest.writeParcelable(this.longTextInfo,flags);
        // Writes the forwarded item through its own writeToParcel with the same flags, so nested
        // items are written depth-first before isCollect.
        dest.writeParcelable(this.forwardMoment,flags);
        dest.writeInt(isCollect);
        dest.writeParcelable(this.forwardMeet,flags);
        dest.writeParcelable(this.forwardTopic,flags);
        dest.writeParcelable(this.meetInfo,flags);
        // Each boolean goes out as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isPlaying ? 1 : 0));
        dest.writeFloat(widthPercent);
        dest.writeInt(zhimaCheck);
        dest.writeInt(zhimaScore);
        dest.writeByte((byte) (toRefresh ? 1 : 0));
        dest.writeParcelable(module, flags);
    }

    /**
     * A module block attached to an item: a name, type, view type, tag class, tab type and jump
     * string, plus a list of items and a list of topics. Its only constructor takes a Parcel, and
     * it is parcelled with its scalars first and its two lists last.
     */
    public static class ModuleBean implements Parcelable{
        public static final Creator<ModuleBean> CREATOR = new Creator<ModuleBean>() {
            @Override
            public ModuleBean createFromParcel(Parcel in) {
                return new ModuleBean(in);
            }

            @Override
            public ModuleBean[] newArray(int size) {
                return new ModuleBean[size];
            }
        };
        /**
         * Makes the structure recursive, because each entry is a full item with its own module
         * field.
         */
        @SerializedName("moment_list")
        private List<DynamicListItemRespEntity> momentList;
        @SerializedName("topic_list")
        private List<TopicListBean> topicList;

        public List<DynamicListItemRespEntity> getMomentList() {
            return momentList;
        }

        public List<TopicListBean> getTopicList() {
            return topicList;
        }

        /**
         * One topic entry; every scalar, counts and ids included, is kept as the string the JSON
         * gives, and nothing here converts them to numbers.
         */
        public static class TopicListBean implements Parcelable {
            public static final Creator<TopicListBean> CREATOR = new Creator<TopicListBean>() {
                @Override
                public TopicListBean createFromParcel(Parcel in) {
                    return new TopicListBean(in);
                }

                @Override
                public TopicListBean[] newArray(int size) {
                    return new TopicListBean[size];
                }
            };

            @SerializedName("id")
            private String id;
            @SerializedName("user_id")
            private String userId;
            @SerializedName("topic_class")
            private String topicClass;
            @SerializedName("topic_title")
            private String topicTitle;
            @SerializedName("topic_content")
            private String topicContent;
            @SerializedName("topic_media")
            private String topicMedia;
            @SerializedName("topic_type")
            private String topicType;
            @SerializedName("topic_privilege")
            private String topicPrivilege;
            @SerializedName("meet_privilege")
            private String meetPrivilege;
            @SerializedName("area_id")
            private String areaId;
            @SerializedName("is_operation")
            private String isOperation;
            @SerializedName("is_recommend")
            private String isRecommend;
            @SerializedName("status")
            private String status;
            @SerializedName("topic_check")
            private String topicCheck;
            @SerializedName("topic_pic_check")
            private String topicPicCheck;
            @SerializedName("is_repeat")
            private String isRepeat;
            @SerializedName("sub_count")
            private String subCount;
            @SerializedName("topic_count")
            private String topicCount;
            @SerializedName("view_count")
            private String viewCount;
            @SerializedName("share_count")
            private String shareCount;
            @SerializedName("module_id")
            private String moduleId;
            @SerializedName("sub_users")
            private List<SubUsersBean> subUsers;

            /**
             * Reads the 21 strings and then subUsers, in the same order writeToParcel writes them.
             */
            protected TopicListBean(Parcel in) {
                id = in.readString();
                userId = in.readString();
                topicClass = in.readString();
                topicTitle = in.readString();
                topicContent = in.readString();
                topicMedia = in.readString();
                topicType = in.readString();
                topicPrivilege = in.readString();
                meetPrivilege = in.readString();
                areaId = in.readString();
                isOperation = in.readString();
                isRecommend = in.readString();
                status = in.readString();
                topicCheck = in.readString();
                topicPicCheck = in.readString();
                isRepeat = in.readString();
                subCount = in.readString();
                topicCount = in.readString();
                viewCount = in.readString();
                shareCount = in.readString();
                moduleId = in.readString();
                subUsers = in.createTypedArrayList(SubUsersBean.CREATOR);
            }

            public String getTopicTitle() {
                return topicTitle;
            }

            public String getTopicMedia() {
                return topicMedia;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Mirror of the Parcel constructor: 21 strings, then subUsers as a typed list, which
             * may be null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(userId);
                dest.writeString(topicClass);
                dest.writeString(topicTitle);
                dest.writeString(topicContent);
                dest.writeString(topicMedia);
                dest.writeString(topicType);
                dest.writeString(topicPrivilege);
                dest.writeString(meetPrivilege);
                dest.writeString(areaId);
                dest.writeString(isOperation);
                dest.writeString(isRecommend);
                dest.writeString(status);
                dest.writeString(topicCheck);
                dest.writeString(topicPicCheck);
                dest.writeString(isRepeat);
                dest.writeString(subCount);
                dest.writeString(topicCount);
                dest.writeString(viewCount);
                dest.writeString(shareCount);
                dest.writeString(moduleId);
                dest.writeTypedList(subUsers);
            }

            /**
             * One sub_users entry: a user id and a path, both strings, parcelled in that order.
             */
            public static class SubUsersBean implements Parcelable {
                public static final Creator<SubUsersBean> CREATOR = new Creator<SubUsersBean>() {
                    @Override
                    public SubUsersBean createFromParcel(Parcel in) {
                        return new SubUsersBean(in);
                    }

                    @Override
                    public SubUsersBean[] newArray(int size) {
                        return new SubUsersBean[size];
                    }
                };

                @SerializedName("user_id")
                private String userId;
                @SerializedName("path")
                private String path;

                @Override
                public int describeContents() {
                    return 0;
                }

                protected SubUsersBean(Parcel in) {
                    userId = in.readString();
                    path = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(userId);
                    dest.writeString(path);
                }
            }
        }


        /**
         * These scalars are declared after the nested classes but are parcelled first, ahead of
         * momentList and topicList.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("type")
        private int type;
        @SerializedName("view_type")
        private int viewType;
        @SerializedName("tag_class")//动态标签
        private String tagClass;

        public String getTagClassName() {
            return tagClassName;
        }

        @SerializedName("tag_class_name")//动态标签名字
        private  String  tagClassName;

        @SerializedName("tab_type")
        private int tabType;
        @SerializedName("sub_class")
        private String subClass;
        @SerializedName("jump")
        private String jump;
        

        public String getName() {
            return name;
        }

        public int getViewType() {
            return viewType;
        }

        public String getTagClass() {
            return tagClass;
        }
        /**
         * Parses tagClass as a decimal int: null or "" gives 0 and "12" gives 12, while text that
         * is not an int, such as "a1", makes Integer.valueOf throw NumberFormatException.
         */
        public int getTagClassNumber() {
            return TextUtils.isEmpty(tagClass) ? 0 : Integer.valueOf(tagClass);
        }

        public int getTabType() {
            return tabType;
        }

        public String getJump() {
            return jump;
        }


        /**
         * Reads eight scalars and then the two lists, matching writeToParcel; building momentList
         * runs DynamicListItemRespEntity's Parcel constructor once for each entry.
         */
        protected ModuleBean(Parcel in) {
            name = in.readString();
            type = in.readInt();
            viewType = in.readInt();
            tagClass = in.readString();
            tagClassName=in.readString();
            tabType = in.readInt();
            subClass = in.readString();
            jump = in.readString();
            momentList = in.createTypedArrayList(DynamicListItemRespEntity.CREATOR);
            topicList = in.createTypedArrayList(TopicListBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Mirror of the Parcel constructor's order; a change to either one must be made in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(type);
            dest.writeInt(viewType);
            dest.writeString(tagClass);
            dest.writeString(tagClassName);
            dest.writeInt(tabType);
            dest.writeString(subClass);
            dest.writeString(jump);
            dest.writeTypedList(momentList);
            dest.writeTypedList(topicList);
        }
    }
}
