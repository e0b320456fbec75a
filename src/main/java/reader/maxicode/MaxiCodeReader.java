/*
 * Decodes a MaxiCode symbol from an image that contains only that symbol. It takes the bounding
 * box of all black pixels and samples a 30 by 33 grid of modules across it, with odd rows shifted
 * by half a module. BitMatrixParser.BITNR then maps the sampled modules into 144 six-bit
 * codewords. Reed-Solomon correction runs first on the primary message, whose first codeword gives
 * the mode, and then on the two interleaved halves of the secondary message.
 * DecodedBitStreamParser turns the data codewords into text, and modes 2 and 3 prepend a postcode,
 * a country and a service field.
 */
package reader.maxicode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;
import com.google.zxing.maxicode.decoder.BitMatrixParser;
import com.google.zxing.maxicode.decoder.DecodedBitStreamParser;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EnumMap;

public final class MaxiCodeReader implements Reader {
   /**
    * Shared empty array, so each result reports no corner points.
    */
   public static final ResultPoint[] NO_POINTS = new ResultPoint[0];
   /**
    * Reed-Solomon decoder over the 64-element field that matches the six-bit codewords, created
    * once and reused by every correctErrors call.
    */
   public final ReedSolomonDecoder corrector = new ReedSolomonDecoder(GenericGF.MAXICODE_FIELD_64);

   /**
    * Corrects the dataCodewords + ecCodewords codewords from start in place. Mode 0 takes them
    * all; mode 1 only the even and mode 2 only the odd positions, each half with half the check
    * codewords. Only data codewords are written back. Too many errors throw ChecksumException.
    */
   private void correctErrors(byte[] codewordBytes, int start, int dataCodewords, int ecCodewords, int mode) throws ChecksumException {
      int codewords = dataCodewords + ecCodewords;
      int divisor = mode == 0 ? 1 : 2;
      int[] codewordsInts = new int[codewords / divisor];
      for (int i = 0; i < codewords; i++) {
         // Example for mode 1 with 84 + 40 = 124 codewords: positions 0, 2, ..., 122 fill indices
         // 0 to 61 of a 62-entry array, and 40 / 2 = 20 check codewords are passed to the decoder.
         if (mode == 0 || i % 2 == mode - 1) {
            codewordsInts[i / divisor] = codewordBytes[i + start] & 0xFF;
         }
      }
      try {
         corrector.decode(codewordsInts, ecCodewords / divisor);
      } catch (ReedSolomonException e) {
         // Rethrown as ZXing's checked ChecksumException, so callers see the reader's usual
         // failure type.
         throw ChecksumException.getChecksumInstance();
      }
      // Loops only over the data range, so corrected check codewords are never written back, and i
      // / divisor maps each kept position back to its slot in the half-array.
      for (int i = 0; i < dataCodewords; i++) {
         if (mode == 0 || i % 2 == mode - 1) {
            codewordBytes[i + start] = (byte) codewordsInts[i / divisor];
         }
      }
   }

   @Override
   public final void reset() {
   }

   @Override
   public final Result decode(BinaryBitmap image, EnumMap hints) throws ChecksumException, FormatException, NotFoundException {
      // Without the PURE_BARCODE hint there is no locating step, because the grid is simply
      // stretched over the bounding box of every black pixel in the image.
      if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
         throw NotFoundException.INSTANCE;
      }
      BitMatrix bits = image.getBlackMatrix();
      // Left and top start past the far edges and right and bottom start at -1, so the first set
      // bit moves all four; if no bit is set, right stays -1 and the box is rejected below.
      int left = bits.width;
      int height = bits.height;
      int top = height;
      int right = -1;
      int bottom = -1;

