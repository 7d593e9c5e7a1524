/*
 * Plain holder for one chat message of the live class: sender name, text, time, sex and type codes
 * as Strings, plus a MsgState and a flag for lines this device sent.
 */
package com.soldaria.GTclass.student.chat;

/**
 * One chat line of the live class. userType "5" = assistant; userSex "0" = female.
 */
public class PersonChat {

    /**
     * Mixes sender kinds (Teacher, Huiyuan, Putong) with send outcomes (SendSuccess, SendFail); a
     * message holds only one of them in its single state field.
     */
    public enum MsgState {
        Teacher, Huiyuan, Putong, SendSuccess, SendFail
    }

    private MsgState state;
    private String name;
    private String chatMessage;
    private String userSex;
    private String userType;
    /**
     * Kept as a String; no format is set here.
     */
    private String chatTime;
    private boolean meSend;

    public MsgState getState() {
        return state;
    }

    public void setState(MsgState state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public boolean isMeSend() {
        return meSend;
    }

    public void setMeSend(boolean meSend) {
        this.meSend = meSend;
    }
}
