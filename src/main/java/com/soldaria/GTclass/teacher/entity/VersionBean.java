package com.soldaria.GTclass.teacher.entity;

import java.util.List;

/**
 * Reply of the version check: requestBody[0] holds the newest version.
 */
public class VersionBean {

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
         * Text holding an int; a JSON number is read into it as text too.
         */
        private String versionCode;
        private String versionUpdateMsg;
        private String versionUrl;

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionUpdateMsg() {
            return versionUpdateMsg;
        }

        public String getVersionUrl() {
            return versionUrl;
        }
    }
}
