package de.fraunhofer.idmt.hsa.Silometer;

class AboutTherapyScrollTask implements Runnable { 
	final AboutTherapyFragment fragment; private final int scrollX, scrollY;
	AboutTherapyScrollTask(AboutTherapyFragment fragment, int x1, int y1) { this.fragment = fragment; this.scrollX = x1; this.scrollY = y1; } 
	/**
	 * Runs on the UI thread with coordinates already scaled by WebViewScrollTo, unchanged.
	 */
	@Override public void run() { fragment.webView.scrollTo(scrollX,scrollY); }
}
