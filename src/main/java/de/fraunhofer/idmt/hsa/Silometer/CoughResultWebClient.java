/*
 * Section moves and jumps call showSection at once, with no ready check, and a tab link makes the
 * activity finish with that link.
 */
package de.fraunhofer.idmt.hsa.Silometer;

public class CoughResultWebClient extends SiloWebViewClient {
	final CoughResultFragment fragment;
	protected CoughResultWebClient(CoughResultFragment tab) { super(); fragment = tab; }
	@Override public void handleMove(String section) { fragment.showSection(section); } 
	@Override public void handleLink(String tabID, String hashID) { fragment.activity.finishWithLink(tabID,hashID); }
	@Override public void handleJump(String section) { fragment.showSection(section); } 
}
