/*
 * Undoes the PDF Predictor step by reading rows from in and writing the restored rows to out. p
 * selects the scheme: 1 copies the stream unchanged and 2 applies the TIFF horizontal difference.
 * A value of 10 or more reads a PNG filter-type byte in front of every row and picks Sub, Up,
 * Average or Paeth for that row. Each row is restored in place in line, using the already restored
 * bytes to its left and the previous restored row kept in lastLine.
 */
package app.core;

import com.tom_roush.pdfbox.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 解码
 */
public final class PredictorDecoder {
    public static void applyPredictor(int p,
                                      int colors,
                                      int bpc,
                                      int columns,
                                      InputStream in,
                                      OutputStream out) throws IOException {

        if (p == 1) // No prediction
        {
            // 无需预测
            IOUtils.copy(in, out);
        } else {
            // Both sizes round up to whole bytes. For example, 3 colors at 8 bits with 100 columns
            // give bpp 3 and rowlen 300, and 1 color at 1 bit with 10 columns gives bpp 1 and
            // rowlen 2.
            int bpp = (colors * bpc + 7) / 8;
            int rowlen = (colors * bpc * columns + 7) / 8;
            byte[] line = new byte[rowlen];
            // Starts all zero, so for the first row Up, Average and Paeth treat the row above as
            // zeros.
            byte[] lastLine = new byte[rowlen];
            int pred = p;
            // Rows are read only while in.available() reports bytes.
            while (in.available() > 0) {
                // The PNG filter byte 0 to 4 is shifted to 10 to 14 to match the case labels. Type
                // 0 becomes 10, reaches the default and leaves the row unchanged. A -1 here ends
                // decoding. With p below 10, pred stays p for every row, and values other than 2
                // also reach the default.
                if (p >= 10) {
                    pred = in.read();
                    if (pred == -1) {
                        break;
                    }
                    pred += 10;
                }
                // Repeats read until a full row is collected, since one read may return fewer
                // bytes; -1 stops filling early.
                for (int i = 0; i < rowlen; ) {
                    int read = in.read(line, i, rowlen - i);
                    if (read == -1) {
                        break;
                    }
                    i += read;
                }
                switch (pred) {
                    case 2: // TIFF predictor
                        // 16-bit samples are big-endian pairs. Each one adds the restored sample
                        // bpp bytes to its left and keeps the low 16 bits, so 0xFFF0 plus 0x0020
                        // gives 0x0010.
                        if (bpc == 16) {
                            for (int i = 0; i < rowlen; i += 2) {
                                int sub = ((line[i] & 0xff) << 8) + (line[i + 1] & 0xff);
                                int left = i - bpp >= 0
                                        ? ((line[i - bpp] & 0xff) << 8) + (line[i - bpp + 1] & 0xff)
                                        : 0;
                                int cur = sub + left;
                                line[i] = (byte) ((cur >> 8) & 0xff);
                                line[i + 1] = (byte) (cur & 0xff);
                            }
                        } else if (bpc < 8) {
                            throw new IOException("TIFF-Predictor with " + bpc + " bits per component not supported; please open JIRA issue with sample PDF");
                        } else {
                            for (int i = 0; i < rowlen; i++) {
                                int sub = line[i] & 0xff;
                                int left = i - bpp >= 0 ? line[i - bpp] & 0xff : 0;
                                int cur = sub + left;
                                line[i] = (byte) (cur & 0xff);
                            }
                        }
                        break;

                    case 11: // PNG sub on colors
                        for (int i = 0; i < rowlen; i++) {
                            // Uses signed bytes, but the cast to byte keeps the low 8 bits, so the
                            // sum matches unsigned arithmetic modulo 256.
                            int sub = line[i];
                            int left = i - bpp >= 0 ? line[i - bpp] : 0;
                            int cur = sub + left;
                            line[i] = (byte) cur;
                        }
                        break;

                    case 12: // PNG up on colors
                        for (int i = 0; i < rowlen; i++) {
                            int up = line[i] & 0xff;
                            int prior = lastLine[i] & 0xff;
                            int cur = up + prior;
                            line[i] = (byte) (cur & 0xff);
                        }
                        break;

                    case 13: // PNG average on colors
                        for (int i = 0; i < rowlen; i++) {
                            int sub = line[i] & 0xff;
                            int up = lastLine[i] & 0xff;
                            int left = i - bpp >= 0 ? line[i - bpp] & 0xff : 0;
                            // Both operands are non-negative, so floor equals integer division.
                            // For example, raw 10, left 100 and up 51 give 10 + 75 = 85.
                            int cur = sub + (int) Math.floor((left + up) / 2d);
                            line[i] = (byte) (cur & 0xff);
                        }
                        break;

                    case 14: // PNG Paeth on colors
                        for (int i = 0; i < rowlen; i++) {
                            int sub = line[i] & 0xff;
                            int left = i - bpp >= 0 ? line[i - bpp] & 0xff : 0;
                            int up = lastLine[i] & 0xff;
                            int upLeft = i - bpp >= 0 ? lastLine[i - bpp] & 0xff : 0;

                            // initial estimate
                            int estimate = left + up - upLeft;

                            // distances to a, b, c
                            int pa = Math.abs(estimate - left);
                            int pb = Math.abs(estimate - up);
                            int pc = Math.abs(estimate - upLeft);

                            // return nearest of a,b,c,
                            // breaking ties in order a,b,c
                            int paeth;
                            // Example: left 10, up 20 and upLeft 15 give an estimate of 15 and
                            // distances 5, 5 and 0, so upLeft is added to the raw byte.
                            if (pa <= pb && pa <= pc) {
                                paeth = left;
                            } else if (pb <= pc) {
                                paeth = up;
                            } else {
                                paeth = upLeft;
                            }

                            line[i] = (byte) (sub + paeth);
                        }
                        break;
                    default:
                        break;
                }
                // The restored row is copied before writing so that the next row's Up, Average and
                // Paeth see restored values, not raw ones. out receives rowlen bytes per row,
                // without the filter byte.
                System.arraycopy(line, 0, lastLine, 0, line.length);
                out.write(line);
            }
        }
    }
}
