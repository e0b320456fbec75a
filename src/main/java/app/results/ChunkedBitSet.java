/*
 * Stores a variable-length sequence of bits as a chain of 64-bit words. Each method handles
 * positions 0–63 in its own word and passes `bit - 64` on to the next link. Insert and remove
 * behave like list operations: they shift later bits by one position. Bit 63 carries forward into
 * the next link's bit 0 on insert, and the next link's bit 0 comes back into bit 63 on remove.
 */
package app.results;

// Bits beyond index 63 are kept in a chained overflow set.
public final class ChunkedBitSet {
	public final int kind;
	public long bits;
	public Object overflow;

	public ChunkedBitSet(int kind) {
		this.bits = 0;
		this.kind = kind;
	}

	public void clearBit(int bit) {
		if (bit >= 64) {
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			if (overflowSet != null) {
				overflowSet.clearBit(bit - 64);
			}
		} else {
			bits &= ~(1L << ((long) bit));
		}
	}

	/**
	 * Counts set bits at positions strictly below `bit`. For example, with bits=0b1011 and bit=2,
	 * the mask is 0b11 and the result is 2. With no overflow and `bit` of 64 or more, the whole
	 * word is counted.
	 */
	public int countBitsBelow(int bit) {
		ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
		if (overflowSet == null) {
			if (bit >= 64) {
				return Long.bitCount(bits);
			}
			long mask = (1L << ((long) bit)) - 1;
			return Long.bitCount(bits & mask);
		} else if (bit < 64) {
			long mask = (1L << ((long) bit)) - 1;
			return Long.bitCount(bits & mask);
		} else {
			return Long.bitCount(bits) + overflowSet.countBitsBelow(bit - 64);
		}
	}

	public void allocateOverflow() {
		ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
		if (overflowSet == null) {
			overflowSet = new ChunkedBitSet();
			overflow = overflowSet;
		}
	}

	/**
	 * A position above 63 allocates an empty overflow link if none exists, so even a read extends
	 * the chain.
	 */
	public boolean getBit(int bit) {
		if (bit < 64) {
			return ((bits & (1L << bit)) != 0);
		} else {
			allocateOverflow();
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			return overflowSet.getBit(bit - 64);
		}
	}

	public void insertBit(int bit, boolean value) {
		if (bit >= 64) {
			allocateOverflow();
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			overflowSet.insertBit(bit - 64, value);
			return;
		}
		// Bit 63 is captured before the shift pushes it out. It becomes bit 0 of the next link.
		boolean overflowed = (bits & (1L << 63)) != 0L;
		// Bits below `bit` stay in place and bits at or above it move up one. For example, with
		// bits=0b101 and bit=1, the upper part 0b100 shifts to 0b1000, the lower part 0b1 is kept,
		// giving 0b1001; bit 1 is then set or cleared from `value`.
		bits = ((bits & ~((1L << bit) - 1)) << 1L)
				| (bits & ((1L << bit) - 1));
		if (value) {
			setBit(bit);
		} else {
			clearBit(bit);
		}
		// An existing overflow link gets an insert even when the carried bit is false, so its own
		// bits shift and positions stay aligned across links.
		if (overflowed || overflow != null) {
			allocateOverflow();
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			overflowSet.insertBit(0, overflowed);
		}
	}

	public boolean removeBit(int bit) {
		if (bit >= 64) {
			allocateOverflow();
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			return overflowSet.removeBit(bit - 64);
		}
		long bitPos = 1L << bit;
		boolean removed = (bits & bitPos) != 0L;
		bits &= ~bitPos;
		// The masked upper part has a zero at its lowest position, because lower bits are masked
		// out and the removed bit was cleared. So the rotate moves bits down one and wraps only a
		// zero into bit 63, which the overflow's bit 0 then fills.
		bits = (bits & (bitPos - 1))
				| Long.rotateRight((bits & ~(bitPos - 1)), 1);
		ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
		if (overflowSet != null) {
			if (overflowSet.getBit(0))
				setBit(63);
			overflowSet.removeBit(0);
		}
		return removed;
	}

	public void clearAll() {
		bits = 0L;
		ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
		if (overflowSet != null) {
			overflowSet.clearAll();
		}
	}

	public void setBit(int bit) {
		if (bit < 64) {
			bits |= (1L << ((long) bit));
		} else {
			allocateOverflow();
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			overflowSet.setBit(bit - 64);
		}
	}

	@Override
	public String toString() {
		switch (kind) {
		case 4:
			ChunkedBitSet overflowSet = (ChunkedBitSet) overflow;
			if (overflowSet == null) {
				return Long.toBinaryString(bits);
			} else {
				// Higher links print first, separated by "xx". Long.toBinaryString drops leading
				// zeros, so word boundaries are marked only by the separator.
				return overflowSet.toString() + "xx"
						+ Long.toBinaryString(bits);
			}
		default:
			return super.toString();
		}
	}

	/**
	 * allocateOverflow builds links with this constructor, so chained links use kind 4, the kind
	 * toString prints in binary.
	 */
	public ChunkedBitSet() {
		this.kind = 4;
		this.bits = 0L;
	}
}
