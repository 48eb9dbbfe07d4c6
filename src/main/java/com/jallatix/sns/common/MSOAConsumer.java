/*
 * Holds an OAuth consumer key and secret as plain public fields.
 */
package com.jallatix.sns.common;

public class MSOAConsumer
{
  public String key;
  public String secret;
}
