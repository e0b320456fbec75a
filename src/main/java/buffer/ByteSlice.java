package buffer;

import java.nio.ByteBuffer;

import options.RequestOptions;

public abstract class ByteSlice {
    public int index;
    public ByteBuffer data;
    public int limit;
    public int offset;

    /**
     * Creating the shared RequestOptions default on first construction lets every slice rely on it
     * being set.
     */
    public ByteSlice() {
        if (RequestOptions.defaultInstance == null) {
            RequestOptions.defaultInstance = new RequestOptions(11);
        }
    }

    /**
     * Positions at or past limit read as 0 instead of throwing; position is relative to offset.
     */
    public final int readShort(int position) {
        return position < limit ? data.getShort(offset + position) : 0;
    }
}
