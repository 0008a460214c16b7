/*
 * Plain holder for an API URL and a cookie domain, exposed through snake_case getter and setter
 * pairs whose names differ from the camelCase fields.
 */
package com.ixvivel.babynurse.model;

public class AppConfig {

    private String apiUrl;
    private String domainCookie;

    public String getApi_url() {
        return apiUrl;
    }

    public String getDomain_cookie() {
        return domainCookie;
    }

    public void setApi_url(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setDomain_cookie(String domainCookie) {
        this.domainCookie = domainCookie;
    }

}
