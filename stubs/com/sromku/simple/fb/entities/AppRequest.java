// Stand-in for SimpleFacebook's AppRequest (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.entities;

public class AppRequest {

	private final String requestId;

	// Used by the SimpleFacebook stand-in.
	public AppRequest(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}
}
