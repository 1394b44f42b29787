/*
 * Mutable user record holding a user id, a login email, a unique flag, four QQW fields, tp_user_id
 * and tp_data, a password, a last_login value and two int settings. Every field has an initial
 * value, so a new instance returns empty strings, anonymous and show of 1, and a last_login of 0
 * rather than null. Setters store whatever they are given without checks.
 */
package com.bravalio.platform.android.model;

public class XinydUser {
    private String user_id = "";
    private String login_email = "";
    private String unique_flag = "";
    private String QQWSID = "";
    private String QQWUID = "";
    private String QQWUNAME = "";
    private String QQWTOKEN = "";
    private int anonymous = 1;
    private int show = 1;
    private String password = "";
    private String tp_user_id = "";
    private String tp_data = "";
    /**
     * Boxed Long: after setLast_login(null) the getter returns null, and unboxing that into a long
     * throws NullPointerException.
     */
    private Long last_login = 0l;


    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public String getLogin_email() {
        return login_email;
    }

    public void setLogin_email(String login_email) {
        this.login_email = login_email;
    }

    public String getUnique_flag() {
        return unique_flag;
    }

    public void setUnique_flag(String unique_flag) {
        this.unique_flag = unique_flag;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    /**
     * Stored as given; getPassword at the end of the class returns it unchanged.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getQQWSID() {
        return QQWSID;
    }

    /**
     * The parameter name differs from the field only in the case of its first letter, so the bare
     * assignment writes the field; the three setters below follow the same pattern.
     */
    public void setQQWSID(String qQWSID) {
        QQWSID = qQWSID;
    }

    public String getQQWUID() {
        return QQWUID;
    }

    public void setQQWUID(String qQWUID) {
        QQWUID = qQWUID;
    }

    public String getQQWUNAME() {
        return QQWUNAME;
    }

    public void setQQWUNAME(String qQWUNAME) {
        QQWUNAME = qQWUNAME;
    }

    public String getQQWTOKEN() {
        return QQWTOKEN;
    }

    public void setQQWTOKEN(String qQWTOKEN) {
        QQWTOKEN = qQWTOKEN;
    }

    public String getTp_user_id() {
        return tp_user_id;
    }

    public void setTp_user_id(String tp_user_id) {
        this.tp_user_id = tp_user_id;
    }

    public String getTp_data() {
        return tp_data;
    }

    public void setTp_data(String tp_data) {
        this.tp_data = tp_data;
    }

    public Long getLast_login() {
        return last_login;
    }

    public void setLast_login(Long last_login) {
        this.last_login = last_login;
    }

    public String getPassword() {
        return password;
    }
}
