/*
 * Holds one user's profile fields on top of those supplied by BAEntity, with plain getters and
 * setters, plus static constants used when fetching user info. COLUMN_MAP is filled once, when the
 * class loads, from the comma list in DEFAULT_FIELDS, so that list alone decides which keys the
 * map knows. Birthday can be set either as a long or as text that gets parsed.
 */
package com.bellelin.basdk.data;

import android.text.TextUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * A user, as the users table and the server's user info hold it.
 */
public class BAUser extends BAEntity {
    private String sex;
    private String job;
    private String department;
    private String note;
    private String email;
    private String login;
    /**
     * status and userStatus are separate ints with separate setters; setting one leaves the other
     * unchanged.
     */
    private int status;
    private String nameSp;
    private String nameAllSp;
    private String mobile;
    private String officePhone;
    /**
     * Held as a number; the String overload of setBirthday converts text into this long.
     */
    private long birthday;
    private String jobNumber;
    private String roomNumber;
    private String shortNumber;
    private String extData;
    private String extData1;
    private String extData2;
    private int userStatus;
    private String lastOffDate;
    private int level;
    private String address;
    private String homePhone;
    private String fax;
    private String postCode;
    private long updateTime;
    private int userType;
    private String nickName;

    public long getBirthday() {
        return birthday;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getJob() {
        return job;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public String getLastOffDate() {
        return lastOffDate;
    }

    public int getLevel() {
        return level;
    }

    public String getLogin() {
        return login;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNameAllSp() {
        return nameAllSp;
    }

    public String getNameSp() {
        return nameSp;
    }

    public String getNote() {
        return note;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getSex() {
        return sex;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public int getStatus() {
        return status;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Stores the long as given; the String overload below parses its text first.
     */
    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setExtData1(String extData1) {
        this.extData1 = extData1;
    }

    public void setExtData2(String extData2) {
        this.extData2 = extData2;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public void setLastOffDate(String lastOffDate) {
        this.lastOffDate = lastOffDate;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNameAllSp(String nameAllSp) {
        this.nameAllSp = nameAllSp;
    }

    public void setNameSp(String nameSp) {
        this.nameSp = nameSp;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** Status sent for the own user when the org sync does not hold it: online. */
    public static final String DEFAULT_STATUS = "10";
    /** Update type that makes the service fetch the user's info again. */
    public static final String UPDATE_TYPE_NEED_UPDATE_USER = "1";
    /** The user-info fields that are fetched: the columns of the users table but _id. */
    public static final String DEFAULT_FIELDS = "SEX,PIC,JOB,DEP,NAME,NOTE,EMAIL,LOGIN,STATUS,NAMESP,MOBILE,OPHONE,"
            + "SAASID,BIRTHDAY,NAMEALLSP,JOBNUMBER,ROOMNUMBER,SHORTNUMBER,EXTDATA,EXTDATA1,EXTDATA2,USERSTATUS,"
            + "LASTOFFDATE,LEVEL";
    /** The server's user-info keys (the column names) mapped to the columns of the users table. */
    public static final Map<String, String> COLUMN_MAP = new HashMap<String, String>();

    static {
        // Splitting on "," yields 24 names. Each concatenated piece of DEFAULT_FIELDS ends in a
        // comma except the last, which keeps two names from fusing, for example "OPHONE," followed
        // by "SAASID". No spaces are trimmed, so a name written with a space keeps that space as
        // part of its key. A name added to DEFAULT_FIELDS gets its map entry here with no other
        // change.
        for (String column : DEFAULT_FIELDS.split(",")) {
            // Each key maps to itself, so looking up "NAMESP" returns "NAMESP", and a key outside
            // the list returns null.
            COLUMN_MAP.put(column, column);
        }
    }

    public void setBirthday(String birthday) {
        // Empty or null text gives 0. Otherwise Long.parseLong must succeed: "12345" gives 12345,
        // while "12-34" or " 5" throws NumberFormatException before the assignment, so birthday
        // keeps its old value.
        this.birthday = TextUtils.isEmpty(birthday) ? 0 : Long.parseLong(birthday);
    }
}
