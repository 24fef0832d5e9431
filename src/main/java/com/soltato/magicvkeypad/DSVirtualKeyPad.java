/*
 * Wraps a native crypto library behind one native context handle kept in static fields, so every
 * instance shares the same native state. initLicense or initLicenseWithPath loads the library,
 * creates the context and caches the license result. setE2EPublicKey installs an RSA key that
 * encryptE2E uses, and encrypt and decrypt shift byte ranges around their native calls. release
 * frees the context and resets the static state so initialisation can run again.
 */
package com.soltato.magicvkeypad;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class DSVirtualKeyPad {
	
	/**
	 * Returns the native context handle; callers treat 0 as failure.
	 */
	private native long initialize();
	
	private native void setPublickeyForE2E(long mContext, byte[] publicKey);
	
	//허가된 라이센스 값, 앱의 패키지명으로 유효성 체크
	private native int verifyLicense(long mContext, Context Context, String PackageName);
	
	//암호화할 친구의 대칭키를 만들어서 보유한다. (임시 대칭키)
	private native byte[] getEncSymmetricKey(long mContext, String strProviderInfo);
	
	//친구의 대칭키로 넘어온 데이터 암호화
	private native byte[] getEncryptData(long mContext, byte[] data);
	
	//공개키를 넣어서 암호화 하기
	private native byte[] getE2EEncryptData(long mContext, byte[] data, boolean base64);
	
	//암호화된 데이터 복호화 작업
	private native byte[] getDecryptData(long mContext, byte[] EncData);
	
	//네이티브 메모리 해제
	private native void finalize(long mContext); 
	
	/**
	 * Shared by all instances; 0 means there is no native context, and fetchSymmetricKey, encrypt,
	 * encryptE2E and decrypt create one on demand.
	 */
	private static long mContext = 0;
	/**
	 * -1 means not yet initialised; afterwards it caches verifyLicense's result, and non-zero
	 * results are logged.
	 */
	private static int init = -1;
	
	private static boolean base64Encoding = false;
	private static boolean setpublickey = false; 
	
	public final int initLicense(Context context, String callAppPackageName) throws Exception{
		// Runs only while init is -1, so later calls return the cached license result without
		// reloading the library.
		if (init == -1){
			if (context == null) {
                throw new Exception("context is null");
			}
            try {
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                String libraryPath = applicationInfo.nativeLibraryDir;
                String libSoPath = libraryPath + "/libDSVirtualKeyPad.so";
                // Loads by full path from the app's native library directory; if that fails, it
                // falls back to loading by library name.
                System.load(libSoPath);
			} catch (UnsatisfiedLinkError e) {
                System.loadLibrary("DSVirtualKeyPad");
			}
			mContext = initialize();
			Logger.debug("MagicVKeypad", "mContext : " + mContext);
			if (mContext == 0) {
                 throw new Exception("not enough memory");
			}
			init = verifyLicense(mContext, context, callAppPackageName);
			if(init != 0){
				Logger.debug("MagicVKeypad", " verityLicense : " + init);
			}
		}
		return init;
	}
	
	/**
	 * Same as initLicense, except that strNativeDir is handed to System.load, which takes the full
	 * path of the library file itself.
	 */
	public final int initLicenseWithPath(Context Context, String callAppPackageName, String strNativeDir) throws Exception{
		Logger.debug("MagicVKeypad", "strNativeDir : " + strNativeDir);
		if (init == -1){
			if (Context == null) {
				throw new Exception("context is null");
			}
            try {
                System.load(strNativeDir);
			} catch (UnsatisfiedLinkError e) {
				System.loadLibrary("DSVirtualKeyPad");
			}
			mContext = initialize();
			Logger.debug("MagicVKeypad", "mContext : " + mContext);
			if (mContext == 0) {
                 throw new Exception("not enough memory");
			}
			init = verifyLicense(mContext, Context, callAppPackageName);
			if(init != 0){
				Logger.debug("MagicVKeypad", " verityLicense : " + init);
			}
		}
		return init;
	}
	
	public final void setE2EPublicKey(byte[] publicKey, boolean base64Encoding) throws Exception{	
		if (publicKey == null) {
			throw new Exception("publickey is null");
		}
		Logger.debug("MagicVKeypad", "setPublicKeyForE2E() publicKey : " + publicKey.length);
		// Parsing
		X509EncodedKeySpec keySpec=new X509EncodedKeySpec(publicKey);
		// generatePublic throws for bytes that are not an X.509 RSA key, so the exception reaches
		// the caller before the native side ever sees the key.
		KeyFactory keyFactory=KeyFactory.getInstance("RSA");
		
		// validate the key by building a public key from it
		keyFactory.generatePublic(keySpec);
		setPublickeyForE2E(mContext, publicKey);
		// The flag is set only once the key is installed, so a key that fails leaves the
		// previous key state as it was.
		setpublickey = true;
		// Assigns the static field, so the choice applies to encryptE2E on every instance.
		this.base64Encoding = base64Encoding;
	}
	
	/**
	 * Logs a hex dump of sixteen bytes per line, each byte as two lowercase digits: -1 prints "ff"
	 * and 10 prints "0a". A final partial line is flushed after the loop.
	 */
	private static void logBytes(String block, byte[] data){
		StringBuffer buf = new StringBuffer();
		Logger.debug("MagicVKeypad", "==================" + block + "(" + data.length +") start==================");
		int i = 0;
		for(; i < data.length; ){
			String hex = Integer.toHexString(0x00FF & data[i]);
			if(hex.length() == 1) buf.append("0");
			buf.append(hex+" ");
			i++;
			if(i % 16 == 0){
				Logger.debug("MagicVKeypad", buf.toString());
				buf.setLength(0);
			}
		}
		if(i % 16 != 0){
			Logger.debug("MagicVKeypad", buf.toString());
		}
		Logger.debug("MagicVKeypad", "===================" + block + "(" + data.length +") end===================");
	}


    public static boolean isPublicKeySet() {
        return setpublickey;
    }

    private byte[] fetchSymmetricKey(String PackageName) throws Exception{
		byte[] EncSymmetricKey;
		if (mContext == 0) {
			mContext = initialize();
		}
		EncSymmetricKey = getEncSymmetricKey(mContext, PackageName);
		// debug level
		if(Logger.level == 3){
			Logger.debug("MagicVKeypad","=====EncSymmetricKey : "+new String(EncSymmetricKey)+" ======");
		}
		return EncSymmetricKey;
	}
	
	public final byte[] encrypt(byte[] data) throws Exception{
		byte[] EncData;
		if (mContext == 0) {
			mContext = initialize();
		}

        // encrypt to java ovf byte [-128 ~ 127] to c/cpp byte [0 ~ 255]
		for (int i = 0; i < data.length; i++) {
			// Works in place on the caller's array. With wraparound, -128 becomes 0, 0 becomes
			// -128 (unsigned 128) and 127 becomes -1 (unsigned 255); decrypt subtracts 128 to undo
			// this.
			data[i] += 128;
		}
		EncData = getEncryptData(mContext, data);
		
		if(Logger.level == 3){
			Logger.debug("MagicVKeypad","=====EncData : "+new String(EncData)+" ======");
		}
		return EncData;
	}		

	
	public final byte[] encryptE2E(byte[] data) throws Exception{
		byte[] EncData;
		if (mContext == 0) {
			mContext = initialize();
		}
		EncData = getE2EEncryptData(mContext, data, base64Encoding);
		// The flag is also passed to the native call, and the returned bytes are then
		// Base64-encoded in Java and converted with the default charset.
		if(base64Encoding){
			EncData = Base64Util.encodeBase64(EncData).getBytes();
		}
		return EncData;
		
	}			
		
	public final byte[] decrypt(byte[] EncData) throws Exception{
		byte[] data;
		if (mContext == 0) {
			mContext = initialize();
		}
		data = getDecryptData(mContext, EncData);

		// shift back from the native byte range to the java byte range
		for (int i = 0; i < data.length; i++) {
			data[i] -= 128;
		}
		
        if(Logger.level == 3){
			Logger.debug("MagicVKeypad","=====OriData length : "+data.length+" ======");
		}
		
		return data;
	}
	
	/**
	 * Frees the native context before zeroing the handle, then clears the key flag and encoding
	 * choice so a new initLicense call starts over.
	 */
	public final void release() {
		init = -1;
		finalize(mContext);
		mContext = 0;
		setpublickey = false;
		base64Encoding = false;
		Logger.debug("MagicVKeypad",  "finalize()");
	}
}
