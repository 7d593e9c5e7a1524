/*
 * Models a response envelope holding two status strings and a list of nested RequestBodyBean
 * records, each carrying the twenty-one notice and receipt values of one entry. Setters store
 * their arguments as given and getters return them, so nothing is validated, converted or
 * defaulted beyond Java's own 0 for ints and null for references. The nested record matches
 * MessageSchoolBtinBean's record field for field by name but differs in three field types, so the
 * two record classes are not interchangeable.
 */
package com.soldaria.GTclass.teacher.entity;

import java.util.List;

public class MessageOffceBean  {

    private String loginStatu;
    private String requestStatus;
    /**
     * Null until setRequestBody runs, and the list passed in is kept by reference, not copied.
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
     * Static nested, so records exist without an outer instance; it is a distinct type from the
     * nested class of the same name in MessageSchoolBtinBean.
     */
    public static class RequestBodyBean {
        /**
         * The five int fields here (notice_id, notice_receipt, id, school_noticeid, count) read 0
         * when unset and cannot carry null.
         */
        private int notice_id;
        private String notice_title;
        private String notice_content;
        private String notice_editor;
        /**
         * Object here but String in MessageSchoolBtinBean, so code copying between the two record
         * types must check the runtime type first.
         */
        private Object notice_file;
        private String notice_type;
        private int notice_receipt;
        private String notice_date;
        private String notice_editorId;
        private int id;
        private int school_noticeid;
        private Object student_name;
        private String student_id;
        /**
         * receipt_content, receipt_file and receipt_date are all Object and start null; nothing
         * here ties them to one another or requires them to be set together.
         */
        private Object receipt_content;
        private Object receipt_file;
        private Object receipt_date;
        /**
         * String here, whereas MessageSchoolBtinBean holds read_time as Object, so only in this
         * class does its getter return a String.
         */
        private String read_time;
        private String sReadSign;
        /**
         * Object, like notice_file, so any value is accepted and readers who cast it risk a
         * ClassCastException.
         */
        private Object notice_fileName;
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

        public Object getNotice_file() {
            return notice_file;
        }

        public void setNotice_file(Object notice_file) {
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

        public String getRead_time() {
            return read_time;
        }

        public void setRead_time(String read_time) {
            this.read_time = read_time;
        }

        /**
         * The field sReadSign is exposed as SReadSign by its accessors, so getter-based and
         * field-based name mapping disagree on capitalization.
         */
        public String getSReadSign() {
            return sReadSign;
        }

        public void setSReadSign(String sReadSign) {
            this.sReadSign = sReadSign;
        }

        public Object getNotice_fileName() {
            return notice_fileName;
        }

        public void setNotice_fileName(Object notice_fileName) {
            this.notice_fileName = notice_fileName;
        }

        public Object getReceipt_fileName() {
            return receipt_fileName;
        }

        public void setReceipt_fileName(Object receipt_fileName) {
            this.receipt_fileName = receipt_fileName;
        }

        /**
         * A plain int that is not derived from the list size or any other field; it holds whatever
         * value was last set, or 0 otherwise.
         */
        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
