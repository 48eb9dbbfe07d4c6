/*
 * Carries an OAuth token key, secret and verifier pin. The String constructor fills them from a
 * URI-query-style response.
 */
package com.jallatix.sns.common;

import com.jallatix.android.JallaTixURIUtility;

import java.util.HashMap;

public class MSOAToken
{
  public String key;
  public String pin;
  public String secret;

  public MSOAToken()
  {
  }

  public MSOAToken(String response)
  {
    // Keys absent from the parsed map leave the matching field null.
    HashMap<String, String> fields = JallaTixURIUtility.parserURIQuery(response);
    if (fields.containsKey("oauth_token"))
      this.key = fields.get("oauth_token");
    if (fields.containsKey("oauth_token_secret"))
      this.secret = fields.get("oauth_token_secret");
    if (fields.containsKey("oauth_verifier"))
      this.pin = fields.get("oauth_verifier");
  }
}
