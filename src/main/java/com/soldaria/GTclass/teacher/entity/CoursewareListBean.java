package com.soldaria.GTclass.teacher.entity;

import java.util.List;

/**
 * Reply of the cloud file list: requestBody is one object with the download root and the files.
 */
public class CoursewareListBean {

    private String loginStatu;
    private String requestStatus;
    private RequestBodyBean requestBody;

    public String getLoginStatu() {
        return loginStatu;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public RequestBodyBean getRequestBody() {
        return requestBody;
    }

    public static class RequestBodyBean {

        /**
         * Start of every download url; a file's url is downUrl + fileLink.substring(20) + fileName.
         */
        private String downUrl;
        private List<DataBean> data;

        public String getDownUrl() {
            return downUrl;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private int id;
            private String fileName;
            private String fileLink;
            /**
             * Size in bytes, as text.
             */
            private String fileSize;
            private String fileType;
            /**
             * Client side only: the file picked as attachment.
             */
            private boolean check;

            public int getId() {
                return id;
            }

            public String getFileName() {
                return fileName;
            }

            public String getFileLink() {
                return fileLink;
            }

            public String getFileSize() {
                return fileSize;
            }

            public String getFileType() {
                return fileType;
            }

            public boolean getCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
