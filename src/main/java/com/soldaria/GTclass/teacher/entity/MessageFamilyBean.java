/*
 * Models a response envelope with two status strings and a list of nested RequestBodyBean records,
 * each carrying the twenty-eight values of one published item. Both levels are plain holders:
 * setters store their argument unchanged and getters return it, with no validation, defaults or
 * derived values, so anything placed in a record comes back out exactly as stored. The envelope
 * keeps the caller's list by reference rather than copying it.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageFamilyBean {

    private String loginStatu;
    private String requestStatus;
    /**
     * Null until set, so callers that iterate it must treat a null list separately from an empty
     * one.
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

    /**
     * Returns the stored list itself, so changes made through the returned reference show up for
     * every later caller.
     */
    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Static nested type, so records are built without an enclosing MessageFamilyBean; although it
     * is named like the nested classes of the other message beans, it is its own type with its own
     * set of fields.
     */
    public static class RequestBodyBean {

        /**
         * Only rum and id are ints here; they read 0 when never set, while every other field reads
         * null.
         */
        private int rum;
        private int id;
        private String compere;
        private String compereName;
        private String title;
        private String content;
        private String beginTime;
        /**
         * Held as text, not a number, so no unit or format is imposed, and any arithmetic on it
         * needs a parse first.
         */
        private String duration;
        /**
         * Typed as Object, like titlePicFormerly, classCode and imgCount, so any value is stored
         * and readers must test its type before casting.
         */
        private Object titlePic;
        private Object titlePicFormerly;
        private String enclosure;
        private String enclosureName;
        private String receipt;
        private String dDate;
        private String userId;
        private String userName;
        private String publishType;
        private String receiptSituation;
        private String sReceiptTime;
        private String sReadTime;
        private String sReadSign;
        private String httpTitlePic;
        private String httpEnclosure;
        private String attendantUserIdClass;
        private String attendantUserName;
        private String classState;
        /**
         * Object here, whereas MemberBean keeps classCode as a String, so a value moved between
         * the two needs an explicit conversion or type check.
         */
        private Object classCode;
        private Object imgCount;

        public int getRum() {
            return rum;
        }

        public void setRum(int rum) {
            this.rum = rum;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCompere() {
            return compere;
        }

        public void setCompere(String compere) {
            this.compere = compere;
        }

        public String getCompereName() {
            return compereName;
        }

        public void setCompereName(String compereName) {
            this.compereName = compereName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public Object getTitlePic() {
            return titlePic;
        }

        public void setTitlePic(Object titlePic) {
            this.titlePic = titlePic;
        }

        public Object getTitlePicFormerly() {
            return titlePicFormerly;
        }

        public void setTitlePicFormerly(Object titlePicFormerly) {
            this.titlePicFormerly = titlePicFormerly;
        }

        public String getEnclosure() {
            return enclosure;
        }

        public void setEnclosure(String enclosure) {
            this.enclosure = enclosure;
        }

        public String getEnclosureName() {
            return enclosureName;
        }

        public void setEnclosureName(String enclosureName) {
            this.enclosureName = enclosureName;
        }

        public String getReceipt() {
            return receipt;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        /**
         * The field dDate is exposed as DDate by its accessors, so name-based mapping through
         * getters and through fields sees different spellings; the s-prefixed fields below behave
         * the same way.
         */
        public String getDDate() {
            return dDate;
        }

        public void setDDate(String dDate) {
            this.dDate = dDate;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPublishType() {
            return publishType;
        }

        public void setPublishType(String publishType) {
            this.publishType = publishType;
        }

        public String getReceiptSituation() {
            return receiptSituation;
        }

        public void setReceiptSituation(String receiptSituation) {
            this.receiptSituation = receiptSituation;
        }

        public String getSReceiptTime() {
            return sReceiptTime;
        }

        public void setSReceiptTime(String sReceiptTime) {
            this.sReceiptTime = sReceiptTime;
        }

        public String getSReadTime() {
            return sReadTime;
        }

        public void setSReadTime(String sReadTime) {
            this.sReadTime = sReadTime;
        }

        public String getSReadSign() {
            return sReadSign;
        }

        public void setSReadSign(String sReadSign) {
            this.sReadSign = sReadSign;
        }

        public String getHttpTitlePic() {
            return httpTitlePic;
        }

        public void setHttpTitlePic(String httpTitlePic) {
            this.httpTitlePic = httpTitlePic;
        }

        public String getHttpEnclosure() {
            return httpEnclosure;
        }

        public void setHttpEnclosure(String httpEnclosure) {
            this.httpEnclosure = httpEnclosure;
        }

        public String getAttendantUserIdClass() {
            return attendantUserIdClass;
        }

        public void setAttendantUserIdClass(String attendantUserIdClass) {
            this.attendantUserIdClass = attendantUserIdClass;
        }

        public String getAttendantUserName() {
            return attendantUserName;
        }

        public void setAttendantUserName(String attendantUserName) {
            this.attendantUserName = attendantUserName;
        }

        public String getClassState() {
            return classState;
        }

        public void setClassState(String classState) {
            this.classState = classState;
        }

        public Object getClassCode() {
            return classCode;
        }

        /**
         * Takes Object, so a string, number or any other value set here comes back from
         * getClassCode unchanged and uncast.
         */
        public void setClassCode(Object classCode) {
            this.classCode = classCode;
        }

        public Object getImgCount() {
            return imgCount;
        }

        public void setImgCount(Object imgCount) {
            this.imgCount = imgCount;
        }
    }
}
