/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.fractalist.sdk.ad;

import com.fractalist.sdk.ad.data.FtadReceiveState;
import com.fractalist.sdk.ad.data.FtadShowState;

public interface FtadStatusListener {
	void onReceiveAdSuccess(String identify);

	void onReceiveAdFailad(String identify, FtadReceiveState state);

	void onShowAdSuccess(String identify);

	void onShowAdFailed(String identify, FtadShowState state);

	void onClick(String identify);

	void onAdClosed(String identify);

	void onAdFullScreenShow(String identify);

	void onAdFullScreenClose(String identify);
}
