/*
 * Wraps a response whose body is a single object, not a list, holding one image path; loginStatu
 * and requestStatus sit beside it as Strings.
 */
package com.soldaria.GTclass.teacher.entity;

public class ClassRecepitMsgBean {

    private RequestBodyBean requestBody;
    private String loginStatu;
    private String requestStatus;

    public RequestBodyBean getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBodyBean requestBody) {
        this.requestBody = requestBody;
    }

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

    public static class RequestBodyBean {

        /**
         * Null until set; getImgPath returns the stored text unchanged.
         */
        private String imgPath;

        public String getImgPath() {
            return imgPath;
        }

        public void setImgPath(String imgPath) {
            this.imgPath = imgPath;
        }
    }
}
