/*
 * Replacement for libH264Codec (native library of com.syrevio.util.H264Codec, not available), decoding with
 * Debian's libavcodec and converting with libswscale.
 * InitCodec(type): opens an H.264 decoder; 0 on success, -1 on failure. UninitCodec(): frees it.
 * H264Decode(buf, out, len, size): decodes the first len bytes of buf (Annex-B access unit; buf may be longer).
 *   When a picture comes out it is written to out as RGB565 (2 bytes per pixel, native order, what
 *   Bitmap.Config.RGB_565 copyPixelsFromBuffer takes), size[0] = width and size[1] = height (as far as size holds),
 *   and the byte count written is returned. 0: no picture yet; -1: not initialised, bad argument, decode error
 *   or out too small.
 * H264CleanAllBuf(): drops the frames buffered in the decoder.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

static AVCodecContext *ctx;
static AVPacket *pkt;
static AVFrame *frame;
static struct SwsContext *sws;

JNIEXPORT void JNICALL Java_com_syrevio_util_H264Codec_UninitCodec(JNIEnv *env, jclass cls)
{
	avcodec_free_context(&ctx);
	av_packet_free(&pkt);
	av_frame_free(&frame);
	sws_freeContext(sws);
	sws = NULL;
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_H264Codec_InitCodec(JNIEnv *env, jclass cls, jbyte type)
{
	const AVCodec *codec = avcodec_find_decoder(AV_CODEC_ID_H264);
	Java_com_syrevio_util_H264Codec_UninitCodec(env, cls);
	if (codec != NULL && (ctx = avcodec_alloc_context3(codec)) != NULL) {
		ctx->thread_count = 1; /* one picture out per access unit in */
		ctx->flags |= AV_CODEC_FLAG_LOW_DELAY;
	}
	if (ctx == NULL || avcodec_open2(ctx, codec, NULL) < 0 || (pkt = av_packet_alloc()) == NULL
			|| (frame = av_frame_alloc()) == NULL) {
		Java_com_syrevio_util_H264Codec_UninitCodec(env, cls);
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_H264Codec_H264Decode(JNIEnv *env, jclass cls, jbyteArray buf,
		jbyteArray out, jint len, jintArray size)
{
	int ret = -1;
	if (ctx == NULL || buf == NULL || out == NULL || len <= 0 || (*env)->GetArrayLength(env, buf) < len)
		return -1;
	if (av_new_packet(pkt, len) < 0)
		return -1;
	(*env)->GetByteArrayRegion(env, buf, 0, len, (jbyte *) pkt->data);
	int sent = avcodec_send_packet(ctx, pkt);
	av_packet_unref(pkt);
	if (sent < 0 && sent != AVERROR(EAGAIN))
		return -1;
	int got = avcodec_receive_frame(ctx, frame);
	if (got == AVERROR(EAGAIN))
		return 0;
	if (got < 0)
		return -1;

	int w = frame->width, h = frame->height, bytes = w * h * 2;
	if ((*env)->GetArrayLength(env, out) >= bytes) {
		sws = sws_getCachedContext(sws, w, h, frame->format, w, h, AV_PIX_FMT_RGB565, SWS_BILINEAR, NULL, NULL, NULL);
		jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
		uint8_t *planes[1] = { (uint8_t *) dst };
		int strides[1] = { w * 2 };
		if (sws != NULL && sws_scale(sws, (const uint8_t * const *) frame->data, frame->linesize, 0, h, planes, strides) == h)
			ret = bytes;
		(*env)->ReleaseByteArrayElements(env, out, dst, ret > 0 ? 0 : JNI_ABORT);
	}
	if (ret > 0 && size != NULL) {
		jint wh[2] = { w, h };
		jsize n = (*env)->GetArrayLength(env, size);
		(*env)->SetIntArrayRegion(env, size, 0, n < 2 ? n : 2, wh);
	}
	av_frame_unref(frame);
	return ret;
}

JNIEXPORT void JNICALL Java_com_syrevio_util_H264Codec_H264CleanAllBuf(JNIEnv *env, jclass cls)
{
	if (ctx != NULL)
		avcodec_flush_buffers(ctx);
}
