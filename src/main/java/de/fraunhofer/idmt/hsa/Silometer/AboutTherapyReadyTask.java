/*
 * Posted by onHiddenChanged with a 300 ms delay; it sets ready and applies any queued section.
 */
package de.fraunhofer.idmt.hsa.Silometer;

class AboutTherapyReadyTask implements Runnable {
	final AboutTherapyFragment fragment;
	AboutTherapyReadyTask(AboutTherapyFragment fragment) { this.fragment = fragment; }
	@Override
	public void run() {
		fragment.ready = true; 
		fragment.applyPending(); 
		// Cleared afterwards, because onHiddenChanged posts a new task only while handler is null.
		fragment.handler = null; 
	}
}
