/*
 * Runs one cough test: a first button press starts audio recording, a second press stops it, and
 * the finished recording goes to a classifier whose label picks a result page. The state field
 * tracks the phase. Recorder and classifier callbacks move it forward, while the button handler
 * acts only in idle or recording. The shared recorder and classifier come from the app singleton
 * in onActivityCreated and are unhooked in onDetach. View references live from onCreateView to
 * onDestroyView, so every UI helper null-checks them.
 */
package de.fraunhofer.idmt.hsa.Silometer;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class CoughClassifierFragment extends Fragment implements ClassifierListener, RecorderListener
{
	/**
	 * Fetched in onActivityCreated with this fragment as its listener, and released in onDetach.
	 */
	protected AudioRecorder recorder = null;
	protected ClassifierThread classifier = null;
	/**
	 * showResult calls openResult on this for labels 0 to 2, so it must be set before a result
	 * arrives.
	 */
	public MainMenu_Activity mainMenu = null;
	protected ScrollView scrollView = null;
	protected ProgressBar activityIndicator = null;
	protected Button startButton = null;
	protected TextView statusLabel = null;
	/**
	 * Normal cycle: kIdle, kProcessing_Transition, kProcessing_Recorder, kProcessing_Transition,
	 * kProcessing_Classifier, then back to kIdle in onResult.
	 */
	protected CoughClassifierState state = CoughClassifierState.kIdle;

	/**
	 * Acts only from idle with a recorder attached. The state stays in transition until
	 * onRecordingStarted moves it to kProcessing_Recorder.
	 */
	void startRecording()
	{
		if (CoughClassifierState.kIdle == state && null != recorder)
		{
			state = CoughClassifierState.kProcessing_Transition;
			showStatus("Aufnahme wird gestartet ...");
			setActivityIndicatorVisible(true);
			recorder.startRecording();
		}
	}

	/**
	 * Acts only while recording. onRecordingFinished then carries on from the transition state into
	 * classification.
	 */
	void stopRecording()
	{
		if (CoughClassifierState.kProcessing_Recorder == state && null != recorder)
		{
			state = CoughClassifierState.kProcessing_Transition;
			showStatus("Aufnahme wird gestoppt ...");
			recorder.pauseRecording();
		}
	}

	/**
	 * Requires the transition state, which onRecordingFinished sets just before calling this.
	 * onClassificationStarted later moves it to kProcessing_Classifier.
	 */
	void startClassifying()
	{
		if (CoughClassifierState.kProcessing_Transition == state && null != classifier)
		{
			state = CoughClassifierState.kProcessing_Transition;
			showStatus("Verarbeitung wird gestartet ...");
			classifier.startClassification();
		}
	}
	
	/**
	 * The switch has no case for the transition or classifier states, so taps while a start, stop
	 * or classification is pending do nothing.
	 */
	public void OnButtonClicked(View view)
	{
		switch (state)
		{
			case kIdle:
				startRecording();
				break;
			case kProcessing_Recorder:
				stopRecording();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_cough_classifier, container, false);
		scrollView = (ScrollView)view.findViewById(R.id.fragment_CoughClassifier_ScrollView);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebView webView = (WebView)view.findViewById(R.id.fragment_CoughClassifier_WebViewHeader);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new SiloWebViewClient());
		webView.loadUrl(AndroidApp.getAssetFileUrl("CoughClassifier_Header.html"));
		webView = (WebView)view.findViewById(R.id.fragment_CoughClassifier_WebViewFooter);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new SiloWebViewClient());
		webView.loadUrl(AndroidApp.getAssetFileUrl("CoughClassifier_Footer.html"));
		activityIndicator = (ProgressBar)view.findViewById(R.id.fragment_CoughClassifier_ActivityIndicator);
		statusLabel = (TextView)view.findViewById(R.id.fragment_CoughClassifier_StatusLabel);
		startButton = (Button)view.findViewById(R.id.fragment_CoughClassifier_ButtonStart);
		
        // Multiplies the label's current size by the inverse web view scale.
        statusLabel.setTextSize(statusLabel.getTextSize() * AndroidApp.getWebViewScaleInverse());
        // Writes the ready text and button label into the fresh views and sets state back to
        // kIdle.
        resetToIdle();

		// Masking screenLayout keeps only the size bits; on small screens the two paper frames are
		// hidden.
		if (Configuration.SCREENLAYOUT_SIZE_SMALL == (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK))
		{
			view.findViewById(R.id.fragment_CoughClassifier_PaperFrame_1).setVisibility(View.GONE);
			view.findViewById(R.id.fragment_CoughClassifier_PaperFrame_3).setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onRecordingStarted()
	{
		// Recorder callback; from here a button press routes to stopRecording.
		state = CoughClassifierState.kProcessing_Recorder;
		showStatus("Bitte husten Sie jetzt ...");
        updateStartButton("Husten-Test abschließen", true);
	}

	@Override
	public void onResult(int classLabel)
	{
		// Runs first for every label, including unknown ones, so the fragment always ends in idle
		// and an error keeps its message.
		resetToIdle();
		showResult(classLabel);
	}

	/**
	 * The null checks let this run before onCreateView or after onDestroyView() has cleared the
	 * views.
	 */
	void showStatus(String text)
	{
		if (null != statusLabel)
			statusLabel.setText(text);
	}

	void updateStartButton(String text, boolean isEnabled)
	{
		if (null != startButton)
		{
			startButton.setText(text);
			startButton.setEnabled(isEnabled);
		}
	}
	
	@Override
	public void onRecordingFinished()
	{
		// The button is blanked and disabled here and stays so until resetToIdle re-enables it.
		state = CoughClassifierState.kProcessing_Transition;
        showStatus("Aufnahme abgeschlossen.");
        updateStartButton("", false);
        startClassifying();
	}

	/**
	 * Label 0 maps to the dry, 1 to the productive and 2 to the unknown page. For example, label 1
	 * opens Result_CoughProductive.html. Any other label shows the error text, re-enables the
	 * button and returns without opening a page.
	 */
	void showResult(int classLabel)
	{
		String resultFileName = "";
		switch (classLabel)
		{
			case 0:
				showStatus("Trokener Reizhusten");
				resultFileName = "Result_CoughDry.html";
				break;
			case 1:
				showStatus("Produktiver Husten");
				resultFileName = "Result_CoughProductive.html";
				break;
			case 2:
				showStatus("Keine Erkennung möglich");
				resultFileName = "Result_CoughUnknown.html";
				break;
			default:
				showStatus("Fehler! Bitte versuchen sie es erneut.");
				updateStartButton("Husten-Tester starten", true);
				return;
		}
		mainMenu.openResult(resultFileName);

		// Overwrites the result text just shown, so for labels 0 to 2 the label ends on the ready
		// message and only the opened page shows the outcome, while an error label keeps its
		// message.
		resetToIdle();
	}
	
	void setActivityIndicatorVisible(boolean visible)
	{
		if (null != activityIndicator)
			activityIndicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onRecordingCancelled()
	{
		resetToIdle();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);

		AndroidApp app = AndroidApp.getInstance();
		// The null checks keep the first recorder and classifier if this runs again, and each one
		// gets this fragment as its listener.
		if (null == recorder)
		{
			recorder = app.getAudioRecorder();
			recorder.setListener(this);
		}
		if (null == classifier)
		{
			classifier = app.getClassifierThread();
			classifier.setListener(this);
		}
	}

	@Override
	public void onClassificationStarted()
	{
		state = CoughClassifierState.kProcessing_Classifier;
        showStatus("Verarbeitung läuft. Bitte warten ...");
        updateStartButton("", false);
	}

	@Override
	public void onClassificationCancelled()
	{
		resetToIdle();
	}

	@Override
	public void onDestroyView()
	{
		// Drops the view references so the null checks skip them. The recorder and classifier stay
		// attached until onDetach().
		scrollView = null;
		activityIndicator = null;
		statusLabel = null;
		startButton = null;
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		// Clears the listeners before dropping the references so callbacks stop reaching a
		// detached fragment.
		if (null != recorder)
			recorder.setListener(null);
		if (null != classifier)
			classifier.setListener(null);
		recorder = null;
		classifier = null;
		super.onDetach();
	}

    /**
     * Shared end point for results, both cancellations and view creation.
     */
    void resetToIdle()
    {
        state = CoughClassifierState.kIdle;
        showStatus("Husten-Tester bereit.");
        updateStartButton("Husten-Tester starten", true);
    	setActivityIndicatorVisible(false);
    }
}
