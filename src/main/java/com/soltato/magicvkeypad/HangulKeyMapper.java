/*
 * Builds a lookup from QWERTY key strings, lower case plus shifted Q, W, E, R and T, to Hangul
 * jamo, and translates one key at a time.
 */
package com.soltato.magicvkeypad;

import java.util.Hashtable;

/**
 * Maps English keyboard characters to Korean Jamo characters.
 */
public final class HangulKeyMapper {

	private Hashtable keyMap;
	private String[] qwertyKeys;
	private String[] hangulJamo;

	public HangulKeyMapper() {
		qwertyKeys = new String[] { "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "a", "s", "d",
				"f", "g", "h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m", "Q", "W", "E", "R", "T" };
		hangulJamo = new String[] { "ㅂ", "ㅈ", "ㄷ", "ㄱ", "ㅅ", "ㅛ", "ㅕ", "ㅑ", "ㅐ", "ㅔ", "ㅁ", "ㄴ",
				"ㅇ", "ㄹ", "ㅎ", "ㅗ", "ㅓ", "ㅏ", "ㅣ", "ㅋ", "ㅌ", "ㅊ", "ㅍ", "ㅠ", "ㅜ", "ㅡ", "ㅃ", "ㅉ", "ㄸ", "ㄲ", "ㅆ" };
		keyMap = new Hashtable();
		int idx = 0;
		// The arrays pair by position, so index 26 maps Q to ㅃ.
		for (String key : qwertyKeys) {
			keyMap.put(key, hangulJamo[idx++]);
		}
	}

	/**
	 * Returns null for any key not in the table.
	 */
	protected final String translate(String text) {
		return (String) keyMap.get(text);
	}
}
