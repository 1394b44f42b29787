package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.signin.GoogleSignIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google sign-in screen started by Navigate. It returns RESULT_OK with the "profile" (JSON: id,
 * name, gender) and "email" extras, or 2001 when nobody signs in.
 */
public class GoogleLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent stays empty on failure, so a 2001 result carries neither profile nor email.
		Intent intent = new Intent();
		GoogleSignIn.Account account = GoogleSignIn.signIn();
		if (account == null) {
			setResult(2001, intent);
		} else {
			try {
				JSONObject profile = new JSONObject();
				profile.put("id", account.getId());
				profile.put("name", account.getName());
				profile.put("gender", account.getGender());
				intent.putExtra("profile", profile.toString());
				intent.putExtra("email", account.getEmail());
				setResult(RESULT_OK, intent);
			} catch (JSONException e) {
				e.printStackTrace();
				setResult(2001, intent);
			}
		}
		// Finishes inside onCreate and draws nothing, so the result goes back to the caller at
		// once.
		finish();
	}
}
