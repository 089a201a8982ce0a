/*
 * Wraps an Android MediaCodec H.264 ("video/avc") decoder that renders decoded frames directly
 * onto a Surface. init builds, configures and starts the codec for a new surface. decodeFrame
 * pushes one encoded buffer in and pulls at most one output buffer out. uninit stops and releases
 * the codec. All three lock the per-instance syncObj, so calls from different threads are
 * serialized, and configure additionally runs under a lock shared by every instance. decodeFrame
 * also records the output size and a running frame rate for the getters, while the static hardware
 * flag is only stored and returned.
 */
package com.syrevio.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.p2p.extend.DebugName;

import java.io.IOException;
import java.nio.ByteBuffer;

public class HwH264Decoder {

	static public void setHardwareDecode(boolean flag)
	{
		mHardwareDecodeFlag = flag;
	}
	
	static public boolean isUseHardwareDecoer()
	{
		return mHardwareDecodeFlag;
	}
	
	/**
	 * Process-wide setting, default true, shared by every instance.
	 */
	private static boolean mHardwareDecodeFlag = true;

	/**
	 * Held around configure(), so no two instances configure a codec at the same moment.
	 */
	private static final Object globalSyncObj = new Object();
	/**
	 * Incremented by each constructor call and never decremented.
	 */
	static int totalcount = 0;
	/**
	 * Field initializers run before the constructor body increments totalcount, so the first
	 * instance's tag ends in 0 and the second in 1.
	 */
	final String TAG = "jsw-hw-h264decoder" + totalcount;
	Surface surface;
	MediaCodec m_decoder = null;
	MediaFormat m_format = null;
	/**
	 * Fetched after start(); the output array is refetched when the codec reports
	 * INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	ByteBuffer[] m_inputBuffers = null;
	ByteBuffer[] m_outputBuffers = null;
	MediaCodec.BufferInfo m_info = null;

	/**
	 * True from a successful init until uninit; decodeFrame does nothing while it is false.
	 */
	boolean m_initialized = false;
	private Object syncObj = new Object();
	private int width = 0;
	private int height = 0;
	/**
	 * Number of output buffers released to the surface since init; uninit resets it to 0.
	 */
	private int count = 0;
	private long startTime = 0;
	/**
	 * Keeps its last value after uninit.
	 */
	private double fps = 0;

	public HwH264Decoder() {
		totalcount++;
	}


	/**
	 * This only builds a decoder when the surface is non-null and differs from the current one, so
	 * a repeated call with the same surface does nothing. Returns false if the decoder cannot be
	 * created or configure() throws IllegalStateException; every other path returns true.
	 */
	public boolean init(Surface surface, int width, int height) {

		DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "this.surface != surface" + (this.surface != surface)
				+ " m_initialized=" + m_initialized);
		// A different surface, null included, tears down a running codec first; uninit takes
		// syncObj itself.
		if (this.surface != surface) {
			if (m_initialized) {
				uninit();
			}
		}

		synchronized (syncObj) {
			// A null surface passed to a running decoder therefore stops it and returns true
			// without building a new one.
			if (!m_initialized && surface != null && this.surface != surface) {
				this.surface = surface;
				DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "Create decoder");

				try {
					m_decoder = MediaCodec.createDecoderByType("video/avc");
				} catch (IOException e) {
					e.printStackTrace();
					// Clearing the surface lets a later call with the same surface retry, because
					// the check above would otherwise skip it.
					this.surface = null;
					return false;
				}

				DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "Create format video/avc width="
						+ width + " height" + height);
				m_format = MediaFormat.createVideoFormat("video/avc", width,
						height);
				byte[] bs;
				byte[] bspps;

				// Default SPS (csd-0) and PPS (csd-1) for the decoder configuration
				bs = new byte[] { 0, 0, 0, 1, 103, 100, 0, 40, -84, 52, -59, 1,
						-32, 17, 31, 120, 11, 80, 16, 16, 31, 0, 0, 3, 3, -23,
						0, 0, -22, 96, -108,
				};
				bspps = new byte[] { 0, 0, 0, 1, 104, -18, 60, -128,
				};

				m_format.setByteBuffer("csd-0", ByteBuffer.wrap(bs));
				m_format.setByteBuffer("csd-1", ByteBuffer.wrap(bspps));

