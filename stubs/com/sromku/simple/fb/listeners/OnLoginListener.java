// Stand-in for SimpleFacebook's OnLoginListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);

	void onNotAcceptingPermissions(Permission.Type type);

	void onLogin();
}
