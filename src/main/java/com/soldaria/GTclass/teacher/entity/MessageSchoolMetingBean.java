/*
 * Holds one response: two status strings and a list of RequestBodyBean records, each a flat set of
 * values reached through a getter and setter pair. Neither class checks, converts or copies
 * anything. Every setter stores its argument as given, null included, and every getter returns the
 * stored reference. There is no synchronization, so an instance filled on one thread needs some
 * other means of hand-over before another thread reads it. Nothing must be called in any order;
 * unset fields read as null, or as 0 for the two int fields.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageSchoolMetingBean  {

    /**
     * Status strings are kept verbatim and no value is checked here, so comparing them is left to
     * the caller, who must also allow for null when a field was never set.
     */
    private String loginStatu;
    private String requestStatus;
    /**
     * May be null if setRequestBody was never called, so iterating it without a check throws a
     * NullPointerException.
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
     * Returns the stored list itself, not a copy, so adding or removing through it changes what
     * every later caller sees.
     */
    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Static nested class, so records can be created without an enclosing MessageSchoolMetingBean
     * instance; its fields are reachable only through the accessors below.
     */
    public static class RequestBodyBean {

        /**
         * Both int fields default to 0 when never set, so a stored 0 cannot be told apart from an
         * absent value.
         */
        private int rum;
        private int id;
        private String compere;
        private String compereName;
        private String title;
        private String content;
        private String beginTime;
        private String duration;
        /**
         * Fields typed Object accept any value, so a caller must test the runtime type before
         * casting or a ClassCastException follows.
         */
        private Object titlePic;
        private Object titlePicFormerly;
        private Object enclosure;
        private Object enclosureName;
        /**
         * The accessors raise the first letter of the field name, so dDate gets getDDate and
         * setDDate, and sReadTime and sReadSign follow the same pattern.
         */
        private String dDate;
        private String userId;
        private String userName;
        private Object httpTitlePic;
        private Object httpEnclosure;
        private String attendantUserIdClass;
        private String attendantUserName;
        /**
         * sReadTime is an Object while sReadSign beside it is a String, so the two cannot be
         * handled the same way without a type check.
         */
        private Object sReadTime;
        private String sReadSign;
        private String classState;
        private Object classCode;
        private Object receiptSituation;
        /**
         * The underscore is kept in the accessor names, getCouncil_receipt and setCouncil_receipt.
         */
        private String council_receipt;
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

        public Object getEnclosure() {
            return enclosure;
        }

        public void setEnclosure(Object enclosure) {
            this.enclosure = enclosure;
        }

        public Object getEnclosureName() {
            return enclosureName;
        }

        public void setEnclosureName(Object enclosureName) {
            this.enclosureName = enclosureName;
        }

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

        public Object getHttpTitlePic() {
            return httpTitlePic;
        }

        public void setHttpTitlePic(Object httpTitlePic) {
            this.httpTitlePic = httpTitlePic;
        }

        public Object getHttpEnclosure() {
            return httpEnclosure;
        }

        public void setHttpEnclosure(Object httpEnclosure) {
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

        public Object getSReadTime() {
            return sReadTime;
        }

        public void setSReadTime(Object sReadTime) {
            this.sReadTime = sReadTime;
        }

        public String getSReadSign() {
            return sReadSign;
        }

        public void setSReadSign(String sReadSign) {
            this.sReadSign = sReadSign;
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

        public void setClassCode(Object classCode) {
            this.classCode = classCode;
        }

        public Object getReceiptSituation() {
            return receiptSituation;
        }

        public void setReceiptSituation(Object receiptSituation) {
            this.receiptSituation = receiptSituation;
        }

        public String getCouncil_receipt() {
            return council_receipt;
        }

        public void setCouncil_receipt(String council_receipt) {
            this.council_receipt = council_receipt;
        }

        public Object getImgCount() {
            return imgCount;
        }

        public void setImgCount(Object imgCount) {
            this.imgCount = imgCount;
        }
    }
}
