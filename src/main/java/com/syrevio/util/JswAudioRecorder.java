/*
 * Captures 16-bit mono PCM from the microphone on a background thread and hands each chunk of up
 * to 640 bytes to an IRecorderApi sender. startRecord starts one thread. stopRecord clears the
 * volatile recording flag and waits for that thread to finish. The thread builds the AudioRecord
 * on its first loop pass and stops and releases it when the loop ends.
 */
package com.syrevio.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.fenvarel.ifaces.IRecorderApi;
import com.jswutils.MLog;

public class JswAudioRecorder {
	
    private static final String TAG = "JswAudioRecorder";
	private static final MLog Log = new MLog(false);

	private final Object syncObj = new Object();
	private volatile boolean recording = false;
    /**
     * Used as the sample rate in Hz; it is read only when the thread builds the recorder, so set
     * it before startRecord.
     */
    private int audioBitrate = 8000;
    private IRecorderApi sender = null;
    /**
     * 640 bytes hold 320 16-bit samples, which is 40 ms of audio at 8000 Hz.
     */
    private static final int PCM_RECORD_SIZE = 640;
    

	
	public void setSender(IRecorderApi sender) {
		this.sender = sender;
	}

	
	private ThreadRecorder recorderThread = null;
	
	public void startRecord() {
		// A second call while a thread exists does nothing.
		if (recorderThread == null) {
			recorderThread = new ThreadRecorder();
			recording = true;
			recorderThread.start();
			
		}
	}
	
	public void stopRecord() {
		if (recorderThread != null) {
			recorderThread.stopThread();
		}
	}

	
	class ThreadRecorder extends Thread {	
		@Override
		public void run() {
			boolean initRecorder = true;
			AudioRecord audioRecord = null;
			
			// Raises the priority of the recording thread itself, since run executes on it.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			super.run();
			byte[] audioBuffer = new byte[PCM_RECORD_SIZE];

			while (recording) {
				if (initRecorder) {
					Log.d(TAG, "Init Recorder");
					int minRecBuffSize = AudioRecord.getMinBufferSize(audioBitrate,  
			        		AudioFormat.CHANNEL_IN_MONO,  AudioFormat.ENCODING_PCM_16BIT);
					
					Log.d("JswTest", "Init Recorder");
					try {
						audioRecord = new AudioRecord(
				                MediaRecorder.AudioSource.MIC,           
				                audioBitrate,  
				                AudioFormat.CHANNEL_IN_MONO,          
				                AudioFormat.ENCODING_PCM_16BIT,           
				                minRecBuffSize);
						audioRecord.startRecording();
					} catch (RuntimeException e) {
						Log.d(TAG, "Init Recorder failed");
						if (audioRecord != null) {
							audioRecord.release();
							audioRecord = null;
						}
						// On a build failure the flag is cleared so isRecording reports false and
						// the loop exits.
						recording = false;
						break;
					}
					initRecorder = false;
				}

				// Reads up to 640 bytes; negative error codes are not forwarded.
				int read = audioRecord.read(audioBuffer, 0, PCM_RECORD_SIZE);

				if (read > 0) {
					
					if (sender != null) {
						// Forwards only the bytes actually read, with 0 and 2 passed through
						// unchanged.
						sender.sendPCMAudioDataToDevice(audioBuffer, read, 0, (byte)2);
					}

				}
				
			}
			
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
			}
			
			// Both this line and stopThread clear the field, so a later startRecord can start a
			// new thread.
			recorderThread = null;
			Log.d(TAG, "Leave ThreadRecorder thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stop ThreadRecorder Entry");
			recording = false;
			try {
				if (isAlive()) {
					try {
						// join waits for run to exit, so the AudioRecord has been released when
						// stopRecord returns.
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			
			recorderThread = null;
			
			Log.d(TAG, "stop ThreadRecorder Exit");
		}
	};
	 	

	public boolean isRecording() {
		return recording;
	}

	private void setAudioData(byte[] buf, int size) {
		Log.d(TAG, "Send Data Size=" + size);		
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}
}
