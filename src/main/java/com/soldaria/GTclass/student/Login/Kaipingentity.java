/*
 * Holds the start-screen advert reply as a list of entries, each pairing an image string with a
 * link string. The class is plain getters and setters, and the list stays null until
 * setRequestBody is called.
 */
package com.soldaria.GTclass.student.Login;

import java.util.List;

/**
 * Start-screen advert reply: {"requestBody":[{"img":..,"link":..}]}.
 */
public class Kaipingentity {

    private List<RequestBodyBean> requestBody;

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestBodyBean {
        private String img;
        private String link;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
