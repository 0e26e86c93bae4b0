/*
 * Decompresses a DEFLATE stream lazily. The constructor consumes the stream header, and each read
 * drains outBuf, calling fillBuffer when it runs dry. fillBuffer decodes stored, fixed-Huffman and
 * dynamic-Huffman blocks through a state byte, copying every output byte into a 32 KB ring window
 * that back-references read from. Compressed bits are taken lowest first from bitBuffer, which is
 * topped up a byte at a time from source; stored block bodies are instead read straight from
 * source. After the final block, a trailer holding a CRC-32 and the output length is checked.
 */
import java.io.IOException;
import java.io.InputStream;

public final class InflateInputStream extends InputStream {
	/** The order of the code length alphabet */
	private static final int[] CODE_LENGTH_ORDER = new int[] { 16, 17, 18, 0,
			8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	/**
	 * Symbol offsets for the code-length table: each symbol maps to itself.
	 */
	private static final int[] IDENTITY_ORDER = new int[] { 0,  1,  2,  3,  4,  5,  6,  7,  8,  9,  10,  11,  12,  13,  14,  15,  16,  17,  18 };
	private InputStream source;
	/**
	 * Decoded bytes waiting to be read; readPos up to outPos is the unread part.
	 */
	private byte[] outBuf;
	private byte[] inBuf;
	/**
	 * Ring of the last 32768 output bytes; windowPos wraps with & 0x7fff.
	 */
	private byte[] window;
	private boolean eof;
	private int outPos;
	private int readPos;
	/**
	 * Element 0 holds pending input bits, lowest first; element 1 counts how many of them are
	 * valid.
	 */
	private long[] bitBuffer;
	private short[] litLenTable;
	private short[] distTable;
	private int windowPos;
	// 0 = read block header, 1 = decode block data, 2 = read trailer, 3 = done
	private byte state;
	/**
	 * Bytes of the current stored block not yet copied to output.
	 */
	private int storedLength;
	private boolean lastBlock;
	private int blockType;
	private long totalOut;
	private int checksum;
	private boolean valid;
	/**
	 * Start of the outBuf bytes produced in the current fill, which still have to be added to
	 * checksum and totalOut.
	 */
	private int markPos;

	public InflateInputStream(InputStream in) throws IOException {
		source = in;

		state = 0;
		bitBuffer = new long[2];
		litLenTable = new short[1152];
		distTable = new short[128];
		window = new byte[32768];
		outBuf = new byte[1324];

		inBuf = new byte[8];

		// The header is consumed before any bits are buffered, so the first readBits call starts
		// at the first block header.
		InflaterTables.readHeader(in);
	}

	public void close() throws IOException {
		source.close();
		bitBuffer = null;
		litLenTable = null;
		distTable = null;
		window = null;
		outBuf = null;
		inBuf = null;
	}

	public int available() throws IOException {
		// Refills while fewer than length − 300 (1024) bytes are unread, so the returned count can
		// include freshly decoded data.
		if (outPos - readPos < outBuf.length - 300)
			fillBuffer();
		return outPos - readPos;
	}

	public long skip(long count) throws IOException {
		long remaining = count;
		// Skips by reading single bytes, so the result is less than count only when the stream
		// ends first.
		while (remaining > 0 && read() >= 0)
			remaining--;
		return count - remaining;
	}

	public int read() throws IOException {
		if (outPos - readPos == 0)
			fillBuffer();

		// Still empty after a refill means the stream has ended.
		if (outPos - readPos == 0)
			return -1;

		return ((outBuf[readPos++] + 256) & 0xFF);
	}

	public int read(byte[] bts) throws IOException {
		return read(bts, 0, bts.length);
	}

	public int read(byte[] bts, int off, int len) throws IOException {
		if (bts == null)
			throw new NullPointerException();
		if (off < 0 || off > bts.length || len < 0 || off + len > bts.length
				|| off + len < 0)
			throw new IndexOutOfBoundsException();
		if (len == 0)
			return 0;

		int i = 1;
		int ch;

		// The first byte is read outside the try, so end of stream returns −1 and an error
		// propagates. Errors after that are swallowed and the partial count is returned, which is
		// never 0 when len > 0.
		if ((ch = read()) == -1)
			return -1;

		bts[off] = (byte) ch;

		try {
			while (i < len && (ch = read()) != -1) {
				if (bts != null)
					bts[off + i] = (byte) ch;
				i++;
			}
		} catch (IOException e) {
			// Ignore error - bytes read so far are returned
		}

		return i;
	}

	private void copyFromWindow(int start, int count, byte[] out, int outOffset) {

		// Copies count bytes out of the ring, wrapping at its end: start 32760 with count 20 takes
		// 8 bytes from the end and 12 from index 0.
		if (start + count < window.length)
			System.arraycopy(window, start, out, outOffset, count);
		else {
			System.arraycopy(window, start, out, outOffset, window.length
					- start);
			System.arraycopy(window, 0, out, window.length - start + outOffset,
					count - (window.length - start));
		}
	}

	private void copyToWindow(int start, int count,  byte[] in, int inOffset) {
		// Same wrap-around split as copyFromWindow, copying into the ring instead.
		if (count + start < window.length)
			System.arraycopy(in, inOffset, window, start, count);
		else {
			System.arraycopy(in, inOffset, window, start, window.length - start);
			System.arraycopy(in, inOffset + (window.length - start), window, 0, count - (window.length - start));
		}
	}

	private void fillBuffer() throws IOException {
		int srcStart, distance, lengthCode, distanceCode, repCount;
		byte[] out = outBuf, window = this.window;

		// Moves unread bytes to the front so the rest of the buffer is free for new output.
		System.arraycopy(out, readPos, out, 0, outPos - readPos);
		outPos -= readPos;
		readPos = 0;

		markPos = outPos;
		// Skipped while a stored block is being copied, because that data comes straight from
		// source rather than through bitBuffer.
		if (storedLength == 0 && bitBuffer[1] < 15)
			fillInputBits();
		// Keeps 300 bytes free because one back-reference can emit up to 258 bytes, and space is
		// checked only between symbols.
		while (out.length - outPos > 300
				&& (bitBuffer[1] > 0 || storedLength > 0)
				&& state != 3) {
			if (state == 0)
				readBlockHeader();
			if (state == 1) {
				if (blockType == 0) {
					if (storedLength > 0) {
						int toRead;
						// Copies only as much of a stored block as fits in outBuf; the rest stays
						// counted in storedLength for the next fill.
						toRead = out.length - outPos > storedLength ? storedLength
								: out.length - outPos;
						toRead = source.read(out, outPos, toRead);
						copyToWindow(windowPos, toRead, out, outPos);
						outPos += toRead;
						windowPos = (windowPos + toRead) & 0x7fff;
						storedLength -= toRead;
					} else {
						if (lastBlock)
							state = 2;
						else
							state = 0;
						if (bitBuffer[1] < 15)
							fillInputBits();
					}
				} else {
					if (bitBuffer[1] < 15)
						fillInputBits();
					int n = InflaterTables.decodeSymbol(bitBuffer, litLenTable);
					if (n < 256) {
						window[windowPos] = (byte) n;
						windowPos = (windowPos + 1) & 0x7fff;
						out[outPos++] = (byte) n;
					} else if (n == 256) {
						if (lastBlock)
							state = 2;
						else
							state = 0;
					} else {
						// Length symbols 257–285 index LENGTH_TABLE in pairs of extra-bit count
						// and base length; DISTANCE_TABLE is read the same way below.
						if (n > 285)
							throw new IOException();
						lengthCode = 2 * (n - 257);
						repCount = readBits(InflaterTables.LENGTH_TABLE[lengthCode])
								+ InflaterTables.LENGTH_TABLE[lengthCode + 1];
						if (bitBuffer[1] < 15)
							fillInputBits();
						n = InflaterTables.decodeSymbol(bitBuffer, distTable);
						if (n < 0 || n > 29)
							throw new IOException();
						distanceCode = 2 * n;
						distance = readBits(InflaterTables.DISTANCE_TABLE[distanceCode])
								+ InflaterTables.DISTANCE_TABLE[distanceCode + 1];

						// Back-reference start in the ring, wrapped if it would fall below zero.
						srcStart = (windowPos - distance);
						if (srcStart < 0)
							srcStart += window.length;
						// When distance is shorter than the length, the copy overlaps its own
						// output. The repeated bytes then have period distance, so every chunk can
						// be re-read from the same srcStart. For example, distance 3 and length 8
						// give two 3-byte chunks and a 2-byte remainder.
						int fullCopies = repCount / distance;
						int remainder = repCount - distance * fullCopies;
						for (int i = 0; i < fullCopies; i++) {
							copyFromWindow(srcStart, distance, out, outPos);
							copyToWindow(windowPos, distance, out, outPos);
							outPos += distance;
							windowPos = (windowPos + distance) & 0x7fff;
						}
						copyFromWindow(srcStart, remainder, out, outPos);
						copyToWindow(windowPos, remainder, out, outPos);
						outPos += remainder;
						windowPos = (windowPos + remainder) & 0x7fff;
					}
					if (bitBuffer[1] < 15)
						fillInputBits();
				}
			}
			if (state == 2) {
				int value;

				// Setting state 3 here also ends the loop and keeps the tail step below from
				// counting these bytes twice.
				state = 3;

				totalOut = totalOut + outPos - markPos;

				checksum = Crc32.crc32(out, checksum, markPos, outPos - markPos);

				// Drops the bits left in the current byte; bits are buffered in whole bytes, so
				// bitBuffer[1] & 7 is that remainder.
				readBits(bitBuffer[1] & 7);

				// Both trailer words are little-endian: first the CRC-32, then the total output
				// length.
				value = readBits(8) | readBits(8) << 8 | readBits(8) << 16
						| readBits(8) << 24;

				valid = (readBits(8) | readBits(8) << 8 | readBits(8) << 16 | readBits(8) << 24) == totalOut;
				valid &= checksum == value;
				if (!valid)
					throw new IOException();
			}
		}

		// Adds this pass's bytes to the checksum and length when the trailer was not reached.
		if (state != 3) {
			totalOut = totalOut + outPos - markPos;

			checksum = Crc32.crc32(out, checksum, markPos, outPos - markPos);
		}
	}

	private void readBlockHeader() throws IOException {
		// Arrays are allocated per block, so any code length not sent in the header stays zero.
		byte[] litLenLengths = new byte[286], distLengths = new byte[30], codeLengthLengths = new byte[19];
		int[] distCounts = new int[30];
		int[] distOffsets = new int[30];
		int[] litCounts = new int[286];
		int[] litOffsets = new int[286];
		int[] codeLengthCounts = new int[19];
		short[] codeLengthTable = new short[76];

		// Block header: one last-block bit, then two type bits; type 3 is reserved and rejected.
		lastBlock = readBits(1) == 1;
		blockType = readBits(2);
		if (blockType == 3)
			throw new IOException();

		if (blockType == 1) {
			InflaterTables.buildFixedCodes(litCounts, litLenLengths, distCounts,
					distLengths);
			for (int i = 0; i < 286; i++)
				litOffsets[i] = i;
			for (int i = 0; i < 30; i++)
				distOffsets[i] = i;
			InflaterTables.buildTable(litCounts, litLenLengths, litOffsets,
					litLenTable);
			InflaterTables.buildTable(distCounts, distLengths, distOffsets,
					distTable);
		} else if (blockType == 2) {
			// Dynamic blocks declare 257–288 literal/length codes, 1–32 distance codes and 4–19
			// code-length codes; counts above 286 and 30 are rejected.
			int numLitLenCodes = readBits(5) + 257;
			int numDistCodes = readBits(5) + 1;
			int numCodeLengthCodes = readBits(4) + 4;
			if (numLitLenCodes > litLenLengths.length
					|| numDistCodes > distLengths.length)
				throw new IOException();
			for (int i = 0; i < numCodeLengthCodes; i++)
				codeLengthLengths[CODE_LENGTH_ORDER[i]] = (byte) readBits(3);

			InflaterTables.countCodeLengths(codeLengthCounts, codeLengthLengths);
			InflaterTables.assignCodes(codeLengthCounts, codeLengthLengths);
			InflaterTables.buildTable(codeLengthCounts, codeLengthLengths, IDENTITY_ORDER,
					codeLengthTable);
			for (int i = 0; i < litLenLengths.length; i++)
				litLenLengths[i] = 0;
			for (int i = 0; i < distLengths.length; i++)
				distLengths[i] = 0;
			byte lastCodeLength = 0;

			int i = 0;
			// Literal/length and distance lengths form one sequence, so a run may cross from one
			// array into the other.
			while (i < numLitLenCodes + numDistCodes) {
				if (bitBuffer[1] < 15)
					fillInputBits();
				int code = InflaterTables.decodeSymbol(bitBuffer, codeLengthTable);
				int reps = code;
				// 16 repeats the previous length 3–6 times; 17 and 18 write 3–10 and 11–138 zeros
				// and make zero the previous length.
				if (code < 16) {
					lastCodeLength = (byte) code;
					reps = 1;
				} else if (code == 16) {
					reps = readBits(2) + 3;
				} else if (code == 17) {
					lastCodeLength = 0;
					reps = readBits(3) + 3;
				} else if (code == 18) {
					lastCodeLength = 0;
					reps = readBits(7) + 11;
				}
				// A run that would go past the declared total is rejected.
				if (reps < 0 || i + reps > numLitLenCodes + numDistCodes)
					throw new IOException();
				for (int j = 0; j < reps; j++)
					if (i < numLitLenCodes)
						litLenLengths[i++] = lastCodeLength;
					else
						distLengths[i++ - numLitLenCodes] = lastCodeLength;
			}
			InflaterTables.countCodeLengths(litCounts, litLenLengths);
			for (int j = 0; j < litOffsets.length; j++)
				litOffsets[j] = j;
			InflaterTables.assignCodes(litCounts, litLenLengths);
			InflaterTables.buildTable(litCounts, litLenLengths, litOffsets,
					litLenTable);
			for (int j = 0; j < distCounts.length; j++)
				distOffsets[j] = j;
			InflaterTables.countCodeLengths(distCounts, distLengths);
			InflaterTables.assignCodes(distCounts, distLengths);
			InflaterTables.buildTable(distCounts, distLengths, distOffsets,
					distTable);
		} else {
			// Stored block: aligns to a byte, then reads LEN and its one's complement NLEN, whose
			// sum must be 0xffff.
			readBits(bitBuffer[1] & 7);
			storedLength = readBits(8) | readBits(8) << 8;
			if (bitBuffer[1] < 15)
				fillInputBits();
			int n = readBits(8) | readBits(8) << 8;
			if (storedLength + n != 0xffff)
				throw new IOException();

			// Bytes already in bitBuffer belong to the block body, so they are copied out first;
			// fillBuffer reads the rest from source.
			while (bitBuffer[1] != 0 && storedLength > 0) {
				n = readBits(8);
				window[windowPos] = (byte) n;
				windowPos = (windowPos + 1) & 0x7fff;
				outBuf[outPos++] = (byte) n;
				storedLength--;
			}
		}
		state = 1;
	}

	private int readBits(long count) throws IOException {
		if (count == 0)
			return 0;

		if (bitBuffer[1] < count)
			fillInputBits();

		// Takes the lowest count bits and shifts them out, which is the least-significant-first
		// order DEFLATE packs them in.
		int bits = (int) (bitBuffer[0] & ((1 << count) - 1));
		bitBuffer[0] >>>= count;
		bitBuffer[1] -= count;
		return bits;
	}

	private void fillInputBits() throws IOException {
		if (!eof) {
			int value;
			// Reads only enough whole bytes to hold at most 7 complete bytes, so the bits fit in a
			// long: with 10 bits held it asks for 6 bytes, reaching 58. Once source returns −1,
			// eof blocks any further reads.
			int count = (int) (7L - bitBuffer[1] / 8);
			if ((value = source.read(inBuf, 0, count)) == -1)
				eof = true;
			for (int i = 0; i < value; i++) {

				// Each byte is placed directly above the valid bits after its slot is cleared;
				// negative bytes are turned into 0–255 first.
				bitBuffer[0] &= ~(0xFFL << (int) bitBuffer[1]);
				if (inBuf[i] < 0)
					bitBuffer[0] |= (long) (inBuf[i] + 256) << (int) bitBuffer[1];
				else
					bitBuffer[0] |= (long) (inBuf[i]) << (int) bitBuffer[1];

				bitBuffer[1] += 8;
			}
		} else
			return;
	}

}
