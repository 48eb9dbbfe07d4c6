/*
 * Checks two query parsers, JallaTixURIUtility.parserURIQuery and MSOAToken's constructor, on
 * decoding and on pairs that are odd or missing.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.jallatix.sns.common.MSOAToken;

import java.util.HashMap;

import org.junit.Test;

/** The query parsing that click actions and OAuth answers rest on. */
public class URIQueryTest {

	@Test
	public void valuesAreDecodedAndOddPairsHandled() {
		HashMap<String, String> query = JallaTixURIUtility.parserURIQuery(
				"action=1&lpg=http%3A%2F%2Fa.example%2Fp.html&loose&tip=a+b&empty=");

		assertEquals("1", query.get("action"));
		assertEquals("http://a.example/p.html", query.get("lpg"));
		assertEquals("a b", query.get("tip"));
		// A pair with no '=' is stored under the null key with its text as value. "empty=" leaves
		// no entry at all, and '+' decodes to a space.
		assertEquals("loose", query.get(null));
		assertFalse(query.containsKey("empty"));
	}

	@Test
	public void oauthAnswerGivesTokenSecretAndVerifier() {
		MSOAToken token = new MSOAToken("oauth_token=t1&oauth_token_secret=s%2B1&oauth_verifier=v1");
		MSOAToken partial = new MSOAToken("oauth_token=t2");

		assertEquals("t1", token.key);
		assertEquals("s+1", token.secret);
		assertEquals("v1", token.pin);
		// A field missing from the answer stays null instead of failing the parse.
		assertNull(partial.secret);
	}
}
