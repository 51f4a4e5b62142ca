/*
 * Records camera video with microphone audio into a new MP4 under ZTVideo on external storage,
 * starting as soon as the preview surface exists. A one-second ticker drives the progress bar and
 * stops recording at MAX_SECONDS, and the stop button ends it sooner. Stopping passes the file
 * name to XianChangJuBaoActivity and closes the screen. releaseRecorder frees the recorder and
 * cancels the ticker whether recording ends, fails to start or the activity is destroyed.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.prisaria.event.beans.FinishRecordEvent;
import java.io.File;

/** Records a video of the scene on the SurfaceView until btnstoprecord, then hands the file to the report. */
public class RecordVideoActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Also the progress bar's maximum, so the bar is full exactly when the ticker stops recording.
	 */
	private static final int MAX_SECONDS = 60;
	private SurfaceView surfaceview = null;
	private ProgressBar progressBar = null;
	private Button btnstoprecord = null;
	private MediaRecorder recorder = null;
	private String strFileName = "";
	private int seconds = 0;
	private final Handler handler = new Handler();
	/**
	 * First posted one second after start, then reposts itself each second; on the 60th tick it
	 * calls stopRecord instead of reposting.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			progressBar.setProgress(++seconds);
			if (seconds >= MAX_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public void InitUI() {
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		btnstoprecord = (Button) findViewById(R.id.btnstoprecord);
		progressBar.setMax(MAX_SECONDS);
		surfaceview.getHolder().addCallback(this);
		btnstoprecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecord();
			}
		});
	}

	private void startRecord(SurfaceHolder holder) {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "ZTVideo");
		dir.mkdirs();
		// Named by the start time in milliseconds, so each recording gets its own file.
		strFileName = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
		try {
			recorder = new MediaRecorder();
			// MediaRecorder needs sources before the output format, the format before encoders and
			// output file, and prepare before start; a wrong order throws into the catch below.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(strFileName);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
			handler.postDelayed(ticker, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// Leaves recorder null, so a later stopRecord just finishes the screen.
			releaseRecorder();
			Toast.makeText(this, "录像启动失败", Toast.LENGTH_LONG).show();
		}
	}

	private void releaseRecorder() {
		// Cancelling the ticker first keeps a pending tick from calling stopRecord after release.
		handler.removeCallbacks(ticker);
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** Stops the recording, hands the file to the on-scene report and returns to it. */
	public void stopRecord() {
		// With no running recording, e.g. after a failed start, the screen finishes with no file
		// handed over and no OK result.
		if (recorder != null) {
			recorder.stop();
			releaseRecorder();
			FinishRecordEvent event = new FinishRecordEvent();
			event.setStrFileName(strFileName);
			XianChangJuBaoActivity.HandleFinishRecord(event);
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The null check stops a recreated surface from starting a second recorder while one is
		// running.
		if (recorder == null) {
			startRecord(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recordvideo);
		InitUI();
	}

	@Override
	protected void onDestroy() {
		// A recording cut off here is freed but its file is never handed to the report.
		releaseRecorder();
		super.onDestroy();
	}
}
