/*
 * JNI glue for com.lanvotia.sameway.im.voice.encode.Speex: narrowband Speex through
 * Debian's libspeex (libspeex-dev). Built into libspeex.so, which Speex.load() finds with
 * System.loadLibrary("speex"); the codec itself is linked in with -lspeex.
 * One encoder and one decoder are shared by every Speex object: open() counts users,
 * close() frees the codec when the last one closes.
 */
#include <jni.h>
#include <string.h>
#include <pthread.h>
#include <speex/speex.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int codec_open = 0;

#define MAX_FRAME_SIZE 640	/* samples in an ultra-wideband frame, the largest mode */
#define MAX_PACKET_BYTES 2000

static SpeexBits ebits, dbits;
static void *enc_state;
static void *dec_state;
static int enc_frame_size;
static int dec_frame_size;

JNIEXPORT jint JNICALL Java_com_lanvotia_sameway_im_voice_encode_Speex_open
  (JNIEnv *env, jobject obj, jint compression)
{
	int tmp;

	pthread_mutex_lock(&lock);
	if (codec_open++ != 0) {
		pthread_mutex_unlock(&lock);
		return 0;
	}

	speex_bits_init(&ebits);
	speex_bits_init(&dbits);

	enc_state = speex_encoder_init(&speex_nb_mode);
	dec_state = speex_decoder_init(&speex_nb_mode);
	tmp = compression;
	speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &tmp);
	speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
	speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);
	pthread_mutex_unlock(&lock);

	return 0;
}

JNIEXPORT jint JNICALL Java_com_lanvotia_sameway_im_voice_encode_Speex_getFrameSize
  (JNIEnv *env, jobject obj)
{
	return (jint) enc_frame_size;
}

/* Encodes size samples of lin from offset, frame by frame, into one packet; returns its bytes. */
JNIEXPORT jint JNICALL Java_com_lanvotia_sameway_im_voice_encode_Speex_encode
  (JNIEnv *env, jobject obj, jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
	spx_int16_t buffer[MAX_FRAME_SIZE];
	char output[MAX_PACKET_BYTES];
	jsize out_len = (*env)->GetArrayLength(env, encoded);
	int i, nbytes;

	if (!codec_open)
		return 0;
	if (out_len > MAX_PACKET_BYTES)
		out_len = MAX_PACKET_BYTES;

	pthread_mutex_lock(&lock);
	speex_bits_reset(&ebits);
	for (i = 0; i + enc_frame_size <= size; i += enc_frame_size) {
		(*env)->GetShortArrayRegion(env, lin, offset + i, enc_frame_size, buffer);
		speex_encode_int(enc_state, buffer, &ebits);
	}
	nbytes = speex_bits_write(&ebits, output, out_len);
	pthread_mutex_unlock(&lock);

	(*env)->SetByteArrayRegion(env, encoded, 0, nbytes, (jbyte *) output);
	return (jint) nbytes;
}

/* Decodes one frame from the first size bytes of encoded into lin; returns the samples written. */
JNIEXPORT jint JNICALL Java_com_lanvotia_sameway_im_voice_encode_Speex_decode
  (JNIEnv *env, jobject obj, jbyteArray encoded, jshortArray lin, jint size)
{
	jbyte buffer[MAX_PACKET_BYTES];
	spx_int16_t output[MAX_FRAME_SIZE];

	if (!codec_open || size <= 0)
		return 0;
	if (size > MAX_PACKET_BYTES)
		size = MAX_PACKET_BYTES;

	(*env)->GetByteArrayRegion(env, encoded, 0, size, buffer);

	pthread_mutex_lock(&lock);
	speex_bits_read_from(&dbits, (char *) buffer, size);
	speex_decode_int(dec_state, &dbits, output);
	pthread_mutex_unlock(&lock);

	(*env)->SetShortArrayRegion(env, lin, 0, dec_frame_size, output);
	return (jint) dec_frame_size;
}

JNIEXPORT void JNICALL Java_com_lanvotia_sameway_im_voice_encode_Speex_close
  (JNIEnv *env, jobject obj)
{
	pthread_mutex_lock(&lock);
	if (codec_open == 0 || --codec_open != 0) {
		pthread_mutex_unlock(&lock);
		return;
	}

	speex_bits_destroy(&ebits);
	speex_bits_destroy(&dbits);
	speex_decoder_destroy(dec_state);
	speex_encoder_destroy(enc_state);
	pthread_mutex_unlock(&lock);
}
