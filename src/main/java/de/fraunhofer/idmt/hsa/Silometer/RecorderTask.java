package de.fraunhofer.idmt.hsa.Silometer;

import android.os.AsyncTask;

public class RecorderTask extends AsyncTask<Void, Void, Integer> {
	final AudioRecorder recorder;
	
	protected RecorderTask(AudioRecorder recorder) {
		super();
		this.recorder = recorder;
	}

	// For calling from within doInBackground
	protected Integer recordInBackground (Void... args) { return recorder.recordToFile(); }
	
	// Runs on the UI thread before doInBackground() is executed
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before recording starts, so the start callback always comes first.
		recorder.onRecordingStarted();
	}

	// Runs in the background thread
	@Override
	protected Integer doInBackground (Void... args) { return recordInBackground(args); }

	// Runs on the UI thread when doInBackground() returns without being cancelled
	@Override
	protected void onPostExecute(final Integer argument) { handleResult(argument); }

	protected void handleResult(Integer argument) {
		// stopRequested separates a stop by the recorder from normal completion. Both reach this
		// path after doInBackground has returned.
		if (! recorder.stopRequested) {
			recorder.onRecordingFinished(argument);
		} else {
			recorder.onRecordingCancelled(argument);
		}
	}
	
	/**
	 * Called on the UI thread when the task was cancelled
	 */
	@Override
	protected void onCancelled(final Integer argument) { handleCancel(argument); }
	
	protected void handleCancel(Integer argument) {
		// AsyncTask passes the result if doInBackground returned one. It may be null when
		// cancelled earlier.
		recorder.onRecordingCancelled(argument);
	}

}
