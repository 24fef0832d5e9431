/*
 * Builds a 65-character alphabet (digits, lowercase and uppercase letters, then '+', '=' and '/')
 * once per instance. randomChar returns one character from it chosen with a shared SecureRandom,
 * and randomDigit returns one decimal digit as a string.
 */
package com.soltato.magicvkeypad;

import java.security.SecureRandom;

public final class Base64RandomChar {
	private static final SecureRandom RANDOM = new SecureRandom();

	private char[] alphabetChars = null;
	private StringBuilder alphabet = null;

	public Base64RandomChar() {
		alphabet = new StringBuilder();

		/* 출력 가능 ASCII */
		for (char c = '0'; c <= '9'; ++c) {
			alphabet.append(c);
		}
		for (char c = 'a'; c <= 'z'; ++c) {
			alphabet.append(c);
		}
		for (char c = 'A'; c <= 'Z'; ++c) {
			alphabet.append(c);
		}

		alphabet.append("+");
		alphabet.append("=");
		alphabet.append("/");

		alphabetChars = alphabet.toString().toCharArray();
	}

	public final String randomChar() {
		int len = alphabetChars.length;
		int rand = RANDOM.nextInt(len);

		// Indexes the builder, not the char array; both hold the same 65 characters, so
		// nextInt(65) gives 0 to 64 and substring returns exactly one character.
		return alphabet.substring(rand, rand + 1);
	}

	public static String randomDigit() {
		return String.valueOf(RANDOM.nextInt(10));
	}
}
