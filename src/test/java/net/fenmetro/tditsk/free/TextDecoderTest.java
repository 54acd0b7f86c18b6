/*
 * Checks TextDecoder on a fixed UTF-8 entry with default tables, and on a round trip where random
 * tables are installed and a local encoder undoes decoding over several blocks.
 */
package net.fenmetro.tditsk.free;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.util.Random;
import org.junit.Test;

public class TextDecoderTest {

	@Test
	public void decodesEntryWithPlaceholderTables() {
		// One leading byte and 23 zeros make 24 non-text bytes beside the 7 text bytes.
		byte[] entry = ("xGrüße" + new String(new char[23])).getBytes(UTF_8);
		assertEquals("Grüße", new TextDecoder().decode(entry));
	}

	@Test
	public void decodesBlocksWithMasksAndShuffle() {
		Random random = new Random(7);
		TextDecoder decoder = new TextDecoder();
		// Inside-out shuffle makes shuffleTable a permutation of 0..1023; masks are never zero.
		for (int i = 0; i < 1024; i++) {
			int j = random.nextInt(i + 1);
			decoder.shuffleTable[i] = decoder.shuffleTable[j];
			decoder.shuffleTable[j] = i;
			decoder.maskA[i] = (byte) (1 + random.nextInt(255));
			decoder.maskB[i] = (byte) (1 + random.nextInt(255));
		}
		StringBuilder text = new StringBuilder();
		// 2500 characters span three blocks of 1000, 1000 and 500.
		while (text.length() < 2500)
			text.append((char) ('a' + random.nextInt(26)));
		assertEquals(text.toString(), decoder.decode(encode(decoder, text.toString().getBytes(UTF_8))));
	}

	// The decoder's steps backwards: 24 bytes after every 1000 of text, mask A, block swaps, mask B.
	private static byte[] encode(TextDecoder decoder, byte[] text) {
		// For 2500 bytes: 2500 + 3*24 = 2572.
		int size = text.length + (text.length + 999) / 1000 * 24;
		byte[] entry = new byte[size];
		for (int t = 0; t < text.length; t++)
			entry[t / 1000 * 1024 + t % 1000] = text[t];
		for (int i = 0; i < size; i++)
			entry[i] ^= decoder.maskA[(i + 1) % 1024];
		for (int pos = 0; pos < size; pos += 1024) {
			int length = Math.min(1024, size - pos), ix = 0;
			int[] table = new int[1024];
			// Keeping entries below length, in order, gives the 524-byte last block a permutation
			// of its offsets.
			for (int s : decoder.shuffleTable)
				if (s < length)
					table[ix++] = s;
			for (int k = 0; k < length; k++) {
				byte b = entry[pos + k];
				entry[pos + k] = entry[pos + table[k]];
				entry[pos + table[k]] = b;
			}
		}
		for (int i = 0; i < size; i++)
			entry[i] ^= decoder.maskB[(i + 1) % 1024];
		return entry;
	}
}
