// Stand-in for SimpleFacebook's OnInviteListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import java.util.List;

public interface OnInviteListener {

	void onException(Throwable throwable);

	void onFail(String reason);

	// the ids the request went to, and the request's id
	void onComplete(List<String> invitedFriends, String requestId);

	void onCancel();
}
