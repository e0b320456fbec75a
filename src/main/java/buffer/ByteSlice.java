package buffer;

import java.nio.ByteBuffer;

import androidx.emoji2.text.flatbuffer.Utf8;

public abstract class ByteSlice {
    public int index;
    public ByteBuffer data;
    public int limit;
    public int offset;

    /**
     * Creating the shared Utf8 default on first construction lets every slice rely on it being
     * set; Utf8.getDefault() creates it when none is set yet.
     */
    public ByteSlice() {
        Utf8.getDefault();
    }

    /**
     * Positions at or past limit read as 0 instead of throwing; position is relative to offset.
     */
    public final int readShort(int position) {
        return position < limit ? data.getShort(offset + position) : 0;
    }
}
