package com.soldaria.GTclass.teacher.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper of the class list: requestBody is the list of classes shown in the class tab.
 */
public class ClassListBean {

    private String loginStatu;
    private String requestStatus;
    private List<AdapterBean> requestBody;

    public String getLoginStatu() {
        return loginStatu;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    /**
     * The rows for the list adapter; empty when the reply has none.
     */
    public List<AdapterBean> getAdapterList() {
        if (requestBody == null) {
            requestBody = new ArrayList<AdapterBean>();
        }
        return requestBody;
    }

    public static class AdapterBean {

        /**
         * All text, since id and classType are passed on as String extras. classType is "0",
         * "1" or "2". className may be missing or the text "null".
         */
        private String id;
        private String className;
        private String gradeName;
        private String classType;

        public String getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public String getGradeName() {
            return gradeName;
        }

        public String getClassType() {
            return classType;
        }
    }
}
