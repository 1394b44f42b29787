// Stand-in for SimpleFacebook's Permission (a Facebook sign-in service's permissions), not rebuilt here.
package com.sromku.simple.fb;

/**
 * Only six permissions are defined in this stub, far fewer than the many that SimpleFacebook's
 * Permission enum offers.
 */
public enum Permission {
	USER_PHOTOS("user_photos", Type.READ),
	EMAIL("email", Type.READ),
	USER_ABOUT_ME("user_about_me", Type.READ),
	PUBLISH_ACTION("publish_actions", Type.PUBLISH),
	PUBLIC_PROFILE("public_profile", Type.READ),
	USER_FRIENDS("user_friends", Type.READ);

	public enum Type {
		READ, PUBLISH
	}

	final String value;
	final Type type;

	Permission(String value, Type type) {
		this.value = value;
		this.type = type;
	}

	static Permission fromValue(String value) {
		for (Permission permission : values()) {
			if (permission.value.equals(value)) {
				return permission;
			}
		}
		return null;
	}
}
