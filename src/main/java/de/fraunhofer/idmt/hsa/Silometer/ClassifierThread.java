/*
 * Runs the native classifier on a background ClassifierTask, using the same pattern as
 * AudioRecorder. startClassification creates at most one task, its callbacks clear the task
 * reference and notify the listener, and stopClassification cancels it. runClassification passes
 * the native code the recording written by AudioRecorder and the three model files that
 * MainMenu_Activity copies into the same silometer directory.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class ClassifierThread
{
  ClassifierListener listener = null;
  protected ClassifierTask classificationTask = null;
  
  public native int Classifier_ClassificationStart(String binfile, String resfiles[]);
  public native int Classifier_ClassificationAbort();

  static
  {
    System.loadLibrary("HsaAndroidClassifier");
  }
  
  void setListener(  ClassifierListener listener )
  {
    this.listener = listener;
  }
  
  public boolean startClassification()
  {
    boolean retval = false;
    
    if ( null == this.classificationTask )
    {
      this.classificationTask = new ClassifierTask( this );
      this.classificationTask.execute( );
      
      if ( AsyncTask.Status.RUNNING == this.classificationTask.getStatus( ) )
      {
        retval = true;
      }
    }
    return retval;
  }
  
  public boolean stopClassification()
  {
    boolean retval = false;
    
    if ( null != this.classificationTask )
    {
      // The task is cancelled with interruption, and the native abort is called as well so that
      // the native run is also asked to stop.
      this.classificationTask.cancel( true );
      Classifier_ClassificationAbort( );
      retval = true;
    }
    return retval;
  }
  
  protected void onClassificationStarted( )
  {    
    if ( null != this.listener )
    {
      this.listener.onClassificationStarted( );
    }
  }
    
  protected void onClassificationFinished( int result )
  {
    // Clearing the reference lets startClassification create a new task; the native result is
    // passed on to the listener unchanged.
    this.classificationTask = null;
    
    if ( null != this.listener )
    {
      this.listener.onResult( result );
    }
  }
  
  protected void onClassificationCancelled( int result )
  {
    this.classificationTask = null;
    
    if ( null != this.listener )
    {
      this.listener.onClassificationCancelled( );
    }
  }
  
  //
  // Run classification
  //
  
  protected int runClassification()
  {
    File   myStorageDir = Environment.getExternalStorageDirectory( );
    String myInputDir   = myStorageDir.getAbsolutePath() + "/silometer";
    String myInputFile  = myInputDir + "/silometer.bin";
    String myResFiles[] = { myInputDir + "/res31023.c00", myInputDir + "/res31023.c01", myInputDir + "/res31023.c02" };
    
    return Classifier_ClassificationStart( myInputFile, myResFiles );
  }
}
