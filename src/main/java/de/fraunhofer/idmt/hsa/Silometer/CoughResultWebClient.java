package de.fraunhofer.idmt.hsa.Silometer;

public class CoughResultWebClient extends SiloWebViewClient {
	final CoughResultFragment fragment;
	protected CoughResultWebClient(CoughResultFragment tab) { super(); fragment = tab; }
	@Override public void handleMove(String slave) { fragment.showSection(slave); } 
	/**
	 * Links end the result activity through finishWithLink instead of opening a tab.
	 */
	@Override public void handleLink(String url, String title) { fragment.activity.finishWithLink(url,title); }
	@Override public void handleJump(String slave) { fragment.showSection(slave); } 
}
