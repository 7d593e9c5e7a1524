/*
 * Stores eleven values for one member record: ten strings and a single int, each read and written
 * only through its own getter and setter, with no checks or conversion between them. A new
 * instance has every string null and the int at 0. Because equals and hashCode come from Object,
 * two records holding identical values still compare unequal.
 */
package com.soldaria.GTclass.teacher.entity;

public class MemberBean  {

    private String ipType;
    private String loginDevice;
    private String userId;
    private String outNetIp;
    private String userSex;
    private String classCode;
    /**
     * Unlike the string fields, this one cannot be null, so an instance whose setter was never
     * called reads 0 and callers cannot tell unset from 0.
     */
    private int userOnlineIndex;
    private String userName;
    /**
     * Kept as text rather than a boolean, so any string, including null, is stored exactly as
     * given.
     */
    private String isMember;
    private String className;
    private String userType;



    public String getIpType() {
        return ipType;
    }

    public void setIpType(String ipType) {
        this.ipType = ipType;
    }

    public String getLoginDevice() {
        return loginDevice;
    }

    public void setLoginDevice(String loginDevice) {
        this.loginDevice = loginDevice;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOutNetIp() {
        return outNetIp;
    }

    public void setOutNetIp(String outNetIp) {
        this.outNetIp = outNetIp;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public int getUserOnlineIndex() {
        return userOnlineIndex;
    }

    public void setUserOnlineIndex(int userOnlineIndex) {
        this.userOnlineIndex = userOnlineIndex;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
