/*
 * Mutable holder for a user's uid, token, unique flag, login email and an integer error code, read
 * and written only through getters and setters.
 */
package com.bravalio.platform.android.model;

public class UserEntity {

    private String uid;
    private String token;
    private String unique_flag;
    private String login_email;
    private int error_code;

    /**
     * Starts every string as empty and error_code at -1, so a freshly built entity has no null
     * fields.
     */
    public UserEntity() {
        this.uid = "";
        this.token = "";
        this.unique_flag = "";
        this.login_email = "";
        this.error_code = -1;
    }

    public UserEntity(String JsonString) {

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUnique_flag() {
        return unique_flag;
    }

    public void setUnique_flag(String unique_flag) {
        this.unique_flag = unique_flag;
    }

    public String getLogin_email() {
        return login_email;
    }

    public void setLogin_email(String login_email) {
        this.login_email = login_email;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
