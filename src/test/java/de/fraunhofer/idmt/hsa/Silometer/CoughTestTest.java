/*
 * Drives the tab host's cough test end to end under Robolectric, feeding scripted samples to the
 * shadow microphone. Each test resets the static AndroidApp state and opens the tab host with
 * TaskID 0. It then presses the start button and steps the main looper until the recorder and
 * classifier thread have posted their result. The checks cover the label shown in each state, the
 * length of the written recording, which result page is started for result, and what a pause or a
 * return from the result screen does.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;

/** Cough test, result screen, leaving and coming back. */
@RunWith(RobolectricTestRunner.class)
public class CoughTestTest
{
  private ActivityController<MainMenu_Activity> controller;
  private MainMenu_Activity menu;
  private CoughClassifierFragment tab;
  /**
   * The recorder writes this file on external storage; its length shows how much audio was kept.
   */
  private final File recording = new File( Environment.getExternalStorageDirectory( ), "silometer/silometer.bin" );

  @Before
  public void openClassifierTab( )
  {
    // These statics outlive a single activity, so a paused flag, recorder or classifier thread
    // left by one test would change the next.
    AndroidApp.paused = false;
    AndroidApp.audioRecorder = null;
    AndroidApp.classifierThread = null;
    ShadowAudioRecord.clearSource( );
    controller = Robolectric.buildActivity( MainMenu_Activity.class, new Intent( ).putExtra( "TaskID", 0 ) ).setup( );
    menu = controller.get( );
    tab = menu.coughClassifierFragment;
  }

  /** The microphone: loud samples first, silence after them. */
  private static ShadowAudioRecord.AudioRecordSource burst( final int loudSamples )
  {
    return new ShadowAudioRecord.AudioRecordSource( )
    {
      int position = 0;
      @Override public int readInShortArray( short[] data, int offset, int size, boolean blocking )
      {
        // position keeps counting across reads, so the loud part can span several calls. For
        // example, with 1000 loud samples and a read asking for 1024, the first call writes 1000
        // samples alternating between +10000 and -10000, followed by 24 zeros.
        for ( int i = 0 ; i < size ; i++ )
          data[ offset + i ] = (short) ( position++ < loudSamples ? ( i % 2 == 0 ? 10000 : -10000 ) : 0 );
        return size;
      }
    };
  }

  /**
   * Gives the background threads up to 2000 rounds of about 5 ms each. Every round runs the main
   * looper's posted tasks. The test fails if the condition is still false after the last round.
   */
  private static void waitFor( BooleanSupplier condition ) throws InterruptedException
  {
    for ( int i = 0 ; i < 2000 && !condition.getAsBoolean( ) ; i++ )
    {
      shadowOf( Looper.getMainLooper( ) ).idle( );
      Thread.sleep( 5 );
    }
    assertTrue( condition.getAsBoolean( ) );
  }

  private void pressStart( )
  {
    menu.findViewById( R.id.fragment_CoughClassifier_ButtonStart ).performClick( );
  }

  private String status( )
  {
    return ( (TextView) menu.findViewById( R.id.fragment_CoughClassifier_StatusLabel ) ).getText( ).toString( );
  }

  private String buttonText( )
  {
    return ( (Button) menu.findViewById( R.id.fragment_CoughClassifier_ButtonStart ) ).getText( ).toString( );
  }

  /** Records until the detector ends it and returns the result page that opens. */
  private String recordAndClassify( ) throws InterruptedException
  {
    pressStart( );
    assertEquals( "Bitte husten Sie jetzt ...", status( ) );
    assertEquals( "Husten-Test abschließen", buttonText( ) );
    // The shadow only records the intent for the result screen without showing it, so the test
    // reads the HtmlFile extra from that intent.
    waitFor( ( ) -> shadowOf( menu ).peekNextStartedActivityForResult( ) != null );
    IntentForResult started = shadowOf( menu ).getNextStartedActivityForResult( );
    assertEquals( 1, started.requestCode );
    assertEquals( CoughClassifierResult_Activity.class.getName( ), started.intent.getComponent( ).getClassName( ) );
    assertEquals( "Husten-Tester bereit.", status( ) );
    assertEquals( "Husten-Tester starten", buttonText( ) );
    // The tab is idle and ready again, which lets the first test record a second time without
    // reopening anything.
    assertEquals( CoughClassifierState.kIdle, tab.state );
    return started.intent.getStringExtra( "HtmlFile" );
  }

  @Test
  public void coughIsRecordedUntilQuietAndClassified( ) throws InterruptedException
  {
    // The short burst yields the dry-cough page; the longer burst below yields the productive one.
    ShadowAudioRecord.setSource( burst( 1000 ) );
    assertEquals( "Result_CoughDry.html", recordAndClassify( ) );
    // One active frame followed by 23 quiet ones ends the recording.
    assertEquals( 24 * 1024 * 4, recording.length( ) );

    ShadowAudioRecord.setSource( burst( 4000 ) );
    assertEquals( "Result_CoughProductive.html", recordAndClassify( ) );
  }

