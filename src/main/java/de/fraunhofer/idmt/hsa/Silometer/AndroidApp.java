/*
 * Holds process-wide state for the app. onCreate stores the Application object in instance, and
 * every static helper here reads it, so those helpers only work after the platform has created the
 * application. One AudioRecorder and one ClassifierThread are created lazily and shared by all
 * screens, and one MediaPlayer at a time plays a bundled sound. stopAll halts whichever of these
 * exist, and the activities set and clear the paused flag to detect that the app went to the
 * background.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.app.Application;
import android.media.MediaPlayer;

public class AndroidApp extends Application
{
  protected static AndroidApp instance;

  protected static AudioRecorder audioRecorder   = null;
  protected static ClassifierThread classifierThread = null;
  protected static MediaPlayer  mediaPlayer    = null;
  protected static boolean      paused         = false;
  
  /**
   * Zero marks a value not yet computed, so a computed zero would be worked out again on every
   * call.
   */
  protected static float  cachedWebViewScale        = 0;
  protected static float  cachedWebViewScaleInverse = 0;
  
  protected static String contentBaseUrl     = null;
  
  public static AndroidApp getInstance( )
  {
    return instance;
  }
  
  public static String getAssetFileUrl( String fileName )
  {
      return (getContentBaseUrl() + "/" + fileName);
  }  
  
  protected static boolean isPaused()
  {
    return paused;
  }
  
  protected static void setPaused()
  {
    paused = true;
  }
  
  protected static void clearPaused()
  {
    paused = false;
  }
  
  public static float getWebViewScale()
  {
    if ( 0 != cachedWebViewScale )
      return cachedWebViewScale;
    
    float deviceDensityFactor = instance.getResources().getDisplayMetrics().density;
    float adjustFactor = Float.parseFloat( instance.getResources().getString( R.string.num_web_view_scale_adjust ) );
    
    return (deviceDensityFactor * adjustFactor);
  }
  
  public static float getWebViewScaleInverse()
  {
    if ( 0 != cachedWebViewScaleInverse )
      return cachedWebViewScaleInverse;
    
    float deviceDensityFactor = instance.getResources().getDisplayMetrics().density;
    float adjustFactor = Float.parseFloat( instance.getResources().getString( R.string.num_web_view_scale_adjust ) );
    
    // Example: a density of 2.0 and an adjust string of "100" give 0.01 × 100 / 2.0 = 0.5, which
    // is kept for later calls.
    cachedWebViewScaleInverse = 0.01f * adjustFactor / deviceDensityFactor;
    
    return cachedWebViewScaleInverse;
  }
  
  public static String getContentBaseUrl()
  {
    if ( null != contentBaseUrl )
      return contentBaseUrl;
    
    // Cached after the first call; getAssetFileUrl appends file names to it with a slash in
    // between.
    contentBaseUrl = "file:///android_asset/" + instance.getResources().getString( R.string.html_content_dir );
    
    return contentBaseUrl;
  }  
  
  public void playSound( String whichSound )
  {
    // The previous sound is released first, so only one player exists; a name other than dry1 or
    // prod1 then leaves mediaPlayer null and nothing plays.
    releasePlayer( );
    
    if ( whichSound.equalsIgnoreCase( "dry1" ) )
    {
      mediaPlayer = MediaPlayer.create( getApplicationContext( ), R.raw.dry1 );
    }
    else if ( whichSound.equalsIgnoreCase( "prod1" ) )
    {
      mediaPlayer = MediaPlayer.create( getApplicationContext( ), R.raw.prod1 );
    }
    
    if ( null != mediaPlayer )
    {
      mediaPlayer.setOnCompletionListener( new PlaybackCompletionListener( this ) );
      mediaPlayer.start( );
    }
  }
  
  public AudioRecorder getAudioRecorder()
  {
    if ( null == audioRecorder )
      audioRecorder = new AudioRecorder();
    
    return audioRecorder;
  }
    
  public ClassifierThread getClassifierThread()
  {
    if ( null == classifierThread )
      classifierThread = new ClassifierThread( );
    
    return classifierThread;
  }
    
  public void releasePlayer( )
  {
    if ( null != mediaPlayer )
    {
      mediaPlayer.release( );
      mediaPlayer = null;
    }
  }

  public void stopAll( )
  {
    if ( null != audioRecorder )
    {
      audioRecorder.stopRecording( );
    }
    
    if ( null != classifierThread )
    {
      classifierThread.stopClassification( );
    }
    
    releasePlayer( );
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate( );
    instance = this;
  }
}
