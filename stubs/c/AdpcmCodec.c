/*
 * Replacement for libAdpcmCodec (native library of com.syrevio.util.AdpcmCodec, not available):
 * 4-bit IMA/DVI ADPCM without block headers, 16-bit little-endian mono PCM, two samples per byte
 * (first sample in the high nibble). encode: size bytes of PCM -> size/4 bytes; decode: insize bytes ->
 * insize*4 bytes of PCM (160 -> 640). Both return the bytes written, or -1 on a bad argument.
 * resetEncoder/resetDecoder(prevIndex, prevSample) set the coder state.
 */
#include <jni.h>

static const int index_table[16] = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
static const int step_table[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97,
	107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
	876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
	5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623,
	27086, 29794, 32767
};

struct state { int sample, index; };
static struct state enc_state, dec_state;

static int clamp(int v, int lo, int hi)
{
	return v < lo ? lo : v > hi ? hi : v;
}

/* applies one code to the state and returns the new sample */
static int step(struct state *s, int code)
{
	int st = step_table[s->index], diff = st >> 3;
	if (code & 4) diff += st;
	if (code & 2) diff += st >> 1;
	if (code & 1) diff += st >> 2;
	s->sample = clamp(code & 8 ? s->sample - diff : s->sample + diff, -32768, 32767);
	s->index = clamp(s->index + index_table[code], 0, 88);
	return s->sample;
}

static int encode_sample(struct state *s, int sample)
{
	int st = step_table[s->index], diff = sample - s->sample, code = 0;
	if (diff < 0) { code = 8; diff = -diff; }
	if (diff >= st) { code |= 4; diff -= st; }
	if (diff >= st >> 1) { code |= 2; diff -= st >> 1; }
	if (diff >= st >> 2) code |= 1;
	step(s, code);
	return code;
}

static void reset(struct state *s, int prevIndex, int prevSample)
{
	s->index = clamp(prevIndex, 0, 88);
	s->sample = clamp(prevSample, -32768, 32767);
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_AdpcmCodec_encode(JNIEnv *env, jclass cls, jbyteArray pcm, jint size,
		jbyteArray dst)
{
	int n = size / 4;
	if (pcm == NULL || dst == NULL || size < 0 || (*env)->GetArrayLength(env, pcm) < n * 4
			|| (*env)->GetArrayLength(env, dst) < n)
		return -1;
	jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
	for (int i = 0; i < n; i++) {
		unsigned char *p = (unsigned char *) in + 4 * i;
		int hi = encode_sample(&enc_state, (short) (p[0] | p[1] << 8));
		int lo = encode_sample(&enc_state, (short) (p[2] | p[3] << 8));
		out[i] = (jbyte) (hi << 4 | lo);
	}
	(*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, dst, out, 0);
	return n;
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_AdpcmCodec_decode(JNIEnv *env, jclass cls, jbyteArray adpcm, jint insize,
		jbyteArray dst)
{
	if (adpcm == NULL || dst == NULL || insize < 0 || (*env)->GetArrayLength(env, adpcm) < insize
			|| (*env)->GetArrayLength(env, dst) < insize * 4)
		return -1;
	jbyte *in = (*env)->GetByteArrayElements(env, adpcm, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
	for (int i = 0; i < insize; i++) {
		int b = (unsigned char) in[i];
		for (int j = 0; j < 2; j++) {
			int v = step(&dec_state, j == 0 ? b >> 4 : b & 15);
			out[4 * i + 2 * j] = (jbyte) v;
			out[4 * i + 2 * j + 1] = (jbyte) (v >> 8);
		}
	}
	(*env)->ReleaseByteArrayElements(env, adpcm, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, dst, out, 0);
	return insize * 4;
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AdpcmCodec_resetDecoder(JNIEnv *env, jclass cls, jint prevIndex,
		jint prevSample)
{
	reset(&dec_state, prevIndex, prevSample);
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AdpcmCodec_resetEncoder(JNIEnv *env, jclass cls, jint prevIndex,
		jint prevSample)
{
	reset(&enc_state, prevIndex, prevSample);
}
