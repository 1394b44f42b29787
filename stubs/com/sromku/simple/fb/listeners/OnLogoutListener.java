// Stand-in for SimpleFacebook's OnLogoutListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

	void onThinking();

	void onException(Throwable throwable);

	void onFail(String reason);

	void onLogout();
}
