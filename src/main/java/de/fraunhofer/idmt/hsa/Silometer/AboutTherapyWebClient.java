/*
 * Forwards page navigation to the fragment. Section moves and jumps call showSection, tab links go
 * to the activity, and the load callbacks keep pageLoaded current.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.graphics.Bitmap;
import android.webkit.WebView;

public class AboutTherapyWebClient extends SiloWebViewClient {
	final AboutTherapyFragment fragment;
	protected AboutTherapyWebClient(AboutTherapyFragment tab) { super(); fragment = tab; }
	@Override public void handleMove(String section) { fragment.showSection(section); } 
	@Override public void handleLink(String tabID, String hashID) { fragment.activity.showTabFromLink(tabID,hashID); }
	@Override public void handleJump(String section) { fragment.showSection(section); } 
	@Override public void onPageFinished(WebView view, String url) { super.onPageFinished(view, url); fragment.pageLoaded = true; fragment.applyPending(); }	
	/**
	 * Cleared before the load starts, so that section requests made during loading are queued
	 * instead of run.
	 */
	@Override public void onPageStarted(WebView view, String url, Bitmap favicon) { fragment.pageLoaded = false; super.onPageStarted(view, url, favicon); }
}
