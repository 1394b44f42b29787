package com.bravalio.platform.android.model;

import com.bravalio.platform.android.util.XinydUtil;

import org.json.JSONObject;

/**
 * Parses a JSON response envelope into retcode, retmsg and, only when retcode is 0, a data string.
 * The JSON constructor runs the parse; the empty one keeps the defaults.
 */
public class XinydDataEntity {
    private static final String TAG = "com.bravalio.platform.android.XinydDataEntitty";

    private int retcode = -1;                      // 返回码
    private String retmsg = "";                // 返回消息
    private String data = "";                           // 数据

    public XinydDataEntity() {
    }

    public XinydDataEntity(String jsonString) {
        Parse(jsonString);
    }

    /**
     * retcode and retmsg are set only after both have been read, so a missing retmsg leaves
     * retcode at -1. Any exception is logged and swallowed: for example, retcode 0 with no data
     * key keeps retcode 0 and data empty. A nonzero retcode also leaves data empty.
     */
    private void Parse(String jsonString) {
        try {
            JSONObject jsonObject = XinydUtil.parseJson(jsonString);
            int retcode = jsonObject.getInt("retcode");
            String retmsg = jsonObject.getString("retmsg");
            setRetcode(retcode);
            setRetmsg(retmsg);
            if (retcode == 0) {
                setData(jsonObject.getString("data"));
            }

        } catch (Exception e) {
            XinydUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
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

}
