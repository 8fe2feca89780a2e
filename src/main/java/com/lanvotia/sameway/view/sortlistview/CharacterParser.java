/*
 * convert encodes one char as GB2312, joins its two bytes into a code and finds which range of a
 * sorted start table holds it; getSelling runs convert over each char. getInstance returns one
 * shared instance with no changing state.
 */
package com.lanvotia.sameway.view.sortlistview;

import java.io.UnsupportedEncodingException;

/**
 * Turns Chinese text into its pinyin initials, e.g. "北京" into "bj", for sorting and filtering
 * lists by letter. A common character (GB2312 level 1, whose code order follows pinyin) becomes
 * the initial of its reading, found by the code ranges where each initial starts; other
 * characters stay as they are.
 */
public class CharacterParser {

	/** GB2312 code where the characters of each initial below begin; the last is the end. */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** The initial of one character, or the character itself when it has none. */
	public String convert(char c) {
		if (c < 0x80) {
			return String.valueOf(c);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(c);
		}
		// A char that encodes to fewer than two bytes can't fall in the table, so it is returned
		// as is.
		if (bytes.length < 2) {
			return String.valueOf(c);
		}
		// Big-endian join, e.g. bytes 0xC1 and 0xA2 give 0xC1A2.
		int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
		for (int i = 0; i < INITIALS.length; i++) {
			// CODES has one more entry than INITIALS, so CODES[i + 1] stays in range; 0xC1A2 lies
			// between 0xC0AC and 0xC2E8, index 10, giving 'l'.
			if (code >= CODES[i] && code < CODES[i + 1]) {
				return String.valueOf(INITIALS[i]);
			}
		}
		return String.valueOf(c);
	}

	/** The spelling of a text: each Chinese character as its initial, other characters kept. */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(convert(chs.charAt(i)));
		}
		return buffer.toString();
	}
}