  @Test
  public void silenceRunsToFullBufferAndFindsNothing( ) throws InterruptedException
  {
    // After clearSource in the set-up no loud samples arrive, so the recording runs to its full
    // length and the classifier finds no cough.
    assertEquals( "Result_CoughUnknown.html", recordAndClassify( ) );
    assertEquals( 79872 * 4, recording.length( ) );
  }

  @Test
  public void stopButtonEndsRecordingAndClassifiesWhatWasRecorded( ) throws InterruptedException
  {
    // Two latches hold the recorder inside its second read until the test has pressed stop, so the
    // stop arrives while a read is in progress.
    final CountDownLatch secondRead = new CountDownLatch( 1 );
    final CountDownLatch stopped = new CountDownLatch( 1 );
    ShadowAudioRecord.setSource( new ShadowAudioRecord.AudioRecordSource( )
    {
      int reads = 0;
      @Override public int readInShortArray( short[] data, int offset, int size, boolean blocking )
      {
        // Only the first read is loud; the second one blocks until it is released.
        if ( reads++ > 0 )
        {
          secondRead.countDown( );
          try { stopped.await( ); } catch ( InterruptedException e ) { throw new IllegalStateException( e ); }
        }
        for ( int i = 0 ; i < size ; i++ )
          data[ offset + i ] = (short) ( reads == 1 ? 10000 : 0 );
        return size;
      }
    } );
    pressStart( );
    secondRead.await( );
    // A second press on the same button stops the recording; while the read is still held, the
    // label shows the stopping state.
    pressStart( );
    assertEquals( "Aufnahme wird gestoppt ...", status( ) );
    stopped.countDown( );

    waitFor( ( ) -> shadowOf( menu ).peekNextStartedActivityForResult( ) != null );
    assertEquals( "Result_CoughDry.html", shadowOf( menu ).getNextStartedActivityForResult( ).intent.getStringExtra( "HtmlFile" ) );
    // The file holds both reads made before the stop: the loud one and the held one.
    assertEquals( 2 * 1024 * 4, recording.length( ) );
  }

  @Test
  public void classifierErrorShowsMessageAndOpensNothing( ) throws InterruptedException
  {
    // Deletes one of the classifier models copied to external storage when the tab host opened, so
    // that classification fails.
    assertTrue( new File( Environment.getExternalStorageDirectory( ), "silometer/res31023.c02" ).delete( ) );
    pressStart( );
    waitFor( ( ) -> "Fehler! Bitte versuchen sie es erneut.".equals( status( ) ) );
    assertNull( shadowOf( menu ).peekNextStartedActivityForResult( ) );
    assertEquals( "Husten-Tester starten", buttonText( ) );
    assertEquals( CoughClassifierState.kIdle, tab.state );

    // A recording that cannot be written is an error.
    assertTrue( recording.getParentFile( ).renameTo( new File( Environment.getExternalStorageDirectory( ), "moved" ) ) );
    // With the storage folder moved away, the recorder cannot create its file and returns -1.
    assertEquals( -1, tab.recorder.recordToFile( ) );
  }

  @Test
  public void pressWhileClassifyingIsIgnored( )
  {
    // Puts the tab straight into the processing state without recording, so any recording task
    // seen afterwards could only have come from the press.
    tab.onClassificationStarted( );
    assertEquals( "Verarbeitung läuft. Bitte warten ...", status( ) );
    // Calls the activity's click handler directly, with the start button as the view.
    menu.OnButtonClicked( menu.findViewById( R.id.fragment_CoughClassifier_ButtonStart ) );
    assertEquals( CoughClassifierState.kProcessing_Classifier, tab.state );
    assertNull( tab.recorder.recordingTask );
  }

  @Test
  public void systemPauseStopsRecordingAndNextResumeCloses( ) throws InterruptedException
  {
    final CountDownLatch paused = new CountDownLatch( 1 );
    // Every read blocks until the latch is released, so the pause below lands while the recorder
    // is waiting inside a read.
    ShadowAudioRecord.setSource( new ShadowAudioRecord.AudioRecordSource( )
    {
      @Override public int readInShortArray( short[] data, int offset, int size, boolean blocking )
      {
        try { paused.await( ); } catch ( InterruptedException e ) { throw new IllegalStateException( e ); }
        return size;
      }
    } );
    pressStart( );
    controller.pause( );
    paused.countDown( );
    waitFor( ( ) -> "Husten-Tester bereit.".equals( status( ) ) );
    // A recording stopped by a pause is discarded rather than written and classified.
    assertFalse( recording.exists( ) );
    assertNull( shadowOf( menu ).peekNextStartedActivityForResult( ) );

    // The paused flag is still set, so the next resume closes the tab host.
    controller.resume( );
    assertTrue( menu.isFinishing( ) );
  }

