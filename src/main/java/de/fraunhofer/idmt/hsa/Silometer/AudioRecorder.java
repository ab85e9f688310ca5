/*
 * Records microphone audio at 8000 Hz mono on a background RecorderTask and splits it into
 * 1024-sample frames that a native activity detector examines. Recording ends when the detector
 * reports inactivity, when pauseRecording clears isRecording, or when stopRecording sets
 * stopRequested. startRecording creates the task, whose callbacks set and reset the two flags and
 * the task reference and forward to the listener. Unless a stop was requested, the collected
 * samples are written as little-endian floats to silometer/silometer.bin on external storage, the
 * file ClassifierThread reads.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioRecorder
{
  protected boolean isRecording;
  protected boolean stopRequested;
  
  RecorderListener listener = null;
  
  protected RecorderTask recordingTask = null;
  
  static
  {
    // Runs once when the class is loaded, before any native method below can be called.
    System.loadLibrary( "HsaAndroidRecordingActivityDetection" );
  }  
  protected native int RecordingActivityDetection_Initialize(int L, int fs, int m0, int n, int keep, int peakdetection_factor);
  protected native int RecordingActivityDetection_IsInactive();
  protected native int RecordingActivityDetection_Process(float buffer[]);
  protected native int RecordingActivityDetection_Uninitialize();
  
  //
  // Listener registration and recording control
  //

  void setListener( RecorderListener listener )
  {
    this.listener = listener;
  }
  
  public boolean startRecording()
  {
    boolean retval = false;
    
    // At most one task exists; while one does, this returns false until a finished or cancelled
    // callback clears recordingTask.
    if ( null == this.recordingTask )
    {
      this.recordingTask = new RecorderTask( this );
      this.recordingTask.execute( );
      if ( AsyncTask.Status.RUNNING == this.recordingTask.getStatus( ) )
      {
        retval = true;
      }
    }
    return retval;
  }
  
  public boolean pauseRecording() 
  { 
    boolean retval = false;
    
    if (null != this.recordingTask)
    {
      // Ends the read loop the same way inactivity does, so the samples gathered so far are still
      // written to the file, unlike with stopRecording.
      this.isRecording = false;
      retval = true;
    }
    return retval;
  }

  public boolean stopRecording()
  {
    boolean retval = false;
    
    if ( null != this.recordingTask )
    {
      // Only raises a flag that the read loop checks between reads; the task runs until the loop
      // ends, and then no file is written.
      this.stopRequested = true;
      retval = true;
    }    
    return retval;
  }
  
  //
  // Task callbacks
  //
  
  protected void onRecordingStarted( )
  {
    // isRecording starts false, so the loop in recordToFile only runs once this callback has set
    // it.
    this.isRecording   = true;
    this.stopRequested = false;
    
    if ( null != this.listener )
    {
      this.listener.onRecordingStarted( );
    }
  }
    
  protected void onRecordingFinished( int error )
  {
    this.recordingTask = null;
    this.isRecording   = false;
    this.stopRequested = false;
    
    if ( null != this.listener )
    {
      this.listener.onRecordingFinished( );
    }
  }
  
  protected void onRecordingCancelled( int error )
  {
    this.recordingTask = null;
    this.isRecording   = false;
    this.stopRequested = false;
    
    if ( null != this.listener )
    {
      this.listener.onRecordingCancelled( );
    }
  }
  
  //
  // Records audio to file
  //
  
  protected int recordToFile()
  {
    int                  retval       = 0;
    AudioRecord          recorder;
    
    // 79872 = 78 × 1024 samples, just under 10 seconds at 8000 Hz.
    float                fpSamples[]  = new float [ 79872 ];
    short                siSamples[]  = new short [ 1024 ];
    float                fpFrame[]    = new float [ 1024 ];
    int                  bufferSize;
    int                  sampleCount;
    int                  sampleCountToDetect;
    int                  i;
    
    File                 myOutputDir  = Environment.getExternalStorageDirectory( );
    String               myOutputFile = myOutputDir.getAbsolutePath( ) + "/silometer/silometer.bin";
    FileOutputStream     foutstream   = null;
    ByteBuffer           byteBuf;
    byte                 byteArray[];

    // configure recorder
    
    bufferSize = AudioRecord.getMinBufferSize( 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT );
    // getMinBufferSize returns a byte count or a negative error code; either way the size is
    // raised to at least 1024.
    if ( bufferSize < fpFrame.length )
      bufferSize = fpFrame.length;
    
    recorder = new AudioRecord( MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize );
    if ( recorder.getState( ) != AudioRecord.STATE_INITIALIZED )
    {
      retval = -1;
    }
    else
    {
      RecordingActivityDetection_Initialize( fpFrame.length, 8000, 23, 78, -48, 1000 );
      
      sampleCount         = 0;
      // A frame is processed each time sampleCount reaches the next multiple of 1024: after 1024
      // samples the frame holds samples 0–1023, after 2048 it holds 1024–2047.
      sampleCountToDetect = fpFrame.length;
      
      recorder.startRecording( );
      
      while ( isRecording && !stopRequested )
      {
        // If read returns a negative error code, the for loop adds nothing and the outer loop
        // reads again.
        int len = recorder.read( siSamples, 0, fpFrame.length );

        for ( i = 0 ; i < len ; ++i )
        {
          fpSamples[ sampleCount ] = 3.0601626e-05f * siSamples[ i ];
          
          if ( ++sampleCount == sampleCountToDetect )
          {
            sampleCountToDetect += fpFrame.length;
            System.arraycopy( fpSamples, sampleCount - fpFrame.length, fpFrame, 0 , fpFrame.length );
            RecordingActivityDetection_Process( fpFrame );
            if ( RecordingActivityDetection_IsInactive( ) != 0 )
            {
              // activity has ended: stop recording
              isRecording = false;
              // The break leaves the inner loop and the cleared isRecording ends the outer one;
              // samples left in siSamples after this point are dropped.
              break;
            }
          }
        }
      }
      recorder.stop( );
      
      RecordingActivityDetection_Uninitialize( );
      
      recorder.release( );
      
      // Reached after inactivity or a pause; only a requested stop skips writing.
      if ( !stopRequested )
      {
        // Four bytes per float, so 2048 samples give an 8192-byte file.
        byteArray = new byte [ sampleCount * 4 ];
        byteBuf = ByteBuffer.wrap( byteArray );
        byteBuf.order( ByteOrder.LITTLE_ENDIAN );
        byteBuf.asFloatBuffer( ).put( fpSamples, 0, sampleCount );
        
        try
        {
          // If the file cannot be opened, nothing is written and retval is -1.
          foutstream = new FileOutputStream( myOutputFile );
        }
        catch ( FileNotFoundException e )
        {
          e.printStackTrace( );
          retval = -1;
        }
        
        try
        {
          if ( null != foutstream )
          {
            foutstream.write( byteArray );
          }
        }
        catch (IOException eIO)
        {
          eIO.printStackTrace( );
          retval = -1;
        }
        finally
        {
          if ( null != foutstream )
          {
            try
            {
              foutstream.close( );
            }
            catch (IOException eIO)
            {
              eIO.printStackTrace( );
            }
          }
        }
        
        // A recording that failed, an earlier or a partly written one, is removed, so the
        // classifier cannot take it for this one.
        if ( 0 != retval )
          new File( myOutputFile ).delete( );
      }
      
    }
    
    // 0 on success, -1 if the recorder did not initialize or the file could not be opened or
    // written.
    return retval;
  }
}
