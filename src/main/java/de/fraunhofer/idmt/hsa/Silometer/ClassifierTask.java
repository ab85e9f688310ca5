package de.fraunhofer.idmt.hsa.Silometer;

import android.os.AsyncTask;

public class ClassifierTask extends AsyncTask<Void, Void, Integer> {
	final ClassifierThread thread;
	
	protected ClassifierTask(ClassifierThread thread) {
		super();
		this.thread = thread;
	}

	// For calling from within doInBackground
	protected Integer classifyInBackground (Void... args) { return thread.runClassification(); }

	// Runs on the UI thread before doInBackground() is executed
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before classification starts, so the start callback always comes
		// first.
		thread.onClassificationStarted();
	}

	// Runs in the background thread
	@Override
	protected Integer doInBackground (Void... args) { return classifyInBackground(args); }

	// Runs on the UI thread when doInBackground() returns without being cancelled
	@Override
	protected void onPostExecute(final Integer argument) { handleResult(argument); }

	protected void handleResult(Integer argument) {
		// Every normal completion counts as finished. Unlike the recorder task, there is no stop
		// check.
		thread.onClassificationFinished(argument);
	}
	
	/**
	 * Called on the UI thread when the task was cancelled
	 */
	@Override
	protected void onCancelled(final Integer argument) { handleCancel(argument); }
	
	protected void handleCancel(Integer argument) {
		// argument is null when the task was cancelled before doInBackground ran; that counts as
		// an error (-1).
		thread.onClassificationCancelled(null == argument ? -1 : argument);
	}

}
