/*
 * Part of the stand-in for the app's download server (for tests and the start command).
 * Encodes a course map's plain text in the prefix-code format GCoreCompress.UnZipper reads:
 *   header   ASCII "<codes>/<bits> "
 *   table    bit-packed MSB first: 3 bits (codeMax - 1), then per code: 8 bits symbol,
 *            codeMax bits code length L (1..30), L bits code; zero bits to the byte end
 *   filler   one byte the decoder reads and skips
 *   payload  <bits> bits MSB first, zero bits to the byte end
 */
package downloadserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public final class MapEncoder {

    // The decoder keeps a code behind a leading 1 bit in an Int.
    private static final int MAX_CODE_LENGTH = 30;

    private MapEncoder() {
    }

    public static byte[] encode(byte[] text) {
        long[] freq = new long[256];
        for (byte b : text) freq[b & 0xFF]++;
        int[] length = codeLengths(freq);

        // Canonical codes, shortest first, so the decoder's linear search meets frequent symbols early.
        List<Integer> symbols = new ArrayList<>();
        for (int s = 0; s < 256; s++) if (length[s] > 0) symbols.add(s);
        symbols.sort((a, b) -> length[a] != length[b] ? length[a] - length[b] : a - b);
        int[] code = new int[256];
        int next = 0;
        int previousLength = 0;
        for (int s : symbols) {
            next <<= length[s] - previousLength;
            code[s] = next++;
            previousLength = length[s];
        }

        long bits = 0;
        for (byte b : text) bits += length[b & 0xFF];
        int maxLength = Math.max(1, maxOf(length));
        int codeMax = 32 - Integer.numberOfLeadingZeros(maxLength);

        BitWriter out = new BitWriter();
        out.bytes.writeBytes((symbols.size() + "/" + bits + " ").getBytes(StandardCharsets.US_ASCII));
        out.write(codeMax - 1, 3);
        for (int s : symbols) {
            out.write(s, 8);
            out.write(length[s], codeMax);
            out.write(code[s], length[s]);
        }
        out.flush();
        out.bytes.write(0);
        for (byte b : text) out.write(code[b & 0xFF], length[b & 0xFF]);
        out.flush();
        return out.bytes.toByteArray();
    }

    // Huffman code lengths, at most MAX_CODE_LENGTH (counts are halved until they fit); a lone
    // symbol gets length 1.
    private static int[] codeLengths(long[] freq) {
        int[] length = new int[256];
        int[] parent = new int[512];
        PriorityQueue<long[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
        for (int s = 0; s < 256; s++) if (freq[s] > 0) queue.add(new long[]{freq[s], s});
        if (queue.size() == 1) length[(int) queue.peek()[1]] = 1;
        int node = 256;
        while (queue.size() > 1) {
            long[] a = queue.poll();
            long[] b = queue.poll();
            parent[(int) a[1]] = node;
            parent[(int) b[1]] = node;
            queue.add(new long[]{a[0] + b[0], node++});
        }
        int root = node - 1;
        for (int s = 0; s < 256; s++) {
            if (freq[s] == 0 || root < 256) continue;
            for (int n = s; n != root; n = parent[n]) length[s]++;
        }
        if (maxOf(length) <= MAX_CODE_LENGTH) return length;
        long[] halved = new long[256];
        for (int s = 0; s < 256; s++) halved[s] = (freq[s] + 1) / 2;
        return codeLengths(halved);
    }

    private static int maxOf(int[] values) {
        int max = 0;
        for (int v : values) max = Math.max(max, v);
        return max;
    }

    private static final class BitWriter {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int current;
        private int used;

        void write(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                current = (current << 1) | ((value >>> i) & 1);
                if (++used == 8) flush();
            }
        }

        void flush() {
            if (used == 0) return;
            bytes.write(current << (8 - used));
            current = 0;
            used = 0;
        }
    }
}
