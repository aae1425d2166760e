/*
 * Base for users, groups and other chat targets, holding the fields they share behind plain
 * accessors. The fields are protected so that subclasses such as BAGroup can use them directly.
 * Because this class implements Serializable, every subclass is serializable too, provided its own
 * fields are.
 */
package com.bellelin.basdk.data;

import java.io.Serializable;

/**
 * A user, group or other chat target: what every entity has.
 */
public class BAEntity implements Serializable {
    protected String ID;
    protected String name;
    protected int index;
    protected String ssid;
    protected String pic;

    public String getID() {
        return ID;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSsid() {
        return ssid;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
