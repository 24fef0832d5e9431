/*
 * Stand-in for the maker's native library libDSVirtualKeyPad, which cannot be had.
 * It implements only the natives of com.soltato.magicvkeypad.DSVirtualKeyPad that the Java
 * code reaches, and hands the real work on to OpenSSL's libcrypto:
 *  - initialize: a context holding a random AES-256 key;
 *  - getEncryptData / getDecryptData: AES-256-GCM over the keystroke buffer
 *    (output = 12-byte nonce, ciphertext, 16-byte tag); null, short or foreign input
 *    raises a Java exception;
 *  - setPublickeyForE2E / getE2EEncryptData: RSA with PKCS#1 v1.5 padding under the host's
 *    X.509 (SubjectPublicKeyInfo) public key;
 *  - finalize: frees the context and the key.
 * verifyLicense always refuses: there is no licence server here.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/evp.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

#define KEY_LEN 32
#define NONCE_LEN 12
#define TAG_LEN 16

typedef struct {
    unsigned char key[KEY_LEN];
    EVP_PKEY *publicKey;
} KeypadContext;

static void throwException(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

static KeypadContext *contextOf(JNIEnv *env, jlong handle) {
    if (handle == 0) {
        throwException(env, "keypad context is not initialised");
    }
    return (KeypadContext *) (intptr_t) handle;
}

/* Copies a Java byte array into a fresh buffer; the caller frees it. */
static unsigned char *copyBytes(JNIEnv *env, jbyteArray array, jsize *length) {
    *length = (*env)->GetArrayLength(env, array);
    unsigned char *buffer = malloc(*length > 0 ? *length : 1);
    if (buffer == NULL) {
        throwException(env, "out of memory");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, array, 0, *length, (jbyte *) buffer);
    return buffer;
}

/*
 * The context and a copy of the input, which the caller frees; NULL, with a Java exception
 * pending, when either is missing.
 */
static unsigned char *takeInput(JNIEnv *env, jlong handle, jbyteArray data, const char *missing,
        KeypadContext **context, jsize *length) {
    *context = contextOf(env, handle);
    if (*context == NULL) {
        return NULL;
    }
    if (data == NULL) {
        throwException(env, missing);
        return NULL;
    }
    return copyBytes(env, data, length);
}

static jbyteArray toJava(JNIEnv *env, const unsigned char *data, int length) {
    jbyteArray array = (*env)->NewByteArray(env, length);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    }
    return array;
}

JNIEXPORT jlong JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_initialize(JNIEnv *env, jobject self) {
    KeypadContext *context = calloc(1, sizeof(KeypadContext));
    if (context == NULL) {
        return 0;
    }
    if (RAND_bytes(context->key, KEY_LEN) != 1) {
        free(context);
        return 0;
    }
    return (jlong) (intptr_t) context;
}

JNIEXPORT jint JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_verifyLicense(JNIEnv *env, jobject self,
        jlong handle, jobject androidContext, jstring licence) {
    return 2;
}

