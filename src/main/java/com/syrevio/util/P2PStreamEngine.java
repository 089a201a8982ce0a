/*
 * Receives a camera's video and audio over a peer-to-peer session, decodes the video onto a
 * Surface, plays the audio, and sends microphone PCM back to the device for intercom. startStream
 * starts three workers. A receive thread reads packets into pooled read buffers and sorts them by
 * stream type into a video queue or an audio queue. The video thread decodes from the first frame
 * with flag 0 onward, and the audio thread uses the first audio packet only to set up the player.
 * Consumed buffers go back to a free queue, and the volatile isStreaming flag is the stop signal
 * shared by all loops.
 */
package com.syrevio.util;

import android.view.Surface;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.IRecorderApi;
import com.fenvarel.ifaces.OnStreamEngineListener;
import com.jswutils.MLog;
import com.p2p.extend.Packet;
import com.p2p.pppp_api.JswP2PCmd;
import com.p2p.pppp_api.JswP2PReadResult;
import com.p2p.pppp_api.P2PCameraSteamIOTypeEnum;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class P2PStreamEngine implements IRecorderApi{
	private final String TAG = "JswP2PStreamEngine";
	private static final MLog Log = new MLog(false);
	
	/**
	 * Read timeout for each readCamData call; a timeout is not an error, because recvStreamData
	 * recycles the buffer and the loop keeps reading.
	 */
	private int streamTimeout = 500;
	private Surface surface = null;
	private int sessionHandle = -1;
	/**
	 * Passed with the handle on every read and send; setSessionKey stores the caller's array
	 * itself.
	 */
	private byte[] sessionKey = new byte[32];
	private byte channel = 0;
	private byte intercomChannel = 0;
	private int camIndex = 0;
	/**
	 * Volatile because three worker threads poll it from their loops while the caller's thread
	 * sets and clears it.
	 */
	private volatile boolean isStreaming = false;
	private boolean isEncrypted = true;
	
	protected final JswP2PCmd p2pcmd = new JswP2PCmd();
	ThreadRecvStream recvStreamThread = null;
	ThreadHandleVideo handleVideoThread = null;
	ThreadHandleAudio handleAudioThread = null;
	/**
	 * Bounds every offer and poll, so no producer or consumer blocks for more than 33 ms before it
	 * re-checks isStreaming.
	 */
	private final int QUEUE_TIMEOUT = 33;  //33 ms
	private final int MAX_QUEUE_SIZE = 100;
	
	private int audioBitrate = 8000;
	private boolean mute = false;
	private CamRecordStatusEnum recordStatus = CamRecordStatusEnum.UNKNOWN;
	
	private boolean hasVideo = false;
	private boolean hasAudio = false;
	private boolean isIntercom = false;
	/**
	 * Sleep before each video poll. startStream sets it to 50, and addVideoQueueItem lowers it by
	 * one per queued frame while more than 10 are pending, down to 30. Only startStream raises it
	 * again.
	 */
	private int videoWaitTime = 100; //100 ms
	
	private int skipNumber = 0;
	/**
	 * When positive, replaces the 15 ms pause between reads in the receive thread.
	 */
	private int fixedDelay = 0;
	private final HwH264Decoder h264Decoder = new HwH264Decoder();
	private final RawAudioPlayer audioPlayer = new RawAudioPlayer();
	private final JswAudioRecorder audioRecorder = new JswAudioRecorder();
	
	/**
	 * Pool of reusable read buffers, with capacity 201, while the video and audio queues hold at
	 * most 100 each; a buffer that cannot be pooled within 33 ms is simply dropped.
	 */
	BlockingQueue<JswP2PReadResult> freeQueue = new ArrayBlockingQueue<JswP2PReadResult>(201);
	BlockingQueue<JswP2PReadResult> videoQueue = new ArrayBlockingQueue<JswP2PReadResult>(MAX_QUEUE_SIZE);
	BlockingQueue<JswP2PReadResult> audioQueue = new ArrayBlockingQueue<JswP2PReadResult>(MAX_QUEUE_SIZE);
	OnStreamEngineListener listener = null;

	public Surface getSurface() {
		return surface;
	}

	public void setListener(OnStreamEngineListener listener) {
		this.listener = listener;
	}

	/**
	 * Stays false until a frame with flag 0 arrives; startStream and clearBuffer reset it, so
	 * decoding restarts from such a frame.
	 */
	private boolean getIFrame = false;
	/**
	 * Does nothing while already streaming. The decoder is set up before isStreaming is set and
	 * before the threads start, so the video thread never runs before init has been tried.
	 */
	public void startStream(final Surface mSurface) {
		if (!isStreaming) {
			surface = mSurface;
			getIFrame = false;
			Log.d(TAG, "StartStream Entry");
			recordStatus = CamRecordStatusEnum.UNKNOWN;
			hasVideo = false;
			hasAudio = false;
			videodata = 0;
			videoWaitTime = 50;
			videoQueue.clear();
			audioQueue.clear();
			initDecoder(mSurface);
			
			isStreaming = true;
			recvStreamThread = new ThreadRecvStream(); recvStreamThread.start();
			handleVideoThread = new ThreadHandleVideo(); handleVideoThread.start();
			handleAudioThread = new ThreadHandleAudio(); handleAudioThread.start();
			Log.d(TAG, "StartStream Exit");
		}
	}

	/**
	 * Discards queued packets without returning them to the pool; getFreeQueueItem allocates new
	 * buffers when the pool runs dry.
	 */
	public void clearBuffer() {
		getIFrame = false;
		videoQueue.clear();
		audioQueue.clear();
	}

	public void stopStream() {
		if(isStreaming) {
			Log.d(TAG, "StopStreamX");
			// Cleared first so every worker loop exits on its next check. The receive, video and
			// audio threads are all joined without a limit.
			isStreaming = false;
			if(h264Decoder != null) {
				h264Decoder.uninit();
			}
			
			if(audioPlayer != null) {
				audioPlayer.unInitPlayer();
			}
			
			if(recvStreamThread != null) {
				recvStreamThread.stopThread();
			}
			
			if(handleVideoThread != null) {
				handleVideoThread.stopThread();
			}
			
			if(handleAudioThread != null) {
				handleAudioThread.stopThread();
			}
	
			// Runs after the joins, once no worker is still taking from the queues;
			// addFreeQueueItem now refuses buffers, so these are not pooled.
			videoQueue.clear();
			audioQueue.clear();
		}
	}

	public P2PStreamEngine() {
	}

	public int getSessionHandle() {
		return sessionHandle;
	}
	
	public void setSessionHandle(int sessionHandle) {
		this.sessionHandle = sessionHandle;
	}

	public byte[] getSessionKey() {
		return sessionKey;
	}
	
	public void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	public byte getChannel() {
		return channel;
	}
	
	public void setChannel(byte channel) {
		this.channel = channel;
		
	}

	public int getCamIndex() {
		return camIndex;
	}

	public void setCamIndex(int camIndex) {
		this.camIndex = camIndex;
	}
	
	public boolean isEncrypted() {
		return isEncrypted;
	}
	
	public void setEncrypt(boolean encrypted) {
		this.isEncrypted = encrypted;
	}

	/**
	 * Returns true to keep the receive loop going and false to end it. If streaming stopped during
	 * the read, it returns false without queueing the filled buffer.
	 */
	private boolean recvStreamData() {
		JswP2PReadResult result = getFreeQueueItem();
		// 524288 bytes (512 KiB) requested for each read.
		result.requestBuffer(524288);
		try {
			p2pcmd.readCamData(sessionHandle, sessionKey, channel, result, streamTimeout, isEncrypted);
		} catch (JswGeneralException jge) {
			if(jge.getErrorType() == GeneralResultEnum.TIMEOUT) {
				addFreeQueueItem(result);
				return true;
			} else {
				Log.d(TAG, "Recv strean data error=" + jge.getMessage());
				return false;
			}
		}
		if(isStreaming) {
			if (isVideoType(result)) {
					addVideoQueueItem(result);
					// Record status comes from every video frame header; the listener is told only
					// when it differs from the last value, which startStream resets to UNKNOWN.
					CamRecordStatusEnum curStatus = getRecordStatus(result);
					if (curStatus != recordStatus) {
						Log.d(TAG, "Record Status Change=" + curStatus.toString());
						recordStatus = curStatus;
						//handle event
						if(listener != null) {
							listener.onRecordStatudChange(recordStatus);
						}
					}
			} else if (isAudioType(result)) {
				addAudioQueueItem(result);
				// hasAudio is reset in startStream, so onAudioData fires once per stream start.
				if (!hasAudio) {
					hasAudio = true;
					//handle first audio event
					if(listener != null) {
						listener.onAudioData();
					}
				}
			} else {
				// Packets that are neither video nor audio are not used and go straight back to
				// the pool.
				Log.d(TAG, "Return to freequeue");
				addFreeQueueItem(result);
			}
		} else {
			return false;
		}
		return true;
	}
	
	private CamRecordStatusEnum getRecordStatus(JswP2PReadResult result) {
		return CamRecordStatusEnum.getInstance(result.getStFrameHead().isRemoteRecording());
	}
	
	private boolean isVideoType(JswP2PReadResult result) {
		return result.getpStreamIOHead().getStreamIOType() == P2PCameraSteamIOTypeEnum.SIO_TYPE_VIDEO.getType();
	}
	
	private boolean isAudioType(JswP2PReadResult result) {
		return result.getpStreamIOHead().getStreamIOType() == P2PCameraSteamIOTypeEnum.SIO_TYPE_AUDIO.getType();
	}
	
	public int getStreamTimeout() {
		return streamTimeout;
	}

	public void setStreamTimeout(int streamTimeout) {
		this.streamTimeout = streamTimeout;
	}

	/**
	 * False when the queue stays full for 33 ms or the wait is interrupted; each caller decides
	 * what to do with the rejected buffer.
	 */
	private boolean addQueueItem(JswP2PReadResult result, BlockingQueue<JswP2PReadResult> queue) {
		try {
			return queue.offer(result, QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void addFreeQueueItem(JswP2PReadResult result) {
		if(!isStreaming) return;
		addQueueItem(result, freeQueue);
	}
	
	private void addVideoQueueItem(JswP2PReadResult result) {
		if(!isStreaming) return;
		// If the video queue stays full, the frame is dropped and its buffer recycled.
		if(!addQueueItem(result, videoQueue)) {
			addFreeQueueItem(result);
		} else {
			// videodata counts frames queued but not yet decoded; the video thread decrements it
			// only for frames it decodes.
			synchronized (videodataLock) {
				videodata++;
			}
			// Example: with 11 pending frames and a wait of 50 ms, each further queued frame takes
			// 1 ms off. Twenty such frames bring it to the floor of 30.
			if(videodata > 10 && videoWaitTime > 30) {
				videoWaitTime--;
				Log.d(TAG, "VideoQueue Sleeptime=" + videoWaitTime);
			}
		}
	}
	int videodata = 0;
	private final Object videodataLock = new Object();
	
	private void addAudioQueueItem(JswP2PReadResult result) {
		if(!isStreaming) return;
		if(!addQueueItem(result, audioQueue)) {
			addFreeQueueItem(result);
		}
	}
	
	/**
	 * Null on timeout or interrupt; callers treat null as "nothing available yet".
	 */
	private JswP2PReadResult getQueueItem(BlockingQueue<JswP2PReadResult> queue) {
		try {
			return queue.poll(QUEUE_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		return null;
	}
	
	private int bufferCount = 0;
	/**
	 * Allocates a fresh buffer when the pool yields nothing within 33 ms; bufferCount only counts
	 * these allocations for the log.
	 */
	private JswP2PReadResult getFreeQueueItem() {
		JswP2PReadResult result = getQueueItem(freeQueue);
		if(result != null) return result;
		bufferCount++;
		Log.d(TAG, "Creaet Stream Buffer " + bufferCount);
		return new JswP2PReadResult();
	}
	
	private JswP2PReadResult getVideoQueueItem() {
		return getQueueItem(videoQueue);
	}

	private int getAudioQueueSize() {
		return audioQueue.size();
	}
	
	private JswP2PReadResult getAudioQueueItem() {
		return getQueueItem(audioQueue);
	}

	/**
	 * Loops until isStreaming is cleared or a read fails other than by timeout. A read failure
	 * ends only this thread, since isStreaming stays true.
	 */
	class ThreadRecvStream extends Thread {
		public void run() {
			super.run();
			Log.d(TAG, "Enter Recv Stream thread");
			while (isStreaming) {
				if (!recvStreamData()) {
					break;
				}
				try {
					if (fixedDelay > 0) {
						Thread.sleep(fixedDelay);
					} else {
						Thread.sleep(15);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "Leave Recv Stream thread");
		}
		
		/**
		 * Blocks the caller until run returns, then clears the engine's reference; stopStream
		 * calls it after clearing isStreaming so the loop can end.
		 */
		public void stopThread() {
			Log.d(TAG, "stopRecvStreamThread Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}catch(NullPointerException ne){
				
			}
			recvStreamThread = null;
			Log.d(TAG, "stopRecvStreamThread Exit");
		}
	}

	/**
	 * Starts the decoder at 640x480. On failure it retries once after 300 ms and ignores the
	 * second result.
	 */
	private void initDecoder(Surface mSurface) {
		if(!h264Decoder.init(mSurface, 640, 480)) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			h264Decoder.init(mSurface, 640, 480);
		}
	}
	
	/**
	 * Frames polled before the first flag-0 frame are recycled undecoded. onFirstVideoFrame fires
	 * once the decoder reports output, at most once per stream start.
	 */
	class ThreadHandleVideo extends Thread {
		
		public void run() {
			super.run();
			Log.d(TAG, "Enter ThreadHandleVideo thread");
			while (isStreaming) {
				try {
					Thread.sleep(videoWaitTime);
				} catch (InterruptedException e) {
				   e.printStackTrace();
				}
				JswP2PReadResult result = getVideoQueueItem();
				if(result != null) {
					//check if the stream is starting with I frame
					if (!getIFrame && result.getStFrameHead().getFlag() == 0) {
						Log.d(TAG, "Get I Frame");
						getIFrame = true;
					}
					if (getIFrame) {
						synchronized (videodataLock) {
							videodata--;
						}
						h264Decoder.decodeFrame(result.getDataBuf(), result.getDataSize());
	
						if (!hasVideo && h264Decoder.getDecodeOutputCount() > 0) {
							hasVideo = true;
							//listener handle first video frame
							if(listener != null) {
								listener.onFirstVideoFrame();
							}
						}
					}
					// Every polled frame returns to the pool, whether it was decoded or skipped.
					addFreeQueueItem(result);
				}
			}
			Log.d(TAG, "Leave ThreadHandleVideo thread");
		}
		
		
		public void stopThread() {
			Log.d(TAG, "stop ThreadHandleVideo Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}catch(NullPointerException ne){
				
			}
			handleVideoThread = null;
			Log.d(TAG, "stop ThreadHandleVideo Exit");
		}
	}

	class ThreadHandleAudio extends Thread {
		public void run() {
			// The first audio packet only configures the player and is not played.
			boolean initFlag = true;
			Log.d(TAG, "Enter ThreadHandleAudio thread");
			setPriority(Thread.MAX_PRIORITY);
			super.run();
			Log.d(TAG, "Enter ThreadHandleAudio thread-2");
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			while (isStreaming) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				JswP2PReadResult result = getAudioQueueItem();
				if (result != null) {
					if (initFlag) {
						// init should set thread priority highest
						// channel config: 3 = stereo, 2 = mono
						int audioFormat = (result.getStFrameHead()
								.getAdpcmPreSample() == 1) ? 3
								: 2;
						int samplesPerFrame = result.getStFrameHead()
								.getAdpcmAudioIndex();
						int codecID = result.getStFrameHead().getCodecID();
						Log.d(TAG, "Init audio player codec = " + codecID
										+ " Channel=" + audioFormat);
						// The player takes the codec and frame layout from that first packet's
						// header and audioBitrate as it stands now; later setAudioBitrate calls do
						// not reach this player.
						audioPlayer.initPlayer(codecID, audioBitrate,
								audioFormat, 2, samplesPerFrame);
						initFlag = false;
						android.os.Process
								.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
					} else {
						// While muted or during intercom, packets are still drained and recycled,
						// so the audio queue does not fill up.
						if (!isMute() && !isIntercom) {
							audioPlayer.playData(result.getDataBuf(),
									result.getDataSize());
						}
					}
					addFreeQueueItem(result);
				}
			}
			Log.d(TAG, "Leave ThreadHandleAudio thread");
		}
		
		public void stopThread() {
			Log.d(TAG, "stop ThreadHandleAudio Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}catch(NullPointerException ne){
				
			}
			handleAudioThread = null;
			Log.d(TAG, "stop ThreadHandleAudio Exit");
		}
	}
	
	public boolean isMute() {
		return mute;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	public int getAudioBitrate() {
		return audioBitrate;
	}

	public void setAudioBitrate(int audioBitrate) {
		this.audioBitrate = audioBitrate;
	}

	public CamRecordStatusEnum getRecordStatus() {
		return recordStatus;
	}
	
	public int getWidth() {
		return h264Decoder.getWidth();
	}
	
	public int getHeight() {
		return h264Decoder.getHeight();
	}
	
	public double getFps() {
		return h264Decoder.getFps();
	}
	
	/**
	 * Registers this engine as the recorder's sender. Bumping the generation cancels any delayed
	 * unmute still pending from an earlier stopIntercom.
	 */
	public void startIntercom(byte channel)
	{
		Log.d(TAG, "Start Intercom");
		intercomChannel = channel;
		audioRecorder.setAudioBitrate(audioBitrate);
		audioRecorder.setSender(this);
		audioRecorder.startRecord();
		synchronized (intercomLock) {
			intercomGeneration++;
			isIntercom = true;
		}
	}

	private final Object intercomLock = new Object();
	/**
	 * Changed only under intercomLock; lets a delayed stop tell whether a newer intercom has
	 * started since.
	 */
	private int intercomGeneration = 0;
	
	/**
	 * Playback stays muted for 1500 ms after recording stops. Example: stop at 0 s, then start
	 * again at 1 s, raises the generation, so the check at 1.5 s fails and isIntercom stays true.
	 */
	public void stopIntercom()
	{
		Log.d(TAG, "Stop recorder");
		audioRecorder.stopRecord();
		final int generation;
		synchronized (intercomLock) {
			generation = intercomGeneration;
		}
		//keep playback muted for a while after recording stops
		Thread stopIntercom = new Thread() {
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (intercomLock) {
					if (generation == intercomGeneration) {
						isIntercom = false;
					}
				}
				Log.d(TAG, "Stop Intercom");
			}
		};
		stopIntercom.start();
	}

	/**
	 * Builds a 20-byte header followed by the PCM. For example, size 320 gives a 340-byte packet
	 * whose length field holds 336. Null data sends nothing, and the packet goes out on
	 * intercomChannel while the channel argument only fills byte 7.
	 */
	@Override
	public void sendPCMAudioDataToDevice(byte[] data, int size, int counter, byte channel) {
		// 4-byte stream IO head + 16-byte frame head
		int dataSize = size + 20;
		byte[] sendData = new byte[dataSize];
		Arrays.fill(sendData, (byte)0);
		//construct header
		byte[] dataLength = Packet.intToByteArray_Little(size + 16);
		
		System.arraycopy(dataLength, 0, sendData, 0, 4);
		// Overwrites the top byte of the little-endian length, so that field keeps only its low
		// three bytes.
		sendData[3] = P2PCameraSteamIOTypeEnum.SIO_TYPE_AUDIO.getType();
		
		if(data != null) {
			//0xff04
			sendData[4] = (byte)0xff;
			sendData[5] = (byte)0x04;
			sendData[7] = (byte)(channel & 0xff);
			
			//packet counter
			sendData[9] = (byte) (counter & 0xff);
			sendData[10] = (byte) (counter & 0xff);
			sendData[11] = (byte)((counter & 0xff00) >>> 8);

			//encode length
			byte[] encodeLength = Packet.intToByteArray_Little(size);
			System.arraycopy(encodeLength, 0, sendData, 12, 4);
			System.arraycopy(data, 0, sendData, 20, size);
			try {
				p2pcmd.sendAVData(sessionHandle, sessionKey, intercomChannel, sendData, sendData.length);
			} catch (JswGeneralException e) {
				Log.d(TAG, "Send Audio data fail" + sendData.length);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Zero or negative restores the default 15 ms pause between reads.
	 */
	public void setFixedDelay(int delay) {
		this.fixedDelay = delay;
	}
	
	public int getFixedDelay() {
		return this.fixedDelay;
	}
}
