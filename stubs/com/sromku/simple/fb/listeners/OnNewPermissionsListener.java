// Stand-in for SimpleFacebook's OnNewPermissionsListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnNewPermissionsListener {

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);

	void onNotAcceptingPermissions(Permission.Type type);

	// accessToken and every permission granted so far
	void onSuccess(String accessToken, List<Permission> permissions);
}
