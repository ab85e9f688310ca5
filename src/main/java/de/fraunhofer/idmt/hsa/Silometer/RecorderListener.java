package de.fraunhofer.idmt.hsa.Silometer;

/**
 * Callbacks for recording: start, result code rc, and recordChunk.
 */
public interface RecorderListener {
	public void onStarted();

	public void onResult (int rc);

	public void recordChunk();

}
