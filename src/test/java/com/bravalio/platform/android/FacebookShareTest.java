/*
 * Tests what the SDK does with Facebook once signed in, through both the activities and FBEvents,
 * and checks results in two places: the server's recorded requests and FacebookService's record of
 * posts and invites. setUp points four static listener fields at per-test Heard recorders, builds
 * a plain Activity to act as the game, and signs in fb7 with friends f1 and f2, so every test
 * starts from the same Facebook state. Tests that need the SDK login call login() first; the
 * others check what happens without it or when a permission is refused.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bravalio.platform.android.model.FeedInfo;
import com.facebook.FacebookService;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import platformserver.PlatformServer;

/** Feed posts, invites, app requests and logout after a Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	private PlatformServer server;
	private final TestSupport.Heard heard = new TestSupport.Heard();
	private final TestSupport.Heard fbHeard = new TestSupport.Heard();
	private final TestSupport.Heard feeds = new TestSupport.Heard();
	private final TestSupport.Heard invites = new TestSupport.Heard();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.start();
		FacebookService.reset();
		Xinyd.XYD_LOGIN_LISTENER = heard;
		Xinyd.FB_LGOIN_LISTENER = fbHeard;
		Xinyd.POST_FEED_LISTENER = feeds;
		Xinyd.INVITE_FRIENDS_LISTENER = invites;
		game = Robolectric.buildActivity(Activity.class).setup().get();
		FacebookService.signIn("fb7", "Ann", "Lee", "ann@example.com", "female", "");
		FacebookService.addFriend("f1", "Cy", "Ho", true, "");
		// f1 is added with true and f2 with false; the invite tests expect style 1 to reach only
		// f1, style 2 only f2, and style 0 both.
		FacebookService.addFriend("f2", "Di", "Ng", false, "");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void login() throws Exception {
		new FBEvents(game, false, false, "login").login();
		// Only the SDK listener is awaited, because a successful login does not call fbHeard.
		TestSupport.await(() -> heard.last() != null);
	}

	private static FeedInfo feedInfo(boolean dialog) {
		FeedInfo info = new FeedInfo();
		info.setName("Win");
		info.setMessage("I won");
		// The dialog flag becomes isShowDialog; the direct-post test passes false.
		info.setIsShowDialog(dialog);
		return info;
	}

	/** The listener's last call is 0 with the post id, and the server got it as the nth feed. */
	private void posted(int n, String userFeedId) throws Exception {
		// n is the running count of posts in this test, so request n-1 is the one just made; the
		// post id the listener got must equal its feed_id and begin with fb7_.
		TestSupport.await(() -> server.requests(65500).size() == n);
		assertEquals(0, feeds.last()[0]);
		Map<String, String> request = server.requests(65500).get(n - 1);
		assertEquals(feeds.last()[1], request.get("feed_id"));
		assertTrue(request.get("feed_id").startsWith("fb7_"));
		assertEquals(userFeedId, request.get("user_feed_id"));
		assertEquals(Xinyd.QQWUID, request.get("uid"));
	}

	@Test
	public void publicFeedActivityPostsEachStyle() throws Exception {
		login();
		// Each style gets userFeedId 30+style, so every post is checked against its own id; style
		// 2, for example, must arrive as the third post with user_feed_id 32.
		for (int style = 0; style < 4; style++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublicFeedActivity.class)
					.putExtra("feedStyle", style).putExtra("userFeedId", 30 + style)
					.putExtra("name", "Win").putExtra("message", "I won");
			if (style == 1) {
				intent.putExtra("isShowDialog", false);
			}
			Activity activity = Robolectric.buildActivity(PublicFeedActivity.class, intent).setup().get();
			posted(style + 1, String.valueOf(30 + style));
			assertTrue(activity.isFinishing());
			// only style 0 keeps the default dialog: style 1 asked for none, 2 and 3 have none
			assertEquals(String.valueOf(style == 0), FacebookService.feeds().get(style).get("dialog"));
		}
	}

	@Test
	public void aFailedFacebookLoginEndsTheInviteAndFeedScreens() throws Exception {
		// With user_friends refused, the invite screen reports -1 and closes; after
		// FacebookService.reset() the feed screen also reports -1, and neither screen sends
		// anything to the server.
		FacebookService.refusePermission("user_friends", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFbFriendsActivity.class)
				.putExtra("message", "join");
		Activity invite = Robolectric.buildActivity(InviteFbFriendsActivity.class, intent).setup().get();
		assertEquals(-1, invites.last()[0]);
		assertTrue(invite.isFinishing());

		FacebookService.reset();
		intent = new Intent(RuntimeEnvironment.getApplication(), PublicFeedActivity.class)
				.putExtra("feedStyle", 2);
		Activity feed = Robolectric.buildActivity(PublicFeedActivity.class, intent).setup().get();
		assertEquals(-1, feeds.last()[0]);
		assertTrue(feed.isFinishing());
		assertEquals(0, server.requestCount());
	}

	@Test
	public void fbEventsFeedPostsAfterLogin() throws Exception {
		login();
		// feed takes the info, the user feed id 12 and style 0, and posts only because the login
		// above came first.
		new FBEvents(game, false, false, "feed").feed(feedInfo(true), 12, 0);
		posted(1, "12");
	}

	@Test
	public void directPostAsksForPublishActionsThenPostsAndAnInviteResumesAsAnInvite() throws Exception {
		// Both permissions are refused, so the login gives -2; granting publish_actions then lets
		// a style-2 feed without a dialog ask for it and post, leaving it in the active session.
		FacebookService.refusePermission("publish_actions", true);
		FacebookService.refusePermission("user_friends", true);
		new FBEvents(game, false, false, "login").login();
		assertEquals(-2, fbHeard.last()[0]);
		FacebookService.refusePermission("publish_actions", false);
		new FBEvents(game, false, false, "feed").feed(feedInfo(false), 13, 2);
		posted(1, "13");
		assertEquals(1, feeds.calls.size());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertEquals("Win", FacebookService.feeds().get(0).get("name"));
		assertEquals("I won", FacebookService.feeds().get(0).get("message"));

		// user_friends granted now, with publish_actions among the granted ones
		FacebookService.refusePermission("user_friends", false);
		new FBEvents(game, false, false, "invite").invite("join", 0, "", "level=3");
		assertEquals(0, invites.last()[0]);
		// feeds still has one call, so the invite ran as an invite and did not replay the earlier
		// feed.
		assertEquals(1, feeds.calls.size());
		assertEquals("join", FacebookService.invites().get(0).get("message"));
		assertEquals("level=3", FacebookService.invites().get(0).get("data"));
	}

	@Test
	public void notLoggedInFeedAndInviteGiveMinusTwo() throws Exception {
		// Without a login, both feed and invite report -2, the feed with you are not login, and
		// nothing reaches the server.
		new FBEvents(game, false, false, "feed").feed(feedInfo(true), 12, 0);
		assertEquals(-2, feeds.last()[0]);
		assertEquals("you are not login", feeds.last()[1]);
		new FBEvents(game, false, false, "invite").invite("hi", 0, "", null);
		assertEquals(-2, invites.last()[0]);
		assertEquals(0, server.requestCount());
	}

	@Test
	public void inviteFbFriendsActivityInvitesEachStyle() throws Exception {
		// Style 3 invites the tpUserId extra, here f9; each message must be digits, a colon and
		// the invited ids in order, such as 17:f1,f2 for style 0.
		String[] expected = { "f1,f2", "f1", "f2", "f9" };
		for (int style = 0; style < 4; style++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFbFriendsActivity.class)
					.putExtra("inviteStyle", style).putExtra("message", "join").putExtra("tpUserId", "f9");
			Activity activity = Robolectric.buildActivity(InviteFbFriendsActivity.class, intent).setup().get();
			assertEquals(style + 1, invites.calls.size());
			assertEquals(0, invites.last()[0]);
			assertTrue(((String) invites.last()[1]).matches("\\d+:" + expected[style]));
			assertTrue(activity.isFinishing());
		}
		// Style 3 without a tpUserId is refused with -1 and params tpUserId error.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFbFriendsActivity.class)
				.putExtra("inviteStyle", 3).putExtra("message", "join");
		Robolectric.buildActivity(InviteFbFriendsActivity.class, intent).setup();
		assertEquals(-1, invites.last()[0]);
		assertEquals("params tpUserId error", invites.last()[1]);
	}

	@Test
	public void fbEventsInvitesEachStyle() throws Exception {
		login();
		FBEvents events = new FBEvents(game, false, false, "invite");
		String[] expected = { "f1,f2", "f1", "f2", "f9" };
		for (int style = 0; style < 4; style++) {
			// FBEvents takes tpUserId as an argument instead of an extra, with the same styles and
			// the same refusal of an empty id.
			events.invite("join", style, "f9", null);
			assertEquals(style + 1, invites.calls.size());
			assertEquals(0, invites.last()[0]);
			assertTrue(((String) invites.last()[1]).matches("\\d+:" + expected[style]));
		}
		events.invite("join", 3, "", null);
		assertEquals(-1, invites.last()[0]);
		assertEquals("params tpUserId error", invites.last()[1]);
	}

	@Test
	public void appRequestsGoToTheServerThenLogout() throws Exception {
		// The pending requests r1 and r2 exist before login; getRequests(true) sends their ids
		// joined by commas under 65502, with is_reg 1 and the current uid.
		FacebookService.addAppRequest("r1");
		FacebookService.addAppRequest("r2");
		login();
		FBEvents events = new FBEvents(game, false, false, "request");
		events.getRequests(true);
		TestSupport.await(() -> server.requests(65502).size() == 1);
		Map<String, String> request = server.requests(65502).get(0);
		assertEquals("r1,r2", request.get("request_ids"));
		assertEquals("1", request.get("is_reg"));
		assertEquals(Xinyd.QQWUID, request.get("uid"));

		// logout must close both the Facebook session and mSimpleFacebook's login.
		events.logout();
		assertFalse(Session.getActiveSession().isOpened());
		assertFalse(Xinyd.mSimpleFacebook.isLogin());
	}
}