				// Sets 1024 * 1536 = 1,572,864 bytes as the largest expected single encoded frame.
				m_format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
						1024 * 1536);

				DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "Configure media ");

				synchronized (globalSyncObj) {
					try {
						m_decoder.configure(m_format, this.surface, null, 0);
					} catch (IllegalStateException e) {
						Log.d(TAG, "Catch IllegalStateException exception");
						m_decoder.release();
						m_decoder = null;
						this.surface = null;
						return false;
					}
				}

				DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "Start decoder");
				// getInputBuffers and getOutputBuffers are valid only after start().
				m_decoder.start();

				m_inputBuffers = m_decoder.getInputBuffers();
				m_outputBuffers = m_decoder.getOutputBuffers();
				DebugName.Debug(DebugName.HW_DECODE, "init", "HwH264Decoder", "Input buffer size="
						+ m_inputBuffers.length + " Output buffer size="
						+ m_outputBuffers.length);

				m_info = new MediaCodec.BufferInfo();

				// Set only after start and the buffer fetch succeed, so decodeFrame never sees a
				// half-built codec.
				m_initialized = true;

				try {
					// The caller is blocked here for 100 ms while syncObj is still held.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}

		// Also reached when nothing was built, for example a repeated call with the same surface.
		return true;

	}


	public int decodeFrame(byte[] in, long tt) throws MediaCodec.CodecException {

		// Stays 0 when the decoder is not initialized, the same value as a released output buffer
		// at index 0.
		int outIndex = 0;

		DebugName.Debug(DebugName.HW_DECODE, "decodeFrame", "HwH264Decoder");

		synchronized (syncObj) {
			if (m_initialized) {

				int inputIndex = -1;
				try {
					// Waits up to 10,000 µs; on timeout the index is negative, the frame is
					// dropped unqueued, and output is still polled.
					inputIndex = m_decoder.dequeueInputBuffer(10000);
				} catch (IllegalStateException e) {
					Log.e(TAG, "decodeFrame, dequeueInputBuffer IllegalStateException:"
												+ e.toString());
					// Returns -1 here.
					return inputIndex;
				}
				
				if (inputIndex >= 0) {
					try {
						ByteBuffer inputBuffer = null;
						inputBuffer = m_inputBuffers[inputIndex];


						// clear() sets position 0 and limit to capacity; a frame larger than the
						// buffer throws BufferOverflowException to the caller.
						inputBuffer.clear();

						inputBuffer.put(in, 0, in.length);

						// tt is the presentation time in microseconds.
						m_decoder.queueInputBuffer(inputIndex, 0, in.length,
								tt, 0);
					} catch (IllegalStateException e) {
						Log.e(TAG, "decodeFrame, dequeueInputBuffer IllegalStateException:"
								+ e.toString());
						// Returns the non-negative input index here.
						return inputIndex;
					}
				}

				try {
					// Waits up to 100,000 µs for a decoded buffer.
					outIndex = m_decoder.dequeueOutputBuffer(m_info,
							100000);
				} catch (IllegalStateException e) {
					Log.e(TAG, "decodeFrame, dequeueOutputBuffer IllegalStateException:"+ e.toString());
					return MediaCodec.INFO_TRY_AGAIN_LATER;
				}
				
				
				switch (outIndex) {
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					MediaFormat format = m_decoder
							.getOutputFormat();
					width = format.getInteger("width");
					height = format.getInteger("height");

					// Caps the reported height, e.g. 1088 becomes 1080.
					if (height > 1080) {
						height = 1080;
					}
					Log.d(TAG, "INFO_OUTPUT_FORMAT_CHANGED "
							+ m_decoder.getOutputFormat());
					break;
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					Log.d(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
					m_outputBuffers = m_decoder
							.getOutputBuffers();
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					// With no output ready and an empty info size, the fixed code 5116 is returned
					// in place of INFO_TRY_AGAIN_LATER; returning skips the counting below.
					if (m_info.size == 0) {
						outIndex = 5116;
					}
					return outIndex;
				default:
					break;
				}

				// Only real buffer indices are counted; the two negative info codes above fall
				// through and are returned unchanged.
				if (outIndex >= 0) {
					if (count == 0) {
						startTime = System.currentTimeMillis();
					} else if (count % 15 == 0) {
						long currentTime = System.currentTimeMillis();
						// Recomputed on every 15th frame as count * 1000 / elapsed ms; e.g. 30
						// frames over 1500 ms gives 20.0.
						fps = ((double) (count * 1000))
								/ ((double) (currentTime - startTime));
					}
					count++;
					try {
						// render = true sends the buffer to the configured surface.
						m_decoder.releaseOutputBuffer(outIndex, true);
					} catch (IllegalStateException e) {
						Log.e(TAG, "decodeFrame, Release output buffer IllegalStateException:" + e.toString());
					}
				}
			}

		}
		return outIndex;

	}

	public void uninit() {
		DebugName.Debug(DebugName.HW_DECODE, "uninit", "HwH264Decoder", " Uninit");
		synchronized (syncObj) {
			if (m_initialized) {
				Log.d(TAG, "uninit");
				// Resetting count makes the next session restart the fps timing.
				count = 0;
				width = 0;
				height = 0;
				m_format = null;
				try {
					// A failing stop is only logged, so release still runs.
					m_decoder.stop();
				} catch (IllegalStateException e) {
					Log.e(TAG, "IllegalStateException:" + e.toString());
				}
				
				m_decoder.release();
				m_initialized = false;
				// Cleared so a later init with the same surface builds a new codec.
				this.surface = null;
			}

		}
	}

	/**
	 * Width and height come from the last output-format change and are 0 before it and after
	 * uninit.
	 */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public double getFps() {
		return fps;
	}

	public int getDecodeOutputCount() {
		return count;
	}

}
