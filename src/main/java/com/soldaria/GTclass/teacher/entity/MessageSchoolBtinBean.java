/*
 * Models a response envelope holding two status strings and a list of nested RequestBodyBean
 * records, each with twenty-one notice and receipt values. Every accessor just stores or returns
 * its field, so the object neither checks nor derives anything, and unset fields read 0 for ints
 * and null otherwise. Its records share every field name with MessageOffceBean's records, but here
 * notice_file and notice_fileName are String and read_time is Object, the reverse of that class.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageSchoolBtinBean  {

    private String loginStatu;
    private String requestStatus;
    /**
     * Starts null; setRequestBody keeps the caller's list itself, so a later change made through
     * either reference is seen through the other.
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
     * Static nested record type with the same simple name as the nested records of the other
     * message beans, yet a separate class, so values cannot be assigned from one to another.
     */
    public static class RequestBodyBean {

        /**
         * notice_id, notice_receipt, id, school_noticeid and count are ints, so each reads 0 until
         * set and cannot represent a missing value.
         */
        private int notice_id;
        private String notice_title;
        private String notice_content;
        private String notice_editor;
        /**
         * String here, so getNotice_file returns text directly, without the cast needed for the
         * Object-typed version in MessageOffceBean.
         */
        private String notice_file;
        private String notice_type;
        private int notice_receipt;
        private String notice_date;
        private String notice_editorId;
        private int id;
        private int school_noticeid;
        /**
         * Typed as Object, like the receipt_ fields, read_time and receipt_fileName, so any value
         * goes in and readers must test its type before use.
         */
        private Object student_name;
        private String student_id;
        private Object receipt_content;
        private Object receipt_file;
        private Object receipt_date;
        /**
         * Object here but String in MessageOffceBean, so code moving a value across must convert
         * it rather than assign it.
         */
        private Object read_time;
        private String sReadSign;
        private String notice_fileName;
        private Object receipt_fileName;
        private int count;

        public int getNotice_id() {
            return notice_id;
        }

        public void setNotice_id(int notice_id) {
            this.notice_id = notice_id;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public void setNotice_title(String notice_title) {
            this.notice_title = notice_title;
        }

        public String getNotice_content() {
            return notice_content;
        }

        public void setNotice_content(String notice_content) {
            this.notice_content = notice_content;
        }

        public String getNotice_editor() {
            return notice_editor;
        }

        public void setNotice_editor(String notice_editor) {
            this.notice_editor = notice_editor;
        }

        public String getNotice_file() {
            return notice_file;
        }

        public void setNotice_file(String notice_file) {
            this.notice_file = notice_file;
        }

        public String getNotice_type() {
            return notice_type;
        }

        public void setNotice_type(String notice_type) {
            this.notice_type = notice_type;
        }

        public int getNotice_receipt() {
            return notice_receipt;
        }

        public void setNotice_receipt(int notice_receipt) {
            this.notice_receipt = notice_receipt;
        }

        public String getNotice_date() {
            return notice_date;
        }

        public void setNotice_date(String notice_date) {
            this.notice_date = notice_date;
        }

        public String getNotice_editorId() {
            return notice_editorId;
        }

        public void setNotice_editorId(String notice_editorId) {
            this.notice_editorId = notice_editorId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSchool_noticeid() {
            return school_noticeid;
        }

        public void setSchool_noticeid(int school_noticeid) {
            this.school_noticeid = school_noticeid;
        }

        public Object getStudent_name() {
            return student_name;
        }

        public void setStudent_name(Object student_name) {
            this.student_name = student_name;
        }

        public String getStudent_id() {
            return student_id;
        }

        public void setStudent_id(String student_id) {
            this.student_id = student_id;
        }

        public Object getReceipt_content() {
            return receipt_content;
        }

        public void setReceipt_content(Object receipt_content) {
            this.receipt_content = receipt_content;
        }

        public Object getReceipt_file() {
            return receipt_file;
        }

        public void setReceipt_file(Object receipt_file) {
            this.receipt_file = receipt_file;
        }

        public Object getReceipt_date() {
            return receipt_date;
        }

        public void setReceipt_date(Object receipt_date) {
            this.receipt_date = receipt_date;
        }

        public Object getRead_time() {
            return read_time;
        }

        public void setRead_time(Object read_time) {
            this.read_time = read_time;
        }

        /**
         * The accessors spell it SReadSign, so property lookup through getters and lookup through
         * the field sReadSign disagree on the case of the leading letter.
         */
        public String getSReadSign() {
            return sReadSign;
        }

        public void setSReadSign(String sReadSign) {
            this.sReadSign = sReadSign;
        }

        public String getNotice_fileName() {
            return notice_fileName;
        }

        /**
         * Accepts any String, including null, and stores it unchanged; no relation to notice_file
         * is enforced.
         */
        public void setNotice_fileName(String notice_fileName) {
            this.notice_fileName = notice_fileName;
        }

        public Object getReceipt_fileName() {
            return receipt_fileName;
        }

        public void setReceipt_fileName(Object receipt_fileName) {
            this.receipt_fileName = receipt_fileName;
        }

        /**
         * Holds only what setCount was given; nothing recomputes it from requestBody or any other
         * field.
         */
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
