package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stand-in for a camera's video encoder (part of CameraStandIn): H.264 (Annex-B, JCodec) of one plain solid picture.
 * Each encoder starts with a key frame (IDR with SPS/PPS in front); the following ones are P-frames up to the
 * encoder's key interval.
 */
final class SolidFrameEncoder {
	static final int WIDTH = 320, HEIGHT = 240;

	private final H264Encoder encoder = H264Encoder.createH264Encoder();
	private final Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);

	/** rgb: 0xRRGGBB, turned into full-range BT.601 YUV. */
	SolidFrameEncoder(int rgb) {
		int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
		int y = (int) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
		int u = (int) Math.round(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
		int v = (int) Math.round(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
		int[] yuv = { y, u, v };
		for (int p = 0; p < 3; p++) { // JCodec keeps samples as value - 128
			Arrays.fill(picture.getPlaneData(p), (byte) (Math.min(255, yuv[p]) - 128));
		}
	}

	/** The next frame; a key frame starts with its SPS (NAL type 7). */
	synchronized byte[] next() {
		ByteBuffer data = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
		byte[] out = new byte[data.remaining()];
		data.get(out);
		return out;
	}
}
