/*
 * Runs an authorization-code flow and then signed API calls through PushedMessages.send, which
 * returns a Bundle holding StatusCode and a body. accessToken() fetches the authorize URL, reads
 * the code from the redirect's Location line and exchanges it with MSRenrenToken. Each later
 * message takes that token and the app secret. The second test signs with a wrong secret and
 * expects error_code 104 in the answer.
 */
package com.jallatix.sns.renren;

import static com.jallatix.android.PushedMessages.body;
import static com.jallatix.android.PushedMessages.fetch;
import static com.jallatix.android.PushedMessages.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Renren's MD5-signed messages, against the stand-ins of graph.renren.com and api.renren.com. */
@RunWith(RobolectricTestRunner.class)
public class RenrenTest {

	static final String KEY = "renren-app-key";
	static final String SECRET = "renren-app-secret";

	/**
	 * Adds at most one parameter (none when key is null), requires status 200 and returns the
	 * body. A refused call therefore still arrives as 200, with the error only in its JSON.
	 */
	static String answer(MSRenrenMessage message, String key, String value) throws Exception {
		if (key != null) {
			message.addParam(key, value);
		}
		Bundle result = send(message);
		assertEquals(200, result.getInt("StatusCode"));
		return body(result);
	}

	static String accessToken() throws Exception {
		String redirect = fetch(new MSRenrenAuthorize(KEY).generateAuthorizeURL());
		assertTrue(redirect, redirect.startsWith("Location: http://graph.renren.com/oauth/login_success.html?code="));
		// Takes everything after "code=" to the end of the line. For example, "...?code=abc" gives
		// "abc".
		String code = redirect.substring(redirect.indexOf("code=") + 5);
		return new JSONObject(answer(new MSRenrenToken(KEY, SECRET, code), null, null))
				.getString("access_token");
	}

	@Test
	public void signedCallsRunWithTheAccessToken() throws Exception {
		String token = accessToken();

		assertEquals(1, new JSONObject(answer(new MSRenrenStatusSet(token, SECRET), "status",
				"你好 renren")).getInt("result"));

		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
		// 3000 zero bytes, so the size echoed back identifies this file.
		Files.write(picture.toPath(), new byte[3000]);
		MSRenrenPhotosUpload upload = new MSRenrenPhotosUpload(token, SECRET);
		// The upload parameter carries the file's path, not its bytes; the answer's size of 3000
		// shows that the file contents were sent.
		upload.addParam("upload", picture.getPath());
		assertEquals(3000, new JSONObject(answer(upload, "caption", "a photo")).getInt("size"));

		JSONArray albums = new JSONArray(answer(new MSRenrenPhotosGetAlbums(token, SECRET), null, null));
		assertEquals(1, albums.getJSONObject(0).getInt("size"));
		JSONArray friends = new JSONArray(answer(new MSRenrenFriendsGetFriends(token, SECRET), null, null));
		assertEquals(2, friends.length());
		assertEquals("Test User B", friends.getJSONObject(0).getString("name"));
		assertEquals(1, new JSONObject(answer(new MSRenrenPagesBecomeFan(token, SECRET), "page_id",
				"600")).getInt("result"));
	}

	@Test
	public void callSignedWithAnotherSecretIsRefused() throws Exception {
		String token = accessToken();

		assertEquals(104, new JSONObject(answer(new MSRenrenStatusSet(token, "not-the-secret"),
				"status", "x")).getInt("error_code"));
	}
}
