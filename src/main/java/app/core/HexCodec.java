/*
 * Converts bytes to lowercase hex text and back. encode writes two digits per byte from
 * HEX_DIGITS. decode looks each character up in DECODE_TABLE, which the constructor fills, and
 * pairs digits into bytes while skipping whitespace between them.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

/** converters for hex byte string to bytes and back again */
public class HexCodec implements Encoder {
    public final byte[] HEX_DIGITS = {
            (byte) '0',
            (byte) '1',
            (byte) '2',
            (byte) '3',
            (byte) '4',
            (byte) '5',
            (byte) '6',
            (byte) '7',
            (byte) '8',
            (byte) '9',
            (byte) 'a',
            (byte) 'b',
            (byte) 'c',
            (byte) 'd',
            (byte) 'e',
            (byte) 'f'
    };
    /**
     * Indexed by character codes 0 to 127. Each entry holds a digit value, or 0xff (read as -1 as
     * a byte) to mark a non-hex character.
     */
    public final byte[] DECODE_TABLE = new byte[128];
    public HexCodec() {
        initDecodeTable();
    }

    /**
     * Only newline, carriage return, tab and space count as whitespace.
     */
    public static boolean isWhitespace(char s) {
        return s == '\n' || s == '\r' || s == '\t' || s == ' ';
    }

    /**
     * Write the hex encoding of the input data to the OutputStream.
     *
     * @return the number of bytes produced.
     */
    @Override
    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            int v = data[i] & 0xff;

            // High nibble first: 0x3F becomes '3' then 'f'.
            out.write(HEX_DIGITS[v >>> 4]);
            out.write(HEX_DIGITS[v & 0xf]);
        }

        return length * 2;
    }

    /**
     * Fill the provided OutputStream with decoded bytes from the Hex encoded String s
     *
     * @return the number of bytes produced.
     */
    @Override
    public int decode(String s, OutputStream out) throws IOException {
        int length = s.length();

        // Trailing whitespace is dropped first, so the pairing loop never ends on whitespace; a
        // whitespace-only string yields 0 bytes.
        while ((length > 0) && (isWhitespace(s.charAt(length - 1)))) {
            length--;
        }

        int i = 0;

        int count = 0;
        while (i < length) {
            while ((i < length) && (isWhitespace(s.charAt(i))))
                i++;

            // A character above 127 indexes past the table and throws
            // ArrayIndexOutOfBoundsException. An odd number of digits makes the second charAt run
            // past the end and throw StringIndexOutOfBoundsException.
            byte b1 = DECODE_TABLE[s.charAt(i++)];

            while ((i < length) && (isWhitespace(s.charAt(i))))
                i++;

            byte b2 = DECODE_TABLE[s.charAt(i++)];

            // The OR of the two values is negative if either one is the -1 marker, so one test
            // catches both. For example, "3F" gives 3 and 15 and writes 0x3F.
            if ((b1 | b2) >= 0) {
                out.write((b1 << 4) | b2);
                count++;
            } else {
                throw new IOException("invalid characters encountered in Hex string");
            }
        }

        return count;
    }

    public void initDecodeTable() {
        int i;

        for (i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = (byte) 0xff;
        }

        for (i = 0; i < HEX_DIGITS.length; i++) {
            DECODE_TABLE[HEX_DIGITS[i]] = (byte) i;
        }

        // Uppercase digits get the lowercase values, so decode accepts either case while encode
        // writes only lowercase.
        DECODE_TABLE['A'] = DECODE_TABLE['a'];
        DECODE_TABLE['B'] = DECODE_TABLE['b'];
        DECODE_TABLE['C'] = DECODE_TABLE['c'];
        DECODE_TABLE['D'] = DECODE_TABLE['d'];
        DECODE_TABLE['E'] = DECODE_TABLE['e'];
        DECODE_TABLE['F'] = DECODE_TABLE['f'];
    }
}