  @Test
  public void systemPauseStopsClassification( ) throws InterruptedException
  {
    pressStart( );
    // Steps the main thread until the recording has ended and the classifier has started.
    for ( int i = 0 ; i < 2000 && tab.state != CoughClassifierState.kProcessing_Classifier ; i++ )
    {
      // Running one task at a time stops the stepping as soon as the state changes, whereas idle()
      // would run every queued task and could get past the classifying state before the pause.
      if ( shadowOf( Looper.getMainLooper( ) ).isIdle( ) )
        Thread.sleep( 5 );
      else
        shadowOf( Looper.getMainLooper( ) ).runOneTask( );
    }
    controller.pause( );
    waitFor( ( ) -> "Husten-Tester bereit.".equals( status( ) ) );
    // The pause also clears the classifier thread's task, and no result screen is started.
    assertNull( AndroidApp.classifierThread.classificationTask );
    assertNull( shadowOf( menu ).peekNextStartedActivityForResult( ) );
  }

  /** Opens the result screen as the classifier does, acts on it and hands its result back. */
  private CoughClassifierResult_Activity showResult( int buttonId, String link )
  {
    // The intent the shadow recorded from openResult is used to build a real result activity.
    menu.openResult( "Result_CoughDry.html" );
    Intent intent = shadowOf( menu ).getNextStartedActivityForResult( ).intent;
    CoughClassifierResult_Activity result = Robolectric.buildActivity( CoughClassifierResult_Activity.class, intent ).setup( ).get( );
    WebView page = result.resultFragment.webView;
    assertEquals( "file:///android_asset/html/Result_CoughDry.html", shadowOf( page ).getLastLoadedUrl( ) );
    // Once the page is shown, a silojump link asks the page script to open that section at once.
    shadowOf( page ).getWebViewClient( ).shouldOverrideUrlLoading( page, "silojump://idBedeutung" );
    assertEquals( "javascript:container_show('idBedeutung')", shadowOf( page ).getLastLoadedUrl( ) );
    if ( null != link )
      shadowOf( page ).getWebViewClient( ).shouldOverrideUrlLoading( page, link );
    else
      result.findViewById( buttonId ).performClick( );
    assertTrue( result.isFinishing( ) );
    // Hands the result code and intent back to the tab host, then idles the looper so any tab
    // change it posts runs.
    shadowOf( menu ).receiveResult( intent, shadowOf( result ).getResultCode( ), shadowOf( result ).getResultIntent( ) );
    shadowOf( Looper.getMainLooper( ) ).idle( );
    return result;
  }

  @Test
  public void resultScreenReturnsToTabHost( )
  {
    int[] tabButtons = { R.id.activity_CoughClassifierResult_TabBarButton_CoughClassifier,
      R.id.activity_CoughClassifierResult_TabBarButton_AboutCough, R.id.activity_CoughClassifierResult_TabBarButton_AboutTherapy,
      R.id.activity_CoughClassifierResult_TabBarButton_AboutApp };
    // Counting down from 3 makes each button ask for a tab other than the one before it; the host
    // starts on tab 0, so the first request goes to tab 3.
    for ( int task = 3 ; task >= 0 ; task-- )
    {
      showResult( tabButtons[ task ], null );
      assertEquals( task, menu.currentTab );
    }
    menu.selectTab( 1 );
    // Back keeps whatever tab was shown before the result screen.
    showResult( R.id.activity_CoughClassifierResult_Button_Back, null );
    assertEquals( 1, menu.currentTab );
    assertTrue( menu.aboutCoughFragment.isVisible( ) );

    // The imprint button selects the about tab and leaves the imprint scroll pending until its
    // page is ready.
    showResult( R.id.activity_CoughClassifierResult_Button_Impressum, null );
    assertEquals( 3, menu.currentTab );
    assertTrue( menu.aboutAppFragment.pendingImpressum );

    // A silolink from the result page selects that tab and keeps the section pending.
    showResult( 0, "silolink://AboutTherapy#idTherapieTrocken" );
    assertEquals( 2, menu.currentTab );
    assertEquals( "idTherapieTrocken", menu.aboutTherapyFragment.pendingSection );

    assertFalse( menu.isFinishing( ) );
    // The logo closes the tab host as well.
    showResult( R.id.activity_CoughClassifierResult_Button_Logo, null );
    assertTrue( menu.isFinishing( ) );
  }

  @Test
  public void systemPauseOfResultScreenClosesItAndTheTabHost( )
  {
    menu.openResult( "Result_CoughUnknown.html" );
    Intent intent = shadowOf( menu ).getNextStartedActivityForResult( ).intent;
    ActivityController<CoughClassifierResult_Activity> result = Robolectric.buildActivity( CoughClassifierResult_Activity.class, intent ).setup( );
    // After a pause and resume, the result screen closes and hands back TaskID 5; the tab host
    // closes when it receives that result.
    result.pause( ).resume( );
    Activity screen = result.get( );
    assertTrue( screen.isFinishing( ) );
    assertEquals( 5, shadowOf( screen ).getResultIntent( ).getIntExtra( "TaskID", -1 ) );
    shadowOf( menu ).receiveResult( intent, shadowOf( screen ).getResultCode( ), shadowOf( screen ).getResultIntent( ) );
    assertTrue( menu.isFinishing( ) );
  }
}
