/*
 * Holds one response with two status strings and a list of RequestBodyBean records. Every accessor
 * only stores or returns a field, with no checks, no copies and no synchronization. Unset fields
 * read as null, or as 0 for rNum.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageSysBean {

    /**
     * Both status strings are stored verbatim, so a caller comparing them must allow for null.
     */
    private String loginStatu;
    private String requestStatus;
    /**
     * Stored and returned as the same list reference, so edits made through getRequestBody change
     * this object, and the list is null until set.
     */
    private List<RequestBodyBean> requestBody;

    public String getLoginStatu() {
        return loginStatu;
    }

    public void setLoginStatu(String loginStatu) {
        this.loginStatu = loginStatu;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Static nested class, usable without an enclosing MessageSysBean instance.
     */
    public static class RequestBodyBean {

        /**
         * An int, so it reads 0 when never set; its accessors are getRNum and setRNum, with the
         * first letter raised after the prefix.
         */
        private int rNum;
        /**
         * id is a String here, so a caller that needs a number must parse it, and Integer.parseInt
         * throws NumberFormatException on non-numeric text.
         */
        private String id;
        private String wbId;
        private String receUserId;
        private String readSign;
        /**
         * readTime, classCode, classState and userName are typed Object, so each needs a runtime
         * type check before a cast.
         */
        private Object readTime;
        private String messageType;
        private String messageContent;
        private Object classCode;
        private Object classState;
        private String beginTime;
        private Object userName;
        /**
         * The accessors for this field are getDDate and setDDate.
         */
        private String dDate;
        private String lessonType;

        public int getRNum() {
            return rNum;
        }

        public void setRNum(int rNum) {
            this.rNum = rNum;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getWbId() {
            return wbId;
        }

        public void setWbId(String wbId) {
            this.wbId = wbId;
        }

        public String getReceUserId() {
            return receUserId;
        }

        public void setReceUserId(String receUserId) {
            this.receUserId = receUserId;
        }

        public String getReadSign() {
            return readSign;
        }

        public void setReadSign(String readSign) {
            this.readSign = readSign;
        }

        public Object getReadTime() {
            return readTime;
        }

        public void setReadTime(Object readTime) {
            this.readTime = readTime;
        }

        public String getMessageType() {
            return messageType;
        }

        public void setMessageType(String messageType) {
            this.messageType = messageType;
        }

        public String getMessageContent() {
            return messageContent;
        }

        public void setMessageContent(String messageContent) {
            this.messageContent = messageContent;
        }

        public Object getClassCode() {
            return classCode;
        }

        public void setClassCode(Object classCode) {
            this.classCode = classCode;
        }

        public Object getClassState() {
            return classState;
        }

        public void setClassState(Object classState) {
            this.classState = classState;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public Object getUserName() {
            return userName;
        }

        public void setUserName(Object userName) {
            this.userName = userName;
        }

        public String getDDate() {
            return dDate;
        }

        public void setDDate(String dDate) {
            this.dDate = dDate;
        }

        public String getLessonType() {
            return lessonType;
        }

        public void setLessonType(String lessonType) {
            this.lessonType = lessonType;
        }
    }
}
