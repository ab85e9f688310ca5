package de.fraunhofer.idmt.hsa.Silometer;

/**
 * Callbacks for classification: start, result code rc, and cancel.
 */
public interface ClassifierListener {
	public void onClassificationStarted();

	public void onResult (int rc);

	public void onClassificationCancelled();

}