JNIEXPORT void JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_setPublickeyForE2E(JNIEnv *env, jobject self,
        jlong handle, jbyteArray publicKey) {
    KeypadContext *context = contextOf(env, handle);
    if (context == NULL) {
        return;
    }
    if (publicKey == NULL) {
        throwException(env, "public key is null");
        return;
    }
    jsize length;
    unsigned char *der = copyBytes(env, publicKey, &length);
    if (der == NULL) {
        return;
    }
    const unsigned char *cursor = der;
    EVP_PKEY *key = d2i_PUBKEY(NULL, &cursor, length);
    free(der);
    if (key == NULL || EVP_PKEY_base_id(key) != EVP_PKEY_RSA) {
        EVP_PKEY_free(key);
        throwException(env, "public key is not an X.509 RSA key");
        return;
    }
    EVP_PKEY_free(context->publicKey);
    context->publicKey = key;
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_getEncryptData(JNIEnv *env, jobject self,
        jlong handle, jbyteArray data) {
    KeypadContext *context;
    jsize length;
    unsigned char *plain = takeInput(env, handle, data, "nothing to encrypt", &context, &length);
    if (plain == NULL) {
        return NULL;
    }
    unsigned char *out = malloc(NONCE_LEN + length + TAG_LEN);
    EVP_CIPHER_CTX *cipher = EVP_CIPHER_CTX_new();
    int written = 0, last = 0, ok = out != NULL && cipher != NULL
        && RAND_bytes(out, NONCE_LEN) == 1
        && EVP_EncryptInit_ex(cipher, EVP_aes_256_gcm(), NULL, context->key, out) == 1
        && EVP_EncryptUpdate(cipher, out + NONCE_LEN, &written, plain, length) == 1
        && EVP_EncryptFinal_ex(cipher, out + NONCE_LEN + written, &last) == 1
        && EVP_CIPHER_CTX_ctrl(cipher, EVP_CTRL_GCM_GET_TAG, TAG_LEN,
                               out + NONCE_LEN + written + last) == 1;
    OPENSSL_cleanse(plain, length);
    free(plain);
    EVP_CIPHER_CTX_free(cipher);
    jbyteArray result = NULL;
    if (ok) {
        result = toJava(env, out, NONCE_LEN + written + last + TAG_LEN);
    } else {
        throwException(env, "encryption failed");
    }
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_getDecryptData(JNIEnv *env, jobject self,
        jlong handle, jbyteArray data) {
    KeypadContext *context;
    jsize length;
    unsigned char *in = takeInput(env, handle, data, "nothing to decrypt", &context, &length);
    if (in == NULL) {
        return NULL;
    }
    if (length < NONCE_LEN + TAG_LEN) {
        free(in);
        throwException(env, "data is not keypad ciphertext");
        return NULL;
    }
    int bodyLength = length - NONCE_LEN - TAG_LEN;
    unsigned char *plain = malloc(bodyLength > 0 ? bodyLength : 1);
    EVP_CIPHER_CTX *cipher = EVP_CIPHER_CTX_new();
    int written = 0, last = 0, ok = plain != NULL && cipher != NULL
        && EVP_DecryptInit_ex(cipher, EVP_aes_256_gcm(), NULL, context->key, in) == 1
        && EVP_DecryptUpdate(cipher, plain, &written, in + NONCE_LEN, bodyLength) == 1
        && EVP_CIPHER_CTX_ctrl(cipher, EVP_CTRL_GCM_SET_TAG, TAG_LEN,
                               in + NONCE_LEN + bodyLength) == 1
        && EVP_DecryptFinal_ex(cipher, plain + written, &last) == 1;
    free(in);
    EVP_CIPHER_CTX_free(cipher);
    jbyteArray result = NULL;
    if (ok) {
        result = toJava(env, plain, written + last);
    } else {
        throwException(env, "data is not keypad ciphertext");
    }
    if (plain != NULL) {
        OPENSSL_cleanse(plain, bodyLength);
        free(plain);
    }
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_getE2EEncryptData(JNIEnv *env, jobject self,
        jlong handle, jbyteArray data, jboolean base64) {
    KeypadContext *context;
    jsize length;
    unsigned char *plain = takeInput(env, handle, data, "nothing to encrypt", &context, &length);
    if (plain == NULL) {
        return NULL;
    }
    if (context->publicKey == NULL) {
        free(plain);
        throwException(env, "no public key");
        return NULL;
    }
    EVP_PKEY_CTX *rsa = EVP_PKEY_CTX_new(context->publicKey, NULL);
    size_t outLength = 0;
    unsigned char *out = NULL;
    int ok = rsa != NULL
        && EVP_PKEY_encrypt_init(rsa) == 1
        && EVP_PKEY_CTX_set_rsa_padding(rsa, RSA_PKCS1_PADDING) == 1
        && EVP_PKEY_encrypt(rsa, NULL, &outLength, plain, length) == 1
        && (out = malloc(outLength)) != NULL
        && EVP_PKEY_encrypt(rsa, out, &outLength, plain, length) == 1;
    OPENSSL_cleanse(plain, length);
    free(plain);
    EVP_PKEY_CTX_free(rsa);
    jbyteArray result = NULL;
    if (ok) {
        result = toJava(env, out, (int) outLength);
    } else {
        throwException(env, "E2E encryption failed");
    }
    free(out);
    return result;
}

JNIEXPORT void JNICALL
Java_com_soltato_magicvkeypad_DSVirtualKeyPad_finalize(JNIEnv *env, jobject self, jlong handle) {
    KeypadContext *context = (KeypadContext *) (intptr_t) handle;
    if (context != NULL) {
        EVP_PKEY_free(context->publicKey);
        OPENSSL_cleanse(context->key, KEY_LEN);
        free(context);
    }
}
