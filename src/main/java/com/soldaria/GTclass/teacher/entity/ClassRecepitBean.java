/*
 * Holds a class-receipt response: login and request status plus a list of receipt entries. Each
 * entry carries student, receipt, read and teacher-read fields with plain accessors. getPinyin
 * derives a one-character index key from the student name through CharacterParser, mapping
 * anything outside A to Z to "#".
 */
package com.soldaria.GTclass.teacher.entity;

import com.soldaria.GTclass.teacher.record.CharacterParser;

import java.util.List;

public class ClassRecepitBean {

    private String loginStatu;
    private String requestStatus;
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
     * Keeps the passed list reference itself; no copy is made.
     */
    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestBodyBean {

        /**
         * id and classNoticeId are ints, so an unset value reads 0.
         */
        private int id;
        private int classNoticeId;
        private String studentClass;
        private String studentClassName;
        private String studentId;
        private String studentName;
        /**
         * Like the other String fields here, reads null until set.
         */
        private String receiptContent;
        private String receiptEnclosure;
        private String receiptEnclosureName;
        private String receiptTime;
        private String readTime;
        /**
         * readSign and teacherReadSign are separate strings, each with its own time field, and are
         * set independently.
         */
        private String readSign;
        /**
         * Stored beside receiptEnclosure as a separate value; setting one leaves the other
         * unchanged.
         */
        private String receiptEnclosureOld;
        /**
         * An int that reads 0 when unset.
         */
        private int count;
        private String teacherId;
        private String teacherReadTime;
        private String teacherReadSign;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getClassNoticeId() {
            return classNoticeId;
        }

        public void setClassNoticeId(int classNoticeId) {
            this.classNoticeId = classNoticeId;
        }

        public String getStudentClass() {
            return studentClass;
        }

        public void setStudentClass(String studentClass) {
            this.studentClass = studentClass;
        }

        public String getStudentClassName() {
            return studentClassName;
        }

        public void setStudentClassName(String studentClassName) {
            this.studentClassName = studentClassName;
        }

        public String getStudentId() {
            return studentId;
        }

        public void setStudentId(String studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getReceiptContent() {
            return receiptContent;
        }

        public void setReceiptContent(String receiptContent) {
            this.receiptContent = receiptContent;
        }

        public String getReceiptEnclosure() {
            return receiptEnclosure;
        }

        public void setReceiptEnclosure(String receiptEnclosure) {
            this.receiptEnclosure = receiptEnclosure;
        }

        public String getReceiptEnclosureName() {
            return receiptEnclosureName;
        }

        public void setReceiptEnclosureName(String receiptEnclosureName) {
            this.receiptEnclosureName = receiptEnclosureName;
        }

        public String getReceiptTime() {
            return receiptTime;
        }

        public void setReceiptTime(String receiptTime) {
            this.receiptTime = receiptTime;
        }

        public String getReadTime() {
            return readTime;
        }

        public void setReadTime(String readTime) {
            this.readTime = readTime;
        }

        public String getReadSign() {
            return readSign;
        }

        public void setReadSign(String readSign) {
            this.readSign = readSign;
        }

        public String getReceiptEnclosureOld() {
            return receiptEnclosureOld;
        }

        public void setReceiptEnclosureOld(String receiptEnclosureOld) {
            this.receiptEnclosureOld = receiptEnclosureOld;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getTeacherReadTime() {
            return teacherReadTime;
        }

        public void setTeacherReadTime(String teacherReadTime) {
            this.teacherReadTime = teacherReadTime;
        }

        public String getTeacherReadSign() {
            return teacherReadSign;
        }

        public void setTeacherReadSign(String teacherReadSign) {
            this.teacherReadSign = teacherReadSign;
        }

        /**
         * Takes the first character of CharacterParser's result for studentName, upper-cases it
         * and keeps it only if it is a single letter A to Z; otherwise it returns "#". For
         * example, a result beginning "li" gives "L", and one beginning "3" gives "#". The result
         * must be non-empty, since substring(0, 1) throws on an empty string, and a null result
         * throws on the substring call.
         */
        public String getPinyin(){
            String s = CharacterParser.getInstance().getSelling(this.studentName);
            String pinyin = s.substring(0, 1).toUpperCase();
            // matches requires the whole string to fit the pattern, and the string here is one
            // character, so this accepts exactly one upper-case ASCII letter.
            if (!pinyin.matches("[A-Z]")) {
                pinyin = "#";
            }
            return pinyin;
        }


    }
}
