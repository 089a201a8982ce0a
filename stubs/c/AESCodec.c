/*
 * Replacement for libAESCodec (native library of com.syrevio.util.AESCodec, not available):
 * AES in ECB mode, block by block, with the cipher from OpenSSL's libcrypto.
 * AES_Encrypt/AES_Decrypt(key_size bits, input, len, key, key_len, output): len is rounded down to whole
 * 16-byte blocks; the key is the first key_len bytes, zero-padded to key_size/8. Returns the bytes written
 * (> 0), or -1 on a bad argument or cipher failure.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

static jint aes_ecb(JNIEnv *env, int enc, jint key_size, jbyteArray in, jint len, jbyteArray key, jint key_len,
		jbyteArray out)
{
	const EVP_CIPHER *cipher = key_size == 256 ? EVP_aes_256_ecb() : key_size == 192 ? EVP_aes_192_ecb()
			: key_size == 128 ? EVP_aes_128_ecb() : NULL;
	unsigned char k[32] = {0};
	int n = len - len % 16, outl = 0, ok = 0;

	if (cipher == NULL || in == NULL || key == NULL || out == NULL || n <= 0 || key_len < 0
			|| (*env)->GetArrayLength(env, in) < n || (*env)->GetArrayLength(env, out) < n
			|| (*env)->GetArrayLength(env, key) < key_len)
		return -1;
	(*env)->GetByteArrayRegion(env, key, 0, key_len < key_size / 8 ? key_len : key_size / 8, (jbyte *) k);

	jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
	jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	if (ctx && EVP_CipherInit_ex(ctx, cipher, NULL, k, NULL, enc) && EVP_CIPHER_CTX_set_padding(ctx, 0)
			&& EVP_CipherUpdate(ctx, (unsigned char *) dst, &outl, (unsigned char *) src, n))
		ok = outl == n;
	EVP_CIPHER_CTX_free(ctx);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, dst, ok ? 0 : JNI_ABORT);
	return ok ? n : -1;
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AESCodec_AES_1Init(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_syrevio_util_AESCodec_AES_1Deinit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_AESCodec_AES_1Encrypt(JNIEnv *env, jclass cls, jint key_size,
		jbyteArray in, jint len, jbyteArray key, jint key_len, jbyteArray out)
{
	return aes_ecb(env, 1, key_size, in, len, key, key_len, out);
}

JNIEXPORT jint JNICALL Java_com_syrevio_util_AESCodec_AES_1Decrypt(JNIEnv *env, jclass cls, jint key_size,
		jbyteArray in, jint len, jbyteArray key, jint key_len, jbyteArray out)
{
	return aes_ecb(env, 0, key_size, in, len, key, key_len, out);
}
