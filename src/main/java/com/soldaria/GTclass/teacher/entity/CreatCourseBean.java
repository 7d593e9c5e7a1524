/*
 * Response holder whose requestBody is a plain String rather than a nested bean, next to the login
 * and request status strings; all three read null until set.
 */
package com.soldaria.GTclass.teacher.entity;

public class CreatCourseBean {

    private String requestBody;
    private String loginStatu;
    private String requestStatus;

    public String getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(String requestBody) {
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
}
