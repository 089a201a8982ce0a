package com.fenvarel.camera.p2pcamera;

import android.graphics.Bitmap;

/**
 * Receives decoded pictures and A/V status codes of a P2PDev (arg1 is the code, e.g. 5009 when the
 * camera login succeeded, 5115 per decoded video frame).
 */
public interface IAVListener {
	void updateVFrame(Bitmap bmp, Object userData);

	void updateAVInfo(int arg1, Object arg2, int arg3, int arg4);

	void updateAVInfo2(int arg1, Object arg2, int arg3, int arg4);
}
