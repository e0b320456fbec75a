/*
 * Pairs a mode number with a byte array, kept as given, not copied.
 */
package qrcode;

public final class ByteSegment {
   public final int mode;
   public final byte[] bytes;

   public ByteSegment(final int mode,final byte[] bytes) {
      this.mode=mode;
      this.bytes=bytes;
   }
}
