/*
 * Models a response envelope that carries two status strings and a list of nested RequestBodyBean
 * records, each holding the fields of one released item. The outer object and every record are
 * plain holders: setters store what they are given and getters hand it straight back, so data goes
 * in through setters and comes out through getters with nothing computed on the way. The list is
 * held by reference, so the list one caller passes in is the same list later callers read and
 * change.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageClassBean  {

    private String loginStatu;
    private String requestStatus;
    /**
     * Null until setRequestBody is called, so an empty list and a missing list are different
     * states and readers must handle both.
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

    /**
     * Stores the caller's list itself, not a copy, so adding or removing entries afterwards
     * changes what getRequestBody returns.
     */
    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Static, so records can be created without an outer instance; its name matches the nested
     * classes of the other message beans, but each is a separate type and they cannot be assigned
     * to one another.
     */
    public static class RequestBodyBean {

        /**
         * The four int fields here (rum, id, classType, classTypeOld) start at 0 and cannot hold
         * null, so a record whose setter was never called looks the same as one set to 0.
         */
        private int rum;
        private int id;
        private String releaseClass;
        private String releaseClassName;
        private String title;
        private String releaseContent;
        private String enclosure;
        private String enclosureName;
        private String receipt;
        private String releaseTime;
        private String userId;
        private String userName;
        private int classType;
        private String receiptSituation;
        /**
         * Typed as Object, as are enclosureOld and imgCount, so any value is accepted and a reader
         * must check its runtime type before casting or get a ClassCastException.
         */
        private Object releaseClassOld;
        private int classTypeOld;
        private Object enclosureOld;
        private String sReceiptTime;
        private String sReadTime;
        private String sReadSign;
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

        public String getReleaseClass() {
            return releaseClass;
        }

        public void setReleaseClass(String releaseClass) {
            this.releaseClass = releaseClass;
        }

        public String getReleaseClassName() {
            return releaseClassName;
        }

        public void setReleaseClassName(String releaseClassName) {
            this.releaseClassName = releaseClassName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReleaseContent() {
            return releaseContent;
        }

        public void setReleaseContent(String releaseContent) {
            this.releaseContent = releaseContent;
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

        public String getReleaseTime() {
            return releaseTime;
        }

        public void setReleaseTime(String releaseTime) {
            this.releaseTime = releaseTime;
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

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }

        public String getReceiptSituation() {
            return receiptSituation;
        }

        public void setReceiptSituation(String receiptSituation) {
            this.receiptSituation = receiptSituation;
        }

        public Object getReleaseClassOld() {
            return releaseClassOld;
        }

        public void setReleaseClassOld(Object releaseClassOld) {
            this.releaseClassOld = releaseClassOld;
        }

        public int getClassTypeOld() {
            return classTypeOld;
        }

        public void setClassTypeOld(int classTypeOld) {
            this.classTypeOld = classTypeOld;
        }

        public Object getEnclosureOld() {
            return enclosureOld;
        }

        public void setEnclosureOld(Object enclosureOld) {
            this.enclosureOld = enclosureOld;
        }

        /**
         * The accessors spell the name with a capital S after get and set, so a lookup driven by
         * accessor names sees SReceiptTime while one driven by the field sees sReceiptTime; the
         * same holds for SReadTime and SReadSign.
         */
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

        public Object getImgCount() {
            return imgCount;
        }

        public void setImgCount(Object imgCount) {
            this.imgCount = imgCount;
        }
    }
}
