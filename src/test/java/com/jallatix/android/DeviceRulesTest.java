/*
 * Checks the rules in DeviceInfo, JallaTixAdSize and AppEnvironment that request values are built
 * from. These are how a SIM operator code becomes a carrier name, how a network type number
 * becomes a label, which banner size a screen's shorter side gets, and how the refresh interval is
 * clamped.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the requests rest on: carrier and network names, banner size for the screen, refresh interval. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

	static String carrier(String operator) {
		Context context = RuntimeEnvironment.getApplication();
		// Clears the cached operator name first. Without this, each call would return the name
		// from the previous call instead of reading the newly set SIM operator.
		ReflectionHelpers.setStaticField(DeviceInfo.class, "operatorName", null);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
		return DeviceInfo.getOperatorName(context);
	}

	@Test
	public void carrierIsNamedByItsChineseNetworkCode() {
		assertEquals("中国移动", carrier("46007"));
		assertEquals("中国联通", carrier("46006"));
		assertEquals("中国电信", carrier("46003"));
		assertEquals("中国卫星全球网络", carrier("46004"));
		// A code outside the mapped ones comes back unchanged, while the bare 460 yields n/a.
		assertEquals("310260", carrier("310260"));
		assertEquals("n/a", carrier("460"));
		assertEquals("WIFI", DeviceInfo.networkTypeName(1));
		assertEquals("WWAN", DeviceInfo.networkTypeName(2));
		assertEquals("NS_NA", DeviceInfo.networkTypeName(0));
	}

	@Test
	public void bannerSizeIsTheWidestThatFitsTheScreen() {
		// Each pair is a screen's shorter side and the expected size. 479 still gets 320X48 and
		// 480 steps up to 480X72, so each threshold counts at its lower bound.
		int[][] screens = { { 240, JallaTixAdSize.Size_320X48 }, { 479, JallaTixAdSize.Size_320X48 },
				{ 480, JallaTixAdSize.Size_480X72 }, { 600, JallaTixAdSize.Size_540X80 },
				{ 800, JallaTixAdSize.Size_748X110 } };
		for (int[] screen : screens) {
			DeviceInfo.screenMinSide = screen[0];
			assertEquals(screen[1], JallaTixAdSize.getBestSizeForScreen());
		}
	}

	@Test
	public void refreshIntervalIsAtLeastFifteenSecondsOrNone() {
		// null and 0 both yield 7200. A positive value below 15 is raised to 15, so 2 becomes 15,
		// while 45 passes through unchanged.
		assertEquals(7200, AppEnvironment.resolveInterval(null));
		assertEquals(7200, AppEnvironment.resolveInterval(0));
		assertEquals(15, AppEnvironment.resolveInterval(2));
		assertEquals(45, AppEnvironment.resolveInterval(45));
	}
}
