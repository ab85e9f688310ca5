package de.fraunhofer.idmt.hsa.Silometer;

/**
 * Callbacks for recording start, finish and cancel.
 */
public interface RecorderListener {
	public void onRecordingStarted();
	public void onRecordingFinished();
	public void onRecordingCancelled();
}
