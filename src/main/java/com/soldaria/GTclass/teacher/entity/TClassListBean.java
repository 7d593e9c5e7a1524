package com.soldaria.GTclass.teacher.entity;

import java.util.List;

/**
 * Response wrapper holding the teacher's classes, one of which is picked to start a class.
 */
public class TClassListBean {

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
         * All text, since they are passed on as String extras. classType is "0", "1" or "2".
         */
        private String id;
        private String classCode;
        private String className;
        private String classType;
        private String gradeName;
        private String headmaster;
        private String personnelNum;
        /**
         * Client side only: the row picked in the list.
         */
        private boolean check;

        public String getId() {
            return id;
        }

        public String getClassCode() {
            return classCode;
        }

        public String getClassName() {
            return className;
        }

        public String getClassType() {
            return classType;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getHeadmaster() {
            return headmaster;
        }

        public String getPersonnelNum() {
            return personnelNum;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
