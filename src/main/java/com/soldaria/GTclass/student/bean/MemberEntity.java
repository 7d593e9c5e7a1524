/*
 * Holds one class member. The constructor fixes the identity fields (name, id, accountId,
 * isMember, userType, userSex), while the hand-raised flag and like_size change afterwards through
 * setters.
 */
package com.soldaria.GTclass.student.bean;

/**
 * A member of a live class. userType: "0" teacher, "1" student, "5" assistant; isMember "1" = VIP.
 */
public class MemberEntity {

    private String name;
    private String id;
    private String accountId;
    private String isMember;
    private String userType;
    private String userSex;
    /**
     * false from construction until setJushou; the constructor does not set it.
     */
    private boolean jushou;
    /**
     * like_size is a String and stays null until setLike_size is called.
     */
    private String like_size;

    public MemberEntity(String name, String id, String accountId, String isMember, String userType, String userSex) {
        this.name = name;
        this.id = id;
        this.accountId = accountId;
        this.isMember = isMember;
        this.userType = userType;
        this.userSex = userSex;
    }

    public String getName() {
        return name;
    }

    /**
     * name is the only constructor field with a setter; the other five are fixed for the object's
     * life.
     */
    public void setName(String name) {
        this.name = name;
    }

    /** The user id. */
    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getIsMember() {
        return isMember;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserSex() {
        return userSex;
    }

    /** Hand raised. */
    public boolean isJushou() {
        return jushou;
    }

    public void setJushou(boolean jushou) {
        this.jushou = jushou;
    }

    public String getLike_size() {
        return like_size;
    }

    public void setLike_size(String like_size) {
        this.like_size = like_size;
    }
}
