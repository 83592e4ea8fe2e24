/*
 * An account record that can be saved and restored with Gson.
 */
package com.veltarel.model;

/**
 * A saved account: the login (api/authenticate) response as stored under "users", plus the
 * "url" of its server.
 */
public class User {

    private String name;
    private String user_name;
    private String api_token;
    private String url;

    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getApi_token() {
        return api_token;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url is the only field with a setter: it is not part of the login reply and must be filled in
     * before the account is stored.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
