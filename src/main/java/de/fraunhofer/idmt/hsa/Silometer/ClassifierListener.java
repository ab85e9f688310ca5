package de.fraunhofer.idmt.hsa.Silometer;

/**
 * Callbacks for classification start, finish and cancel. onStart2 is the start callback.
 */
public interface ClassifierListener {
	public void onStart2();
	public void onFinish();
	public void onCancel();
}