      // Find the bounding box of all set bits
      for (int y = 0; y < height; y++) {
         // Each row is packed 32 pixels per int, rowSize ints long, and bit n of word x32 is pixel
         // x32 * 32 + n.
         for (int x32 = 0; x32 < bits.rowSize; x32++) {
            int theBits = bits.bits[bits.rowSize * y + x32];
            if (theBits != 0) {
               if (y < top) {
                  top = y;
               }
               if (y > bottom) {
                  bottom = y;
               }
               int x = x32 * 32;
               if (x < left) {
                  int bit;
                  // Finds the lowest set bit: shifting left by 31 - bit keeps only bits 0..bit.
                  // For theBits = 8 this gives zero until bit = 3. The loop ends because theBits
                  // is nonzero.
                  for (bit = 0; theBits << 31 - bit == 0; bit++) {
                  }
                  if (x + bit < left) {
                     left = x + bit;
                  }
               }
               if (x + 31 > right) {
                  int bit;
                  // Finds the highest set bit: for theBits = 8 the shift leaves zero for bits 31
                  // down to 4 and leaves 1 at bit 3.
                  for (bit = 31; theBits >>> bit == 0; bit--) {
                  }
                  if (x + bit > right) {
                     right = x + bit;
                  }
               }
            }
         }
      }

      int spanX = right - left;
      int spanY = bottom - top;
      int[] enclosingRectangle;
      // The spans are the distance between the outermost pixels, so a single black pixel gives 0
      // and is still accepted.
      if (spanX >= 0 && spanY >= 0) {
         enclosingRectangle = new int[]{left, top, spanX, spanY};
      } else {
         enclosingRectangle = null;
      }
      if (enclosingRectangle == null) {
         throw NotFoundException.INSTANCE;
      }
      int rectLeft = enclosingRectangle[0];
      int rectTop = enclosingRectangle[1];
      int rectWidth = enclosingRectangle[2];
      int rectHeight = enclosingRectangle[3];

      // Sample the 30x33 module grid, odd rows shifted by half a module
      int[] datawords = new int[33];
      for (int row = 0; row < 33; row++) {
         // Targets the centre of each module row, (row + 0.5) * rectHeight / 33 in integer math;
         // with rectHeight 330, row 0 samples y = 5 and row 1 samples y = 15, both offset by
         // rectTop.
         int iy = (rectHeight / 2 + row * rectHeight) / 33 + rectTop;
         for (int column = 0; column < 30; column++) {
            int ix = rectWidth / 2 + column * rectWidth;
            // Odd rows add half a module width; with rectWidth 300, column 0 samples x = 5 on even
            // rows and x = 10 on odd rows, both offset by rectLeft.
            if (bits.get(((row & 1) * rectWidth / 2 + ix) / 30 + rectLeft, iy)) {
               // A row of 30 modules fits in one int, so column >> 5 is always 0 and row r's bits
               // sit in datawords[r].
               datawords[(column >> 5) + row] |= 1 << (column & 31);
            }
         }
      }

      byte[] codewords = new byte[144];
      for (int row = 0; row < 33; row++) {
         int[] bitnrRow = BitMatrixParser.BITNR[row];
         for (int column = 0; column < 30; column++) {
            int bit = bitnrRow[column];
            // A negative BITNR entry means that module carries no codeword bit.
            if (bit >= 0 && (datawords[(column >> 5) + row] >>> (column & 31) & 1) != 0) {
               int index = bit / 6;
               // bit / 6 picks the codeword, and bit % 6 counts from its top bit; bit 0 sets 0x20
               // of codeword 0, and bit 7 sets 0x10 of codeword 1.
               codewords[index] = (byte) ((byte) (1 << 5 - bit % 6) | codewords[index]);
            }
         }
      }

