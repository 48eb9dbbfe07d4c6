/*
 * Exercises authorization, status and friendship messages through PushedMessages. accessToken()
 * reads the fetched authorize page as "code=" followed by the code, and posts that code with the
 * app secret. call() adds one optional parameter, fails with the body as its message unless the
 * status is 200, and parses the body as JSON. The friendship test runs in order: create uid 42,
 * list shows it, destroy, list reports total_number 0.
 */
package com.jallatix.sns.sina;

import static com.jallatix.android.PushedMessages.body;
import static com.jallatix.android.PushedMessages.fetch;
import static com.jallatix.android.PushedMessages.send;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sina's messages over https, against the stand-in of api.weibo.com. */
@RunWith(RobolectricTestRunner.class)
public class SinaTest {

	static final String KEY = "weibo-app-key";

	static String accessToken() throws Exception {
		String page = fetch(new MSSinaAuthorize(KEY).generateURL());
		MSSinaAccessToken message = new MSSinaAccessToken(KEY, "weibo-app-secret");
		// The page is expected to begin with "code="; the substring drops those five characters.
		message.addParam("code", page.substring("code=".length()));
		Bundle result = send(message);
		assertEquals(200, result.getInt("StatusCode"));
		return new JSONObject(body(result)).getString("access_token");
	}

	static JSONObject call(MSSinaWeiboMessage message, String key, String value) throws Exception {
		if (key != null) {
			message.addParam(key, value);
		}
		Bundle result = send(message);
		assertEquals(body(result), 200, result.getInt("StatusCode"));
		return new JSONObject(body(result));
	}

	@Test
	public void statusUpdateAndUploadPostWithTheAccessToken() throws Exception {
		String token = accessToken();

		// The text mixes non-ASCII with '&', which must not split the parameter, and it must come
		// back unchanged.
		assertEquals("你好 weibo & co", call(new MSSinaStatusUpdate(KEY, token), "status",
				"你好 weibo & co").getString("text"));

		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.png");
		Files.write(picture.toPath(), new byte[1234]);
		MSSinaStatusUpload upload = new MSSinaStatusUpload(KEY, token);
		// Like the upload in the other tests, pic is a file path; the 1234 bytes written are what
		// pic_size is checked against.
		upload.addParam("pic", picture.getPath());
		JSONObject status = call(upload, "status", "with a picture");
		assertEquals("with a picture", status.getString("text"));
		assertEquals(1234, status.getInt("pic_size"));
	}

	@Test
	public void friendshipsCreateListAndDestroy() throws Exception {
		String token = accessToken();

		assertEquals("42", call(new MSSinaFriendshipsCreate(KEY, token), "uid", "42").getString("id"));
		assertEquals("42", call(new MSSinaFriendshipsFriends(KEY, token), null, null)
				.getJSONArray("users").getJSONObject(0).getString("id"));
		// Only the 200 status of the destroy call is checked here; its effect shows in the next
		// listing.
		call(new MSSianFriendshipsDestory(KEY, token), "uid", "42");
		assertEquals(0, call(new MSSinaFriendshipsFriends(KEY, token), null, null)
				.getInt("total_number"));
	}
}
