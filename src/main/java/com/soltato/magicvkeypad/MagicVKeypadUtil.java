/*
 * Process-wide singleton that owns one DSVirtualKeyPad and forwards license setup, public-key
 * setup and release to it, plus a static helper that zeros byte arrays. getInstance creates the
 * instance and its key pad together under the class lock. release frees the key pad and clears the
 * singleton, so the next getInstance call builds a new pair.
 */
package com.soltato.magicvkeypad;

import android.content.Context;

public class MagicVKeypadUtil
{  
    private DSVirtualKeyPad virtualKeyPad = null;
    private static MagicVKeypadUtil instance = null;

    static synchronized MagicVKeypadUtil getInstance()
    {
        if (instance == null)
        {
            instance = new MagicVKeypadUtil();
            instance.virtualKeyPad = new DSVirtualKeyPad();
        }
        
        return instance;
    }

	final DSVirtualKeyPad getVirtualKeyPad()
	{
		return virtualKeyPad;
	}
	
	final int initLicense(Context context, String key, String nativeLibraryDir) {
        // Stays 1 when the call throws, so callers see a failed license.
        int result = 1;
        try
        {
            if (nativeLibraryDir == null) {
                result = virtualKeyPad.initLicense(context, key);
            } else {
                result = virtualKeyPad.initLicenseWithPath(context, key, nativeLibraryDir);
            }
        }
        catch (Exception e)
        {
               e.printStackTrace();
        }
        return result;
	}

	final void setPublicKey(byte[] publicKey, boolean base64Encoding) throws Exception {
	    Logger.debug(MagicVKeypadType.TAG, "setPublickeyForE2E() publicKey : " + publicKey.length);
        virtualKeyPad.setE2EPublicKey(publicKey, base64Encoding);
    }

    private boolean isReady() {
        return DSVirtualKeyPad.isPublicKeySet();
    }

	public synchronized static void clearBuffer(byte[] buffer)
	{
        // A null buffer is ignored.
        if (buffer != null)
		{
			for (int k = 0; k < buffer.length; k++)
			{
				buffer[k] = 0;
			}
		}
	}

	final void release()
    {
        virtualKeyPad.release();
        instance = null;
    }
}
