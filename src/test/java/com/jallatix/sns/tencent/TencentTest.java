/*
 * Runs a three-step OAuth 1.0 exchange and then signed posts through PushedMessages. accessToken()
 * gets a request token and fetches the authorize URL, parsing the answer for the verifier. It
 * copies the request token's secret onto that answer, then trades it for the access token that
 * every later message signs with, along with the consumer. consumer() builds a fresh MSOAConsumer
 * with a fixed key on each call, so the refused test differs only in its secret.
 */
package com.jallatix.sns.tencent;

import static com.jallatix.android.PushedMessages.body;
import static com.jallatix.android.PushedMessages.fetch;
import static com.jallatix.android.PushedMessages.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tencent's HMAC-SHA1 signed messages over https, against the stand-in of open.t.qq.com. */
@RunWith(RobolectricTestRunner.class)
public class TencentTest {

	static MSOAConsumer consumer(String secret) {
		MSOAConsumer consumer = new MSOAConsumer();
		consumer.key = "qq-app-key";
		consumer.secret = secret;
		return consumer;
	}

	/**
	 * Fails with the body as message unless the status is 200, then returns the raw body for
	 * MSOAToken or JSON parsing.
	 */
	static String text(MSTencentWeiboMessage message) throws Exception {
		Bundle result = send(message);
		assertEquals(body(result), 200, result.getInt("StatusCode"));
		return body(result);
	}

	static MSOAToken accessToken() throws Exception {
		MSOAConsumer consumer = consumer("qq-app-secret");
		MSOAToken requestToken = new MSOAToken(text(new MSTencentRequestToken(consumer)));
		MSTencentAuthorize authorize = new MSTencentAuthorize(requestToken, consumer);
		MSOAToken authorized = new MSOAToken(fetch(authorize.generateAuthorizeURL()));
		// Parsing leaves secret null when an answer has no oauth_token_secret. The request token's
		// secret is carried over for the access-token step.
		authorized.secret = requestToken.secret;
		MSOAToken access = new MSOAToken(text(new MSTencentAcessToken(authorized, consumer)));
		assertNotNull(access.secret);
		return access;
	}

	@Test
	public void signedRequestsPostAfterTheOAuthDance() throws Exception {
		MSOAToken token = accessToken();
		MSOAConsumer consumer = consumer("qq-app-secret");

		MSTencentAdd add = new MSTencentAdd(token, consumer);
		// The content mixes non-ASCII, '*' and '~', which OAuth percent-encoding treats
		// differently from form encoding, and it must come back unchanged.
		add.addParam("content", "你好 * ~ t.qq");
		assertEquals("你好 * ~ t.qq", new JSONObject(text(add)).getJSONObject("data").getString("text"));

		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pic.jpg");
		Files.write(picture.toPath(), new byte[2048]);
		MSTencentAddPic addPic = new MSTencentAddPic(token, consumer);
		addPic.addParam("content", "with a picture");
		addPic.addParam("pic", picture.getPath());
		assertEquals(2048, new JSONObject(text(addPic)).getJSONObject("data").getInt("pic_size"));

		MSTencentFriendsAdd friendsAdd = new MSTencentFriendsAdd(token, consumer);
		friendsAdd.addParam("name", "someone");
		assertEquals(0, new JSONObject(text(friendsAdd)).getInt("ret"));
	}

	@Test
	public void requestSignedWithAnotherSecretIsRefused() throws Exception {
		Bundle result = send(new MSTencentRequestToken(consumer("not-the-secret")));

		// send returns the 401 (HTTP Unauthorized) in the Bundle instead of throwing. This test
		// calls it directly because text() would fail on any status other than 200.
		assertEquals(401, result.getInt("StatusCode"));
	}
}
