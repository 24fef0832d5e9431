package com.soltato.magicvkeypad;

import java.util.ArrayList;

/**
 * Helper class for encryption/decryption operations.
 * Wraps DSVirtualKeyPad with convenience methods.
 */
public final class EncryptionHelper {

	private DSVirtualKeyPad keyPad;

	public EncryptionHelper() {
		keyPad = MagicVKeypadUtil.getInstance().getVirtualKeyPad();
	}

	/**
	 * Appends a byte at the given index from the list to the encrypted data.
	 */
	public final byte[] appendListByte(int index, ArrayList list, byte[] encryptedData) {
		// Plain buffers are wiped in finally on every path; if encryption throws, the original
		// encryptedData is returned unchanged.
		byte[] plain = null;
		byte[] decrypted = null;
		try {
			if (encryptedData == null) {
				plain = new byte[1];
				// A null buffer starts fresh with just the one byte, e.g. index 0 of [0x41] gives
				// the one-byte plain text [0x41].
				plain[0] = (Byte) list.get(index);
			} else {
				decrypted = keyPad.decrypt(encryptedData);
				plain = new byte[decrypted.length + 1];
				System.arraycopy(decrypted, 0, plain, 0, decrypted.length);
				plain[decrypted.length] = (Byte) list.get(index);
			}
			encryptedData = keyPad.encrypt(plain);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MagicVKeypadUtil.clearBuffer(plain);
			MagicVKeypadUtil.clearBuffer(decrypted);
		}
		return encryptedData;
	}

	/**
	 * Drops the last byte of the encrypted data and returns the rest re-encrypted.
	 */
	public final byte[] decryptPrefix(byte[] encryptedData, int length) {
		byte[] result = null;
		byte[] decrypted = null;
		byte[] copy = null;
		try {
			// Keeps the first length-1 decrypted bytes, e.g. length 3 keeps 2; length 1 or less
			// returns null.
			if (length > 1) {
				copy = new byte[length - 1];
				decrypted = keyPad.decrypt(encryptedData);
				System.arraycopy(decrypted, 0, copy, 0, copy.length);
				// The encrypted result is cloned so the caller gets its own array.
				result = keyPad.encrypt(copy).clone();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MagicVKeypadUtil.clearBuffer(decrypted);
			MagicVKeypadUtil.clearBuffer(copy);
		}
		return result;
	}

	/**
	 * Decrypts data and returns the decrypted bytes.
	 */
	public final byte[] decryptInto(byte[] encryptedData, byte[] decrypted) {
		try {
			decrypted = keyPad.decrypt(encryptedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	private byte[] encryptPrivate(byte[] data) {
		byte[] result = null;
		try {
			result = keyPad.encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Encrypts data using E2E encryption.
	 */
	public final byte[] encrypt(byte[] data) {
		byte[] result = null;
		try {
			result = keyPad.encryptE2E(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the last decrypted byte.
	 */
	public final byte lastDecryptedByte(byte[] encryptedData) {
		byte[] decrypted = null;
		try {
			decrypted = keyPad.decrypt(encryptedData);
			// An empty buffer throws here and the method returns 0; the plain copy is wiped either
			// way.
			return decrypted[decrypted.length - 1];
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			MagicVKeypadUtil.clearBuffer(decrypted);
		}
	}

	/**
	 * Appends a space byte (0x20) to the encrypted data.
	 */
	public final byte[] encryptWithSpace(byte[] encryptedData) {
		byte[] padded = null;
		byte[] result = null;
		byte[] decrypted = null;
		try {
			// A null buffer yields the single space byte, so the first key press needs no
			// decryption.
			if (encryptedData == null) {
				padded = new byte[1];
				padded[0] = 32;
			} else {
				decrypted = keyPad.decrypt(encryptedData);
				padded = new byte[decrypted.length + 1];
				System.arraycopy(decrypted, 0, padded, 0, decrypted.length);
				padded[decrypted.length] = 32;
			}
			// Returns null if decryption or encryption throws.
			result = keyPad.encrypt(padded);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MagicVKeypadUtil.clearBuffer(padded);
			MagicVKeypadUtil.clearBuffer(decrypted);
		}
		return result;
	}

	/**
	 * Tells whether an E2E public key has been set.
	 */
	public final boolean isAvailable() {
		return DSVirtualKeyPad.isPublicKeySet();
	}
}
