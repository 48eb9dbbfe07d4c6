package com.alvelin;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * What the app knows of its user, set by the app and read by the adapters that pass it on.
 */
public class AlveLinTargeting {

	public enum Gender {
		MALE, FEMALE, UNKNOWN
	}

	private static GregorianCalendar birthDate;
	private static Gender gender = Gender.UNKNOWN;
	private static Set<String> keywordSet = new HashSet<String>();
	private static String appName;
	private static String postalCode;

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(GregorianCalendar birthDate) {
		AlveLinTargeting.birthDate = birthDate;
	}

	/** The birth date as yyyyMMdd, or null. */
	public static String getBirthday() {
		return birthDate == null ? null
				: new SimpleDateFormat("yyyyMMdd").format(birthDate.getTime());
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender gender) {
		AlveLinTargeting.gender = gender == null ? Gender.UNKNOWN : gender;
	}

	public static Set<String> getKeywordSet() {
		return keywordSet;
	}

	public static void setKeywordSet(Set<String> keywords) {
		keywordSet = keywords == null ? new HashSet<String>() : keywords;
	}

	/** The keywords joined by spaces, or null when there are none. */
	public static String getKeywords() {
		StringBuilder text = new StringBuilder();
		for (String keyword : keywordSet) {
			text.append(text.length() == 0 ? "" : " ").append(keyword);
		}
		return text.length() == 0 ? null : text.toString();
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		AlveLinTargeting.appName = appName;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String postalCode) {
		AlveLinTargeting.postalCode = postalCode;
	}
}
