/*
 * Moves a merged forward between components as one JSON string. writeToParcel turns the whole
 * bean, its title and its list of DataBean, into JSON with Gson, and CREATOR parses that string
 * back into a new bean. A field added to the bean or to DataBean therefore travels without any
 * change to the parcel code. DataBean is also Serializable for Java serialization.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A merged forward: a title and the forwarded messages, sent as JSON (Gson); it travels in an
 * intent (the record screen's extra) as that JSON too.
 */
public class BAMergeForwardingBean implements Parcelable {
    private String title;
    private List<DataBean> data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bean goes into a single string, so the reading side must read exactly one
        // string.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BAMergeForwardingBean> CREATOR = new Creator<BAMergeForwardingBean>() {
        @Override
        public BAMergeForwardingBean createFromParcel(Parcel source) {
            // Gson builds a fresh bean from the JSON; a field absent from the JSON stays null or
            // 0.
            return new Gson().fromJson(source.readString(), BAMergeForwardingBean.class);
        }

        @Override
        public BAMergeForwardingBean[] newArray(int size) {
            return new BAMergeForwardingBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One forwarded message: sender, time, type (0 text, 1 image, 2 video, 3 file) and its
     * content or attachment.
     */
    public static class DataBean implements Serializable {
        private String id;
        private long date;
        private String fromId;
        private String fromName;
        private int type;
        private String content;
        /**
         * For a DataBean to travel both ways, BAAttach must be handled by Gson and must be
         * Serializable, or Java serialization of the DataBean fails.
         */
        private BAAttach attach;

        public void setId(String id) {
            this.id = id;
        }

        public Long getDate(boolean display) {
            // With display set, the stored value is divided by 1000 using integer division, so
            // 1234567 becomes 1234. Without it, the stored value comes back unchanged. The result
            // is boxed in a Long.
            return display ? date / 1000 : date;
        }

        public void setDate(long date) {
            this.date = date;
        }

        public String getFromId() {
            return fromId;
        }

        public void setFromId(String fromId) {
            this.fromId = fromId;
        }

        public String getFromName() {
            return fromName;
        }

        public void setFromName(String fromName) {
            this.fromName = fromName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public BAAttach getAttach() {
            return attach;
        }

        public void setAttach(BAAttach attach) {
            this.attach = attach;
        }
    }
}
