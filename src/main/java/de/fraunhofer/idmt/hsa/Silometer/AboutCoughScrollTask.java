package de.fraunhofer.idmt.hsa.Silometer;

class AboutCoughScrollTask implements Runnable { 
	final AboutCoughFragment fragment; private final int scrollX, scrollY;
	AboutCoughScrollTask(AboutCoughFragment fragment, int x1, int y1) { this.fragment = fragment; this.scrollX = x1; this.scrollY = y1; } 
	/**
	 * Runs on the UI thread with coordinates already scaled by WebViewScrollTo.
	 * Does nothing once the fragment's view is destroyed.
	 */
	@Override public void run() { if (null != fragment.webView) fragment.webView.scrollTo(scrollX,scrollY); }
}
