/*
 * Input stream that copies every byte read from input to output, so output receives exactly what
 * the caller consumed. skip is inherited from InputStream and reads through this class, so skipped
 * bytes are copied as well.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {
    public final InputStream input;
    public final OutputStream output;

    public TeeInputStream(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public void close() throws IOException {
        // Closes input first; if that throws, output stays open.
        input.close();
        output.close();
    }

    @Override
    public int read(byte[] data) throws IOException {
        return read(data, 0, data.length);
    }

    @Override
    public int read(byte[] data, int off, int len) throws IOException {
        int n = input.read(data, off, len);
        // A result of 0 or -1 writes nothing to output.
        if (n > 0) {
            output.write(data, off, n);
        }
        return n;
    }

    @Override
    public int read() throws IOException {
        int n = input.read();
        if (n >= 0) {
            output.write(n);
        }
        return n;
    }
}
