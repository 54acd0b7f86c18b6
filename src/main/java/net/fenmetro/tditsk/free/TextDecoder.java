/*
 * Reverses a three-stage byte scrambling in place on the caller's array, then returns the text. It
 * removes XOR mask B, undoes a position shuffle within each 1024-byte block, and removes XOR mask
 * A. It then drops the last 24 bytes of each block and decodes what is left as UTF-8. The three
 * tables are instance fields that decode only reads.
 */
package net.fenmetro.tditsk.free;

import java.io.UnsupportedEncodingException;

public class TextDecoder {

	// XOR-Maske A (Platzhalter, 1024 Bytes)
	byte[] maskA = new byte[1024];

	// Permutationstabelle der Werte 0..1023 (Platzhalter)
	int[] shuffleTable = new int[1024];

	// XOR-Maske B (Platzhalter, 1024 Bytes)
	byte[] maskB = new byte[1024];

	public String decode(byte[] fileEntry) {

		int fileEntrySize = 0;
		byte textBytes[] = null;
		int[] blockShuffle = new int[1024];
		int entrypos = 0;
		int tablesize = 0;

		fileEntrySize = fileEntry.length;

		// Entfernen der Maske B

		for (int i = 1; i <= fileEntrySize; i++) {
			int j = i;
			while (j >= 1024)
				j -= 1024;

			fileEntry[i - 1] ^= this.maskB[j];
		}

		// Multi Block

		entrypos = 0;
		while (entrypos < fileEntrySize) {
			tablesize = fileEntrySize - entrypos;
			if (tablesize > 1024) {
				tablesize = 1024;
			}

			int ix = 0;
			// Collects, in table order, the table values that lie inside the current block, so a
			// shorter final block reuses the same table.
			for (int k = 0; k <= 1023; k++) {
				if (this.shuffleTable[k] < tablesize) {
					blockShuffle[ix] = this.shuffleTable[k];
					ix++;
				}
			}

			// Walks positions from last to first, swapping each with its listed partner inside the
			// block.
			for (int k = tablesize - 1; k >= 0; k--) {
				byte tb = fileEntry[k + entrypos];
				fileEntry[k + entrypos] = fileEntry[blockShuffle[k] + entrypos];
				fileEntry[blockShuffle[k] + entrypos] = tb;
			}

			entrypos += 1024;
		}

		// Entfernen von Maske A

		for (int i = 1; i <= fileEntrySize; i++) {
			int j = i;
			while (j >= 1024)
				j -= 1024;

			fileEntry[i - 1] ^= this.maskA[j];
		}

		// Entfernen der letzten 24 Bytes je Block

		textBytes = new byte[fileEntrySize - ((fileEntrySize - 1) / 1024 * 24 + 24)];
		int i2 = 0;
		entrypos = 0;
		while (entrypos < fileEntrySize) {
			int blockStart = entrypos / 1024 * 1024;

			tablesize = fileEntrySize - blockStart;

			if (tablesize > 1024) {
				tablesize = 1024;
			}

			if (entrypos < blockStart + tablesize - 24) {
				textBytes[i2] = fileEntry[entrypos];
				i2++;
			}

			entrypos++;
		}

		// UTF-8 Decode

		String result;
		try {
			result = new String(textBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			result = "error while decoding";
		}

		return result;
	}

}
