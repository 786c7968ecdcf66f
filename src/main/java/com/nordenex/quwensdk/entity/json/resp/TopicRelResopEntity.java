/*
 * Holds a topic record that Gson fills from the JSON keys id, tit and is_admin, and that can
 * travel between Android components as a Parcelable or be Java-serialized. The Parcel writer and
 * the Parcel constructor use one shared field order. Equality and hashing depend only on id.
 */
package com.nordenex.quwensdk.entity.json.resp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopicRelResopEntity implements Parcelable, Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("tit")
    private String tit;
    /**
     * The is_admin value lands in type, and isAdmin reads any nonzero value as true, so 2 also
     * gives true.
     */
    @SerializedName("is_admin")
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTit() {
        return tit;
    }

    public void setTit(String tit) {
        this.tit = tit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAdmin() {
        return type!=0;
    }

    public TopicRelResopEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads id, tit and type back in this same order, so both must
        // change together.
        dest.writeInt(this.id);
        dest.writeString(this.tit);
        dest.writeInt(this.type);
    }

    protected TopicRelResopEntity(Parcel in) {
        this.id = in.readInt();
        this.tit = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<TopicRelResopEntity> CREATOR = new Creator<TopicRelResopEntity>() {
        @Override
        public TopicRelResopEntity createFromParcel(Parcel source) {
            return new TopicRelResopEntity(source);
        }

        @Override
        public TopicRelResopEntity[] newArray(int size) {
            return new TopicRelResopEntity[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TopicRelResopEntity that = (TopicRelResopEntity) o;

        // Records with the same id but different tit or type count as equal.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        return id;
    }
}
