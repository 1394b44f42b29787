/*
 * Holds a Facebook user's avatar, name, gender and id, each set through its own setter and null
 * until set.
 */
package com.bravalio.platform.android.model;

/**
 * The Facebook profile kept after a Facebook login.
 */
public class FBUserInfo {
    private String avatar;
    private String name;
    private String gender;
    private String user_id;

    /**
     * Only the avatar can be read back through this class.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
