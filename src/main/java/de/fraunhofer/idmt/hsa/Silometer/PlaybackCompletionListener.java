/*
 * Releases each player when its playback ends and clears the shared AndroidApp.mediaPlayer only if
 * it still refers to that same player.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final AndroidApp app;
	PlaybackCompletionListener(AndroidApp app) { this.app = app; }
	@Override
	public void onCompletion(MediaPlayer player) {
		player.release();
		if (AndroidApp.mediaPlayer == player) AndroidApp.mediaPlayer = null;
	}
}
