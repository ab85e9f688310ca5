package de.fraunhofer.idmt.hsa.Silometer;

/**
 * Callbacks for recording: start, result code rc, and recordChunk.
 */
public interface RecorderListener {
	public void onStart();

	public void onResult (int rc);

	public void recordChunk();

}
