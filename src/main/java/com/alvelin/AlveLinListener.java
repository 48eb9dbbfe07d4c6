/*
 * Callbacks for an ad's request, receipt, failure, click and closing.
 */
package com.alvelin;

public interface AlveLinListener {
	public void onRequestAd();
	public void onReceiveAd();
	public void onFailedReceiveAd();
	public void onClickAd();
	public void onCloseAd();
	public void onCloseMogoDialog();

}
