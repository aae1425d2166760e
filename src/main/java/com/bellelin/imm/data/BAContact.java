/*
 * Represents one row of a contact list, set apart by itemType: a specific user, a fixed group, or
 * a structural row such as a spacer, title or organization. It also defines the int select modes
 * and the string keys named for intent extras. The user and group constructors copy values from
 * those objects into the inherited entity fields. The Parcelable support writes and reads nine
 * values in a fixed order, so a contact can be rebuilt from a Parcel.
 */
package com.bellelin.imm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellelin.basdk.data.BAEntity;
import com.bellelin.basdk.data.BAGroup;
import com.bellelin.basdk.data.BAUser;

public class BAContact extends BAEntity implements Parcelable {
    public static final int SELECT_MODE_NORMAL = 0;    //联系人列表模式
    public static final int SELECT_MODE_SINGLE = 1;    //单选
    public static final int SELECT_MODE_MULTI = 2;    //多选
    public static final int SELECT_MODE_ORG_AND_USER = 3;    //组织架构 只能选者联系人
    public static final int SELECT_MODE_GROUP_CALL = 4;  //群组通话
    public static final int SELECT_MODE_GROUP_MEET = 5;  //群组会议

    /**
     * Item types 0 to 14 run without gaps, so TOTAL_ITEM_COUNT (15) equals their number;
     * ITEM_ORG_ONLY is 20, outside that run, and is not counted in the total.
     */
    public static final int ITEM_SPACE = 0;             //间隔
    public static final int ITEM_TITLE = 1;             //标题
    public static final int ITEM_COMPANY = 2;           //组织
    public static final int ITEM_SELF_DEPT = 3;         //自己部门
    public static final int ITEM_COOR = 4;              //合作组织
    public static final int ITEM_GROUPING_GROUP = 5;    //群组分组
    public static final int ITEM_GROUPING_DISCUSS = 6;  //讨论组分组
    public static final int ITEM_GROUPING_FRIEND = 7;   //我的好友分组
    public static final int ITEM_ORG = 8;               //具体组织（org）
    public static final int ITEM_FRIEND_GROUPING = 9;   //具体好友分组
    public static final int ITEM_PROGROUP = 10;         //专业组
    public static final int ITEM_FIXGROUP = 11;         //固定群组(group)
    public static final int ITEM_DISCUSS = 12;          //讨论组(discuss)
    public static final int ITEM_USER = 13;             //具体人员
    public static final int ITEM_LIST_EMPTY = 14;       //列表为空
    public static final int TOTAL_ITEM_COUNT = 15;      //总的item数目
    public static final int ITEM_ORG_ONLY = 20;         //只有机构

    public static final String INTENT_KEY_SELECT_ORG_RESULT = "selectOrgResult";
    public static final String INTENT_KEY_SELECTED_IDS = "selectedUserIDs";
    public static final String INTENT_KEY_SELECT_RESULT = "selectResult";
    public static final String INTENT_KEY_SELECT_MODE = "selectMode";
    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_CONTACT = "contact";
    public static final String INTENT_KEY_SELECT_IDS = "selectedIDs";
    public static final String INTENT_KEY_EXCLUDED_IDS = "excludedIDs";
    public static final String INTENT_KEY_CONTACT_TYPE = "contactType";
    public static final String INTENT_KEY_CONTACT_ID = "contactID";
    public static final String INTENT_KEY_CONTACT_SSID = "contactSSID";
    public static final String INTENT_KEY_FRIEND_INVITATION = "friendInvitation";
    public static final String INTENT_KEY_ISFREIND = "isFriend";
    public static final String INTENT_KEY_ANCHOR_MSG_ID = "anchorMsgID";

    /**
     * createFromParcel hands off to the protected Parcel constructor, and newArray returns an
     * array of the given size whose slots are all null.
     */
    public static final Creator<BAContact> CREATOR = new Creator<BAContact>() {
        @Override
        public BAContact createFromParcel(Parcel in) {
            return new BAContact(in);
        }

        @Override
        public BAContact[] newArray(int size) {
            return new BAContact[size];
        }
    };
    /**
     * Has no setter, so it is fixed once a constructor or the Parcel constructor sets it.
     */
    private int itemType;               //条目类型[一级条目类型，二级条目类型]
    private String itemInfo;            //描述信息
    private String itemNameInfo;
    private String itemSubName;         //具体条目子名称(org,user,department,group)

    /**
     * 构造方法
     *
     * @param itemType 条目类型
     */
    public BAContact(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Maps the user's job to itemSubName and getNameAllSp to itemNameInfo, and leaves itemInfo
     * null; a null user throws NullPointerException on the first getter call.
     */
    public BAContact(BAUser user) {
        this.itemType = ITEM_USER;
        setID(user.getID());
        setSsid(user.getSsid());
        setIndex(user.getIndex());
        setName(user.getName());
        setItemSubName(user.getJob());
        setItemNameInfo(user.getNameAllSp());
        setPic(user.getPic());
    }

    /**
     * Same pattern as the user constructor, but the group's description becomes itemSubName and
     * both itemNameInfo and itemInfo stay null.
     */
    public BAContact(BAGroup group) {
        this.itemType = ITEM_FIXGROUP;
        setID(group.getID());
        setSsid(group.getSsid());
        setIndex(group.getIndex());
        setName(group.getName());
        setItemSubName(group.getDesc());
        setPic(group.getPic());
    }

    public String getItemInfo() {
        return itemInfo;
    }

    public void setItemInfo(String itemInfo) {
        this.itemInfo = itemInfo;
    }

    public String getItemSubName() {
        return itemSubName;
    }

    public void setItemSubName(String itemSubName) {
        this.itemSubName = itemSubName;
    }

    public int getItemType() {
        return itemType;
    }

    public String getItemNameInfo() {
        return itemNameInfo;
    }

    public void setItemNameInfo(String itemNameInfo) {
        this.itemNameInfo = itemNameInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values carry no names, so this order must match the Parcel constructor exactly;
        // the last five values are the inherited entity fields, read directly.
        dest.writeInt(this.itemType);
        dest.writeString(this.itemInfo);
        dest.writeString(this.itemNameInfo);
        dest.writeString(this.itemSubName);
        dest.writeString(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.index);
        dest.writeString(this.ssid);
        dest.writeString(this.pic);
    }

    /**
     * Reads the nine values in writeToParcel's order: itemType, the three item strings, then ID,
     * name, index, ssid and pic; only these values come back after unparceling.
     */
    protected BAContact(Parcel in) {
        this.itemType = in.readInt();
        this.itemInfo = in.readString();
        this.itemNameInfo = in.readString();
        this.itemSubName = in.readString();
        this.ID = in.readString();
        this.name = in.readString();
        this.index = in.readInt();
        this.ssid = in.readString();
        this.pic = in.readString();
    }
}
