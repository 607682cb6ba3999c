/*
 * Reads JSON token text straight out of one char array, buf, which the methods here slice using
 * offsets kept by the superclass. stringVal, numberString, decimalValue and decodeBytes each cut
 * the current token from buf using the values in u and t, so they must be used while that token is
 * current. Char 26 ends the scans in L0 and isBlank. close passes buf to a per-thread cache and
 * nulls it, after which no method that reads buf can be used.
 */
package n1;

import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Properties;

public final class CharArrayLexer extends d_2 {

    public char[] buf;

    protected CharArrayLexer() {
        super(0);
    }

    // Decodes the current base64 token.
    @Override
    public byte[] decodeBytes() {
        // A token code of 26 throws JSONException rather than being decoded.
        if (this.n == 26) {
            throw new JSONException("TODO");
        }
        char[] chars = this.buf;
        // The token's chars run from u+1 for t chars; an empty token decodes to an empty array.
        int start = this.u + 1;
        int length = this.t;
        Properties properties = t1.f_2.a;
        byte[] bytes;
        if (length == 0) {
            bytes = new byte[0];
        } else {
            int end = start + length - 1;
            // skip characters outside the base64 alphabet at both ends
            for (; start < end && t1.f_2.q[chars[start]] < 0; start++) {
            }
            for (; end > 0 && t1.f_2.q[chars[end]] < 0; end--) {
            }
            int padding;
            // Up to two trailing '=' pad chars are counted; they carry no data bits and are
            // subtracted from the byte count.
            if (chars[end] == '=') {
                if (chars[end - 1] == '=') {
                    padding = 2;
                } else {
                    padding = 1;
                }
            } else {
                padding = 0;
            }
            int cleanLength = end - start + 1;
            int separators;
            // Only tokens over 76 chars are checked for line breaks, and only a '\r' at offset 76
            // counts: each 78-char line, 76 data chars plus CR LF, then contributes two separator
            // chars.
            if (length > 76) {
                separators = (chars[this.u + 1 + 76] == '\r' ? cleanLength / 78 : 0) << 1;
            } else {
                separators = 0;
            }
            // Every 4 chars carry 24 bits, or 3 bytes. Example: a 4-char token ending in one '='
            // gives (4*6>>3)-1 = 2 bytes; a 156-char token with CR at offset 76 has 156/78*2 = 4
            // separators and 152*6>>3 = 114 bytes.
            int byteCount = ((cleanLength - separators) * 6 >> 3) - padding;
            bytes = new byte[byteCount];
            // Full 3-byte groups are decoded first; the 1 or 2 bytes left when byteCount isn't a
            // multiple of 3 come from the tail loop below.
            int fullLength = byteCount / 3 * 3;
            int out = 0;
            int groups = 0;
            while (out < fullLength) {
                int[] table = t1.f_2.q;
                // Four 6-bit values are packed into one 24-bit int and emitted high byte first.
                int value = table[chars[start++]] << 18
                        | table[chars[start++]] << 12
                        | table[chars[start++]] << 6
                        | table[chars[start++]];
                bytes[out++] = (byte) (value >> 16);
                bytes[out++] = (byte) (value >> 8);
                bytes[out++] = (byte) value;
                // skip the line separator after every 19 groups
                if (separators > 0 && ++groups == 19) {
                    // 19 groups of 4 are the 76 data chars of one line, so the 2 skipped chars are
                    // its CR LF.
                    start += 2;
                    groups = 0;
                }
            }
            if (out < byteCount) {
                int value = 0;
                // Remaining data chars before the padding are packed from bit 18 downwards, then
                // bytes are taken from bit 16 in 8-bit steps until byteCount is reached.
                for (int j = 0; start <= end - padding; start++, j++) {
                    value |= t1.f_2.q[chars[start]] << (18 - j * 6);
                }
                for (int bits = 16; out < byteCount; out++, bits -= 8) {
                    bytes[out] = (byte) (value >> bits);
                }
            }
        }
        return bytes;
    }

    @Override
    public final String stringVal() {
        // When v is false the text is cut from buf with a range check that throws
        // IllegalStateException; otherwise it comes from the array s starting at 0.
        if (!this.v) {
            int i = this.u + 1;
            if (i >= 0) {
                char[] cArr = this.buf;
                if (i <= cArr.length - this.t) {
                    return new String(cArr, i, this.t);
                }
            }
            throw new IllegalStateException();
        }
        char[] symChars = this.s;
        return new String(symChars, 0, this.t);
    }

    @Override
    public final String F0(int offset, int count, int hash, k_2 symbolTable) {
        return symbolTable.c(this.buf, offset, count, hash);
    }

    @Override
    public final String h1(int offset, int count) {
        // A negative count throws before the String constructor is reached.
        if (count < 0) {
            throw new StringIndexOutOfBoundsException(count);
        }
        return new String(this.buf, offset, count);
    }

