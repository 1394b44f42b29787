// Stand-in for SimpleFacebook's base listener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

	public void onThinking() {
	}

	public void onException(Throwable throwable) {
	}

	public void onFail(String reason) {
	}

	public void onComplete(T response) {
	}
}
