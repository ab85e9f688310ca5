/*
 * Phases of the cough test that CoughClassifierFragment steps through.
 */
package de.fraunhofer.idmt.hsa.Silometer;

public enum CoughClassifierState
{
	kIdle,
	kProcessing_Recorder,
	kProcessing_Transition,
	kProcessing_Classifier
}