    @Override
    public final BigDecimal decimalValue() {
        int startIndex;
        int endIndex = this.u;
        // A u of -1 makes the number start at index 0.
        if (endIndex == -1) {
            startIndex = 0;
        } else {
            startIndex = endIndex;
        }
        char lastChar = I0((startIndex + this.t) - 1);
        int length = this.t;
        // A trailing type suffix L, S, B, F or D is dropped, so a 4-char token ending in L parses
        // from its first 3 chars.
        if (lastChar == 'L' || lastChar == 'S' || lastChar == 'B' || lastChar == 'F' || lastChar == 'D') {
            length--;
        }
        // Digit strings over 65535 chars throw; MathContext.UNLIMITED keeps every digit with no
        // rounding.
        if (length > 65535) {
            throw new JSONException("decimal overflow");
        }
        return new BigDecimal(this.buf, startIndex, length, MathContext.UNLIMITED);
    }

    @Override
    public final char[] i1(int offset, int length) {
        if (length < 0) {
            throw new StringIndexOutOfBoundsException(length);
        }
        // Offset 0 returns buf itself, not a copy, so the caller shares the live buffer and may
        // see more than length chars.
        if (offset == 0) {
            return this.buf;
        }
        char[] chars = new char[length];
        System.arraycopy(this.buf, offset, chars, 0, length);
        return chars;
    }

    @Override
    public final void G0(int offset, char[] dest, int destOffset, int length) {
        System.arraycopy(this.buf, offset, dest, destOffset, length);
    }

    @Override
    public final boolean H0(char[] text) {
        // Compares text against the input starting at r; an empty array matches.
        for (int i = 0; i < text.length; i++) {
            if (I0(this.r + i) != text[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final char I0(int index) {
        if (index >= 0) {
            int bp = this.r;
            if (bp == 0) {
                char[] chars = this.buf;
                System.arraycopy(chars, bp, new char[chars.length * 3 / 2], 0, 0);
                throw null;
            }
            int remaining = 0 - bp;
            if (remaining > 0) {
                char[] chars = this.buf;
                System.arraycopy(chars, bp, chars, 0, remaining);
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                int length = this.buf.length;
            } catch (IOException e) {
                throw new JSONException(e.getMessage(), e);
            }
            throw null;
        }
        return this.buf[index];
    }

    @Override
    public final void J0(int offset, int length, char[] dest) {
        System.arraycopy(this.buf, offset, dest, 0, length);
    }

    @Override
    public final int L0(char ch, int startIndex) {
        // The search works on an offset from r and returns the absolute index; char 26 ends the
        // scan with -1, but a search for char 26 itself is matched first and returns its index.
        int offset = startIndex - this.r;
        while (true) {
            char current = I0(this.r + offset);
            if (ch == current) {
                return offset + this.r;
            }
            if (current == 26) {
                return -1;
            }
            offset++;
        }
    }

    @Override
    public boolean M0() {
        // Input counts as ended when r reaches buf's length, or when q is 26 with r at the last
        // slot or beyond.
        if (this.r == this.buf.length || (this.q == 26 && this.r + 1 >= this.buf.length)) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        super.close();
        char[] cArr = this.buf;
        // Only buffers up to 65536 chars are cached, each close replacing the thread's previous
        // one; larger ones are left for garbage collection.
        if (cArr.length <= 65536) {
            CACHE.set(cArr);
        }
        this.buf = null;
    }

    @Override
    public final String numberString() {
        int i;
        int i2 = this.u;
        if (i2 == -1) {
            i = 0;
        } else {
            i = i2;
        }
        char chLocal = I0((i + this.t) - 1);
        int i3 = this.t;
        int chars_len = i3;
        // Same suffix rule as decimalValue, without its length limit.
        if (chLocal == 'L' || chLocal == 'S' || chLocal == 'B' || chLocal == 'F' || chLocal == 'D') {
            chars_len = i3 - 1;
        }
        return new String(this.buf, i, chars_len);
    }

    @Override
    public final char next() {
        int bp = this.r + 1;
        this.r = bp;
        if (bp >= 0) {
            int length = this.t;
            if (length > 0) {
                int start = 0 - length;
                if (this.q == '\"' && start > 0) {
                    start--;
                }
                char[] chars = this.buf;
                System.arraycopy(chars, start, chars, 0, length);
            }
            this.u = -1;
            int end = this.t;
            this.r = end;
            try {
                if (false) {
                    throw (IOException) null;
                }
                char[] chars = this.buf;
                if (chars.length - end == 0) {
                    char[] grown = new char[chars.length * 2];
                    System.arraycopy(chars, 0, grown, 0, chars.length);
                    this.buf = grown;
                }
            } catch (IOException e) {
                throw new JSONException(e.getMessage(), e);
            }
            throw null;
        }
        char currentChar = this.buf[this.r];
        this.q = currentChar;
        return currentChar;
    }

    @Override
    public final boolean isBlank() {
        // The scan starts at index 0, not at r, and stops at the first char N0 rejects or at char
        // 26; reaching 26 also sets n to 20.
        int i = 0;
        while (true) {
            char ch = this.buf[i];
            if (ch == 26) {
                this.n = 20;
                return true;
            }
            if (!d_2.N0(ch)) {
                return false;
            }
            i++;
        }
    }

    // Reused buffers, kept per thread.
    public static final ThreadLocal<char[]> CACHE = new ThreadLocal<>();
}
