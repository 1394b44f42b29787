/*
 * Builds a Facebook feed post from launch extras and publishes it through SimpleFacebook. The
 * "feedStyle" extra picks one of four layouts. Styles 0 and 1 publish at once, using the dialog
 * flag from the intent. Styles 2 and 3 first set the configuration and log in, then publish
 * without a dialog from the login callback. Every outcome goes through onPublishListener, which
 * reports to Xinyd.POST_FEED_LISTENER and finishes the activity; on success it also sends the feed
 * id to Xinyd.LOGIN_URL on a background thread.
 */
package com.bravalio.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.bravalio.platform.android.model.FeedInfo;
import com.bravalio.platform.android.util.XinydToastUtil;
import com.bravalio.platform.android.util.XinydUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicFeedActivity extends Activity {
	private Context context;

	/**
	 * Filled from launch extras in onCreate and read when building the Feed.
	 */
	private FeedInfo feedInfo = new FeedInfo();

	/**
	 * Possible values of the "feedStyle" extra. Styles 1 and 3 leave out the name, and only styles
	 * 2 and 3 include the message.
	 */
	private static final int POST_FEED = 0x0;
	private static final int POST_FEED_WITHOUT_NAME = 0x1;
	private static final int POST_FEED_WITHOUT_DIALOG = 0x2;
	private static final int POST_FEED_WITHOUT_DIALOG_NAME = 0x3;

	/**
	 * Assigned by excPost, onResume and onLogin; onActivityResult uses it to pass login and dialog
	 * results to SimpleFacebook.
	 */
	private SimpleFacebook mSimpleFacebook;

	/**
	 * Read from the "userFeedId" extra, with a default of 0; sent as "user_feed_id" after a
	 * successful post.
	 */
	private int userFeedId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		feedInfo.setCaption(getIntent().getStringExtra("caption"));
		feedInfo.setDescription(getIntent().getStringExtra("description"));
		// The dialog flag defaults to true and only affects styles 0 and 1; styles 2 and 3 pass
		// false.
		feedInfo.setIsShowDialog(getIntent()
				.getBooleanExtra("isShowDialog", true));
		feedInfo.setLink(getIntent().getStringExtra("link"));
		feedInfo.setMessage(getIntent().getStringExtra("message"));
		feedInfo.setName(getIntent().getStringExtra("name"));
		feedInfo.setPicture(getIntent().getStringExtra("picture"));
		// A missing extra gives style 0.
		int feedStyle = getIntent().getIntExtra("feedStyle", POST_FEED);
		userFeedId = getIntent().getIntExtra("userFeedId", 0);
		context = this;
		postFeed(context, feedStyle);
	}

	@Override
	protected void onResume() {

		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		Log.i("test", "on resume");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results back to SimpleFacebook so its login and publish flows can finish;
		// mSimpleFacebook was assigned earlier by excPost or onResume.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("test", "on activity result");
	}

	/**
	 * Builds a Feed from feedInfo according to feedStyle. Any other value falls to default and
	 * posts nothing. For example, style 2 includes the message and name and goes through
	 * initial(feed, false).
	 */
	private void postFeed(Context context, int feedStyle) {

		switch (feedStyle) {
		case POST_FEED: {
			Feed feed = new Feed.Builder().setName(feedInfo.getName())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();
			excPost(feed, feedInfo.getIsShowDialog());

			break;
		}
		case POST_FEED_WITHOUT_NAME: {

			Feed feed = new Feed.Builder()
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();

			excPost(feed, feedInfo.getIsShowDialog());

			break;
		}
		case POST_FEED_WITHOUT_DIALOG: {
			Feed feed = new Feed.Builder().setMessage(feedInfo.getMessage())
					.setName(feedInfo.getName())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();
			initial(feed, false);
			break;
		}
		case POST_FEED_WITHOUT_DIALOG_NAME: {
			Feed feed = new Feed.Builder().setMessage(feedInfo.getMessage())
					.setCaption(feedInfo.getCaption())
					.setDescription(feedInfo.getDescription())
					.setPicture(feedInfo.getPicture())
					.setLink(feedInfo.getLink()).build();
			initial(feed, false);
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Publishes through the instance bound to this activity; the result arrives in
	 * onPublishListener.
	 */
	private void excPost(Feed feed, boolean isShowDialog) {
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		mSimpleFacebook.publish(feed, isShowDialog, onPublishListener);

	}

	/**
	 * Reports -1 with a reason on failure or exception, and 0 with the feed id on success. Login
	 * failures from initial are routed here as well, so they also finish the activity.
	 */
	private OnPublishListener onPublishListener = new OnPublishListener() {

		@Override
		public void onException(Throwable throwable) {

			Log.i("exception", "feed exception");
			Xinyd.POST_FEED_LISTENER.onComplete(-1, "feed exception");
			((Activity) context).finish();
		}

		@Override
		public void onFail(String reason) {

			Log.i("feed failed", reason);
			Xinyd.POST_FEED_LISTENER.onComplete(-1,reason);
			((Activity) context).finish();
		}

		@Override
		public void onThinking() {
			Log.i("feed thinking", "on thinking");

		}

		@Override
		public void onComplete(final String feedId) {
			// The report to the server runs on a new thread, off the callback's thread.
			new Thread(new Runnable() {
				public void run() {
					((Activity) context).finish();
					// The listener hears about the success before the server report is sent, so a
					// later IOException or JSONException only leads to a toast.
					Xinyd.POST_FEED_LISTENER.onComplete(0, feedId);	

					Log.i("feed", feedId);

					Log.i("user feed id", userFeedId + "");

					// Identifies the game, device, app and user, and pairs the Facebook feed id
					// with userFeedId.
					Map<String, String> params = new HashMap<String, String>();
					params.put("game_id", String.valueOf(Xinyd.GAME_ID));
					params.put("device_id", Xinyd.IMEI);
					params.put("app_id", Xinyd.APP_ID);
					params.put("uid", Xinyd.QQWUID);
					params.put("user_feed_id",
							String.valueOf(userFeedId));
					params.put("feed_id", feedId);
					try {
						String response = XinydUtil.makeRequest(
								Xinyd.LOGIN_URL, params,
								65500);
						JSONObject res = new JSONObject(response);
						Log.i("complete feed", res.toString());
						res.getInt("error_code");
					} catch (IOException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "Cannot connect to server");
					} catch (JSONException e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(context, "server error");
					}
					((Activity) context).finish();
				}
			}).start();

		}

	};

	/**
	 * Configures SimpleFacebook with the app id, namespace and permission list, logs in, and
	 * publishes from onLogin. setConfiguration runs before getInstance(this), so the login uses
	 * this configuration.
	 */
	private void initial(Feed feed, boolean isShowDialog) {
		Permission[] permissions = new Permission[] { Permission.USER_PHOTOS,
				Permission.EMAIL, Permission.USER_ABOUT_ME,
				Permission.PUBLISH_ACTION, Permission.PUBLIC_PROFILE,
				Permission.USER_FRIENDS };
		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(Xinyd.fb_app_id).setNamespace("obnerex")
				.setPermissions(permissions).build();
		SimpleFacebook.setConfiguration(configuration);
		SimpleFacebook.getInstance(this).login(new OnLoginListener() {

			@Override
			public void onFail(String reason) {
				onPublishListener.onFail(reason);
			}

			@Override
			public void onException(Throwable throwable) {
				onPublishListener.onException(throwable);
			}

			@Override
			public void onThinking() {

			}

			@Override
			public void onNotAcceptingPermissions(Permission.Type type) {
				// Refused permissions are reported as a failure with the reason "permission
				// denied", which finishes the activity.
				onPublishListener.onFail("permission denied");
			}

			@Override
			public void onLogin() {

				mSimpleFacebook = SimpleFacebook.getInstance();

				// Callers in postFeed pass false here, so styles 2 and 3 publish without a dialog.
				excPost(feed, isShowDialog);

			}
		});

	}

}
