package com.bravalio.platform.android.model;

import com.bravalio.platform.android.util.XinydUtil;

import org.json.JSONObject;

/**
 * Parses a JSON response whose data field is itself a JSON string holding user details. The JSON
 * constructor calls Parse, which fills retcode and retmsg and then, only on retcode 0, unpacks the
 * nested object into the user fields. Parse failures are logged, not thrown, so callers must check
 * getRetcode and the fields rather than rely on an exception.
 */
public class XinydEntity {
    private static final String TAG = "com.bravalio.xydsdk_android.XinydEntity";

    private int retcode = -1;                      // 返回码
    private String retmsg = "";                // 返回消息
    private String data = "";                           // 数据
    private String userid = "";
    private String ipv4 = "";
    private String indulge = "";
    private String uname = "";
    private boolean isNewUser = false;
    private String xydsso = "";
    /**
     * xydperson, session_id and tp_code start non-null only through the no-argument constructor;
     * the JSON constructor leaves them null, and Parse never reads them from the response.
     */
    private String xydperson;
    private String session_id;
    private String tp_code;

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTp_code() {
        return tp_code;
    }

    public void setTp_code(String tp_code) {
        this.tp_code = tp_code;
    }

    public XinydEntity() {
        this.xydperson = "";
        this.session_id = "";
        this.tp_code = "";
    }

    public XinydEntity(String jsonString) {
        Parse(jsonString);
    }

    /**
     * Steps run in order and stop at the first failure, leaving earlier assignments in place. For
     * example, if the inner object lacks ipv4, userid is already set while ipv4, indulge, uname
     * and xydsso stay empty. A nonzero retcode leaves data and all user fields at their defaults.
     */
    private void Parse(String jsonString) {
        try {
            JSONObject jsonObject = XinydUtil.parseJson(jsonString);
            int retcode = jsonObject.getInt("retcode");
            String retmsg = jsonObject.getString("retmsg");
            setRetcode(retcode);
            setRetmsg(retmsg);
            if (retcode == 0) {
                this.data = jsonObject.getString("data");
                // The data value is a JSON string, parsed a second time to reach uid, ipv4,
                // indulge, uname and XYD_SSO, each of which must be present.
                jsonObject = XinydUtil.parseJson(this.data);
                this.userid = jsonObject.getString("uid");
                this.ipv4 = jsonObject.getString("ipv4");
                this.indulge = jsonObject.getString("indulge");
                this.uname = jsonObject.getString("uname");
                this.xydsso = jsonObject.getString("XYD_SSO");
                // isnew is optional: a missing key leaves isNewUser false, and Boolean.valueOf
                // returns true only for "true" in any letter case, so "1" yields false.
                try {
                    this.isNewUser = Boolean.valueOf(jsonObject.getString("isnew"));
                } catch (Exception e) {
                }

                // These setters store the values just assigned above; xydperson is written with
                // its own current value.
                setUserid(this.userid);
                setIpv4(this.ipv4);
                setIndulge(this.indulge);
                setUname(this.uname);
                setXydsso(this.xydsso);
                setXydperson(this.xydperson);
            }

        } catch (Exception e) {
            XinydUtil.logd("com.bravalio.platform.android.XinydEntity", ":Parse Json error:" + e.getMessage());
        }
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public void setRetmsg(String retmsg) {
        this.retmsg = retmsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getIpv4() {
        return ipv4;
    }

    public void setIpv4(String ipv4) {
        this.ipv4 = ipv4;
    }

    public String getIndulge() {
        return indulge;
    }

    public void setIndulge(String indulge) {
        this.indulge = indulge;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public void setNewUser(boolean isNewUser) {
        this.isNewUser = isNewUser;
    }

    public String getXydsso() {
        return xydsso;
    }

    public void setXydsso(String xydsso) {
        this.xydsso = xydsso;
    }

    public String getXydperson() {
        return xydperson;
    }

    public void setXydperson(String xydperson) {
        this.xydperson = xydperson;
    }
}
