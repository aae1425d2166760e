/*
 * Holds one app entry, with id, name, icon, package, version, type, description, download URL,
 * category, status, extra text, sort order and a further group of code, count, showInChatList,
 * target and targetType, and passes it between components as a Parcelable. The comments on the
 * Parcel constructor and writeToParcel spell out both directions of the parcel. A new field needs
 * a matching write and read at the same position in each. CREATOR rebuilds instances through the
 * protected constructor.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BAApp implements Parcelable {
   /**
    * Reads four strings, two ints, three strings, an int, a string, an int, a string, two ints,
    * a string and an int, in exactly the order writeToParcel writes them. Changing one method
    * without the other shifts all later
    * values.
    */
   protected BAApp(Parcel in) {
        this.appId = in.readString();
        this.appName = in.readString();
        this.iconUrl = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.appType = in.readInt();
        this.appDesc = in.readString();
        this.downloadUrl = in.readString();
        this.appCategory = in.readString();
        this.appStatus = in.readInt();
        this.appExtra = in.readString();
        this.appOrder = in.readInt();
        this.code = in.readString();
        this.count = in.readInt();
        this.showInChatList = in.readInt();
        this.target = in.readString();
        this.targetType = in.readInt();
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    @Override
    public int describeContents() {
        // Returns 0: no field is a file descriptor, so there is nothing for Parcel to flag.
        return 0;
    }

    /**
     * Write order: appId, appName, iconUrl, packageName, versionCode, appType, appDesc,
     * downloadUrl, appCategory, appStatus, appExtra, appOrder, code, count, showInChatList,
     * target, targetType. It must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written and read back as null, so an entry built with only some setters
        // called still round-trips.
        dest.writeString(this.appId);
        dest.writeString(this.appName);
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeInt(this.appType);
        dest.writeString(this.appDesc);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.appCategory);
        dest.writeInt(this.appStatus);
        dest.writeString(this.appExtra);
        dest.writeInt(this.appOrder);
        dest.writeString(this.code);
        dest.writeInt(this.count);
        dest.writeInt(this.showInChatList);
        dest.writeString(this.target);
        dest.writeInt(this.targetType);
    }

    /**
     * Leaves strings null and ints 0 until the setters fill them.
     */
    public BAApp() {
    }

    /**
     * The numeric fields (versionCode, appType, appStatus, appOrder) are plain ints, and their
     * setters store any value without checking it.
     */
    private String appId;//ID
    private String appName;//名称
    private String iconUrl;//图标URL
    private String packageName;
    private int versionCode;//版本号
    private int appType;//应用类型
    private String appDesc;//应用描述
    private String downloadUrl;//下载地址
    private String appCategory;//应用类别
    private int appStatus;//应用状态
    private String appExtra;//扩展字段
    /**
     * appOrder is parcelled right after appExtra and before the trailing code, count,
     * showInChatList, target and targetType group.
     */
    private int appOrder;//排序


    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public void setAppCategory(String appCategory) {
        this.appCategory = appCategory;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public String getAppExtra() {
        return appExtra;
    }

    public void setAppExtra(String appExtra) {
        this.appExtra = appExtra;
    }

    public int getAppOrder() {
        return appOrder;
    }

    public void setAppOrder(int appOrder) {
        this.appOrder = appOrder;
    }

    /**
     * Android looks this field up by the name CREATOR when reading a BAApp from a parcel, so it
     * must stay public, static and so named.
     */
    public static final Creator<BAApp> CREATOR = new Creator<BAApp>() {
        @Override
        public BAApp createFromParcel(Parcel in) {
            return new BAApp(in);
        }

        @Override
        public BAApp[] newArray(int size) {
            // Only allocates the array; its entries stay null until filled.
            return new BAApp[size];
        }
    };

    // Members the SDK's callers use beside the ones above.
    private String code;
    /**
     * These five values come last in the parcel order, so fields appended after them in both
     * methods leave every earlier position unchanged.
     */
    private int count;
    /**
     * An int, not a boolean; the setter stores and the parcel carries whatever number is given.
     */
    private int showInChatList;
    private String target;
    private int targetType;

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public int getTargetType() {
        return targetType;
    }

    public int getShowInChatList() {
        return showInChatList;
    }

    public String getTarget() {
        return target;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setShowInChatList(int showInChatList) {
        this.showInChatList = showInChatList;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }
}
