/*
 * Holds one response with two status strings and a list of RequestBodyBean entries, each a set of
 * code fields with a getter and setter pair. The accessors only store and return fields as given,
 * null included. They make no copy of the list and use no synchronization.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class SubjectBean {

    /**
     * Kept verbatim; comparing these strings against expected values is left to callers, who must
     * handle null.
     */
    private String loginStatu;
    private String requestStatus;
    /**
     * May be null if never set, and the getter returns this same list, so changes made through it
     * are visible here.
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
     * Static nested class in which every field is a String or an Object, so every field starts as
     * null.
     */
    public static class RequestBodyBean {

        private String baseCode;
        private String codeName;
        private String codeFullName;
        /**
         * simplyCode, codeGbm, codeHelp, codeRemark, oldCode and dleTime are typed Object, so a
         * caller must check the runtime type before casting.
         */
        private Object simplyCode;
        private String codeLeaf;
        private String codeLevel;
        private Object codeGbm;
        private Object codeHelp;
        /**
         * codeOrder and codeLevel are Strings, so sorting on them compares text: "10" sorts before
         * "9" unless the caller parses them first.
         */
        private String codeOrder;
        private String codeFlag;
        private Object codeRemark;
        private String codePurview;
        private Object oldCode;
        private Object dleTime;
        /**
         * viewCode is declared last but its accessors come first; declaration order has no effect
         * on behaviour.
         */
        private String viewCode;

        public String getViewCode() {
            return viewCode;
        }

        public void setViewCode(String viewCode) {
            this.viewCode = viewCode;
        }

        public String getBaseCode() {
            return baseCode;
        }

        public void setBaseCode(String baseCode) {
            this.baseCode = baseCode;
        }

        public String getCodeName() {
            return codeName;
        }

        public void setCodeName(String codeName) {
            this.codeName = codeName;
        }

        public String getCodeFullName() {
            return codeFullName;
        }

        public void setCodeFullName(String codeFullName) {
            this.codeFullName = codeFullName;
        }

        public Object getSimplyCode() {
            return simplyCode;
        }

        public void setSimplyCode(Object simplyCode) {
            this.simplyCode = simplyCode;
        }

        public String getCodeLeaf() {
            return codeLeaf;
        }

        public void setCodeLeaf(String codeLeaf) {
            this.codeLeaf = codeLeaf;
        }

        public String getCodeLevel() {
            return codeLevel;
        }

        public void setCodeLevel(String codeLevel) {
            this.codeLevel = codeLevel;
        }

        public Object getCodeGbm() {
            return codeGbm;
        }

        public void setCodeGbm(Object codeGbm) {
            this.codeGbm = codeGbm;
        }

        public Object getCodeHelp() {
            return codeHelp;
        }

        public void setCodeHelp(Object codeHelp) {
            this.codeHelp = codeHelp;
        }

        public String getCodeOrder() {
            return codeOrder;
        }

        public void setCodeOrder(String codeOrder) {
            this.codeOrder = codeOrder;
        }

        public String getCodeFlag() {
            return codeFlag;
        }

        public void setCodeFlag(String codeFlag) {
            this.codeFlag = codeFlag;
        }

        public Object getCodeRemark() {
            return codeRemark;
        }

        public void setCodeRemark(Object codeRemark) {
            this.codeRemark = codeRemark;
        }

        public String getCodePurview() {
            return codePurview;
        }

        public void setCodePurview(String codePurview) {
            this.codePurview = codePurview;
        }

        public Object getOldCode() {
            return oldCode;
        }

        public void setOldCode(Object oldCode) {
            this.oldCode = oldCode;
        }

        public Object getDleTime() {
            return dleTime;
        }

        public void setDleTime(Object dleTime) {
            this.dleTime = dleTime;
        }
    }
}
