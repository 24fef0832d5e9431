package com.soltato.magicvkeypad.viewtype;

/**
 * <p>Click Interface implement </p>
 * close the Keypad and make the Encrypteddata and the DummyData
 *
 * @see MagicVKeypadTO
 */
public interface MagicVKeypadOnClickInterface {
	/**
	 * Keypad Close & execute Encryption
	 * @param vkeypadTO structure(Encrypted data and Dummy data)
	 */
	void onMagicVKeypadClick(MagicVKeypadTO vkeypadTO);
}
