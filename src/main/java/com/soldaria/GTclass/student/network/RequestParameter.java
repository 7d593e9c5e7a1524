/*
 * Immutable name and value pair that OkHttpRequest puts in a query string, a JSON body or a form
 * body.
 */
package com.soldaria.GTclass.student.network;

/**
 * One request parameter (name and value).
 */
public class RequestParameter {

    private String name;
    private String value;

    public RequestParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
