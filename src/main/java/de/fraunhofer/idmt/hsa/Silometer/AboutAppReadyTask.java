/*
 * Runs 300 ms after the fragment is shown: it marks the fragment ready, replays queued requests,
 * then clears the handler so onHiddenChanged can post a new task.
 */
package de.fraunhofer.idmt.hsa.Silometer;

class AboutAppReadyTask implements Runnable {
	final AboutAppFragment fragment;
	AboutAppReadyTask(AboutAppFragment fragment) { this.fragment = fragment; }
	@Override
	public void run() {
		fragment.ready = true; 
		fragment.applyPending(); 
		fragment.handler = null; 
	}
}
