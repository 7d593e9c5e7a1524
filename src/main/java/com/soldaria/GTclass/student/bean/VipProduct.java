/*
 * Holds the member products reply once parsed from JSON: a list of products, each with an id, a
 * product time, a real price and a price. Every value is kept as a String, so any number
 * conversion or comparison is left to the code that reads it.
 */
package com.soldaria.GTclass.student.bean;

import java.util.List;

/**
 * Member products reply: {"requestBody":[{"id":..,"productTime":..,"realPrice":..,"price":..}]}.
 */
public class VipProduct {

    /**
     * Null until setRequestBody is called; no empty list is supplied by default.
     */
    private List<RequestBodyBean> requestBody;

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(List<RequestBodyBean> requestBody) {
        this.requestBody = requestBody;
    }

    public static class RequestBodyBean {
        private String id;
        private String productTime;
        private String realPrice;
        private String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getProductTime() {
            return productTime;
        }

        public void setProductTime(String productTime) {
            this.productTime = productTime;
        }

        public String getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(String realPrice) {
            this.realPrice = realPrice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
