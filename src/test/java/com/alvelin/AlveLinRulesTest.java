package com.alvelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.alvelin.adapters.AlveLinShareListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the report and the share list: the hashed device id, and what an empty link lists. */
@RunWith(RobolectricTestRunner.class)
public class AlveLinRulesTest {

	@Test
	public void deviceIdIsHashedSaveTheAllZeroOneAndIsTheMacWithoutAnImei() {
		assertEquals("00000000000000000000000000000000", AdsMOGOAction.convertToHex("000000000000000"));
		assertEquals("", AdsMOGOAction.convertToHex(""));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", AdsMOGOAction.convertToHex("123456"));

		Application app = RuntimeEnvironment.getApplication();
		// a device without a phone has no IMEI
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		assertEquals(AdsMOGOAction.getIDByMAC(app), AdsMOGOAction.getDeviceID(app));
	}

	@Test
	public void shareListIsEmptyWithoutALink() {
		assertEquals(0, new AlveLinShareListAdapter(RuntimeEnvironment.getApplication(), null).getCount());
		assertEquals(0, new AlveLinShareListAdapter(null, "http://a.example/").getCount());
	}
}
