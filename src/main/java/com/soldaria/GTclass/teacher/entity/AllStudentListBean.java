package com.soldaria.GTclass.teacher.entity;

import com.soldaria.GTclass.teacher.record.CharacterParser;

import java.util.List;

/**
 * Response wrapper holding a list of students.
 */
public class AllStudentListBean {

    private String loginStatu;
    private String requestStatus;
    private List<RequestBodyBean> requestBody;

    public String getLoginStatu() {
        return loginStatu;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public static class RequestBodyBean {

        /**
         * An int, so two students compare with ==.
         */
        private int userId;
        private String userName;
        private String userCode;
        private String sexName;
        /**
         * Client side only: picked in a student picker, and whether it may be picked at all
         * (false for students already in the class).
         */
        private boolean check;
        private boolean canCheck = true;

        public int getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getSexName() {
            return sexName;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public boolean isCanCheck() {
            return canCheck;
        }

        public void setCanCheck(boolean canCheck) {
            this.canCheck = canCheck;
        }

        /**
         * Section letter of userName: one upper-case letter A to Z from the first character of its
         * spelling, or "#" otherwise.
         */
        public String getPinyin() {
            String s = CharacterParser.getInstance().getSelling(this.userName);
            String pinyin = s.substring(0, 1).toUpperCase();
            if (!pinyin.matches("[A-Z]")) {
                pinyin = "#";
            }
            return pinyin;
        }
    }
}
