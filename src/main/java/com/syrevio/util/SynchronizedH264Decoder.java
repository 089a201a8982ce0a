/*
 * Runs H264 decode calls one at a time on an instance and initializes the codec lazily. Before
 * decoding into the caller's buffer, it re-initializes the codec whenever the device id or decode
 * type differs from the last owner; a null did never counts as a change.
 */
package com.syrevio.util;

import android.util.Log;

public class SynchronizedH264Decoder{
	private final String TAG = "SynchronizedH264";
	
	public static final int TYPE_LIVE_VIEW = 0;
	public static final int TYPE_SNAPSHOT = 1;
	
	private String mDid = "";
	private int m_decodeType = TYPE_SNAPSHOT;
	private int m_nInit = -1;
	
	public SynchronizedH264Decoder()
	{
		m_nInit = -1;
	}

	public synchronized int H264Decode(String did, int type, byte[] frame, byte[] buffer, int imgSize, int[] size) {
		int result = -1;

		if (frame.length <= 0 || buffer.length <= 0)
			return result;

		// The first call with a live-view type or a non-empty did initializes twice, because the
		// defaults are the snapshot type and an empty id.
		if (m_nInit < 0) {
			m_nInit = H264Codec.InitCodec((byte) 1);
			if (m_nInit < 0)
				return -1;
		}

		// the shared codec is re-initialised whenever another device or decode type uses it
		if (type != m_decodeType || (did != null && !did.equals(mDid))) {
			H264Codec.UninitCodec();

			m_nInit = H264Codec.InitCodec((byte) 1);
			Log.v(TAG, "Owner changed, " + mDid + " -> " + did + " type " + m_decodeType + " -> " + type + " init=" + m_nInit);
			if (m_nInit < 0)
				return -1;
			mDid = did;
			m_decodeType = type;
		}

		
		result = H264Codec.H264Decode(frame, buffer, imgSize, size);

		return result;
	}

}