      // The primary message, 10 data and 10 check codewords, is corrected as one block before the
      // mode is read from the low four bits of codeword 0.
      correctErrors(codewords, 0, 10, 10, 0);
      int mode = codewords[0] & 15;
      byte[] data;
      switch (mode) {
         case 2:
         case 3:
         case 4:
            // The secondary message runs from 20 to the end (84 + 40 = 124, ending at 144), and
            // each interleaved half gets 42 data and 20 check codewords; mode 5 splits 68 + 56 the
            // same way.
            correctErrors(codewords, 20, 84, 40, 1);
            correctErrors(codewords, 20, 84, 40, 2);
            // Data holds 10 primary plus 84 secondary data codewords, 94 in all; for mode 5 it is
            // 10 + 68 = 78.
            data = new byte[94];
            break;
         case 5:
            correctErrors(codewords, 20, 68, 56, 1);
            correctErrors(codewords, 20, 68, 56, 2);
            data = new byte[78];
            break;
         default:
            throw FormatException.INSTANCE;
      }

      System.arraycopy(codewords, 0, data, 0, 10);
      // Skips the primary check codewords 10 to 19, so the secondary data starts at index 10 of
      // data.
      System.arraycopy(codewords, 20, data, 10, data.length - 10);

      StringBuilder text = new StringBuilder(144);
      switch (mode) {
         case 2:
         case 3: {
            String postcode;
            if (mode == 2) {
               int postcodeValue = DecodedBitStreamParser.getInt(data,
                       new byte[]{33, 34, 35, 36, 25, 26, 27, 28, 29, 30, 19, 20, 21, 22, 23, 24, 13, 14, 15, 16, 17,
                       18, 7, 8, 9, 10, 11, 12, 1, 2});
               // The digit count read from six bit positions sets the number of zeros in the
               // pattern, which pads the value with leading zeros; a count of 5 and a value of
               // 1234 give "01234".
               postcode = new DecimalFormat("0000000000".substring(0,
                       DecodedBitStreamParser.getInt(data, new byte[]{39, 40, 41, 42, 31, 32}))).format(postcodeValue);
            } else {
               String[] sets = DecodedBitStreamParser.SETS;
               // In mode 3, each of the six postcode characters is looked up in character set 0 by
               // a value read from six bit positions.
               postcode = String.valueOf(new char[]{sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{39, 40, 41, 42, 31, 32})),
                       sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{33, 34, 35, 36, 25, 26})),
                       sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{27, 28, 29, 30, 19, 20})),
                       sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{21, 22, 23, 24, 13, 14})),
                       sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{15, 16, 17, 18, 7, 8})),
                       sets[0].charAt(DecodedBitStreamParser.getInt(data, new byte[]{9, 10, 11, 12, 1, 2}))});
            }
            NumberFormat threeDigits = DecodedBitStreamParser.THREE_DIGITS;
            String country = threeDigits.format(DecodedBitStreamParser.getInt(data, new byte[]{53, 54, 43, 44, 45, 46, 47, 48, 37, 38}));
            String service = threeDigits.format(DecodedBitStreamParser.getInt(data, new byte[]{55, 56, 57, 58, 59, 60, 49, 50, 51, 52}));
            // For modes 2 and 3 the message text starts at data index 10, after the primary data.
            text.append(DecodedBitStreamParser.getMessage(data, 10, 84));
            if (text.toString().startsWith("[)>\u001e01\u001d")) {
               text.insert(9, postcode + "\u001d" + country + "\u001d" + service + "\u001d");
            } else {
               text.insert(0, postcode + "\u001d" + country + "\u001d" + service + "\u001d");
            }
            break;
         }
         case 4:
            // Modes 4 and 5 read from index 1, after the mode codeword, to the end of data: 1 + 93
            // = 94, and 1 + 77 = 78.
            text.append(DecodedBitStreamParser.getMessage(data, 1, 93));
            break;
         case 5:
            text.append(DecodedBitStreamParser.getMessage(data, 1, 77));
            break;
      }

      // The mode number, "2" to "5", is reported as the error correction level.
      String ecLevel = String.valueOf(mode);
      Result result = new Result(text.toString(), data, NO_POINTS, BarcodeFormat.MAXICODE);
      if (ecLevel != null) {
         result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
      }
      return result;
   }
}
