// A stand-in for the backend's speech recogniser, written for local runs and tests of the app.
// It understands no words: it splits 16-bit PCM into voiced segments by short-time energy and
// describes each one by what it measures (length, pitch from zero crossings, loudness), so the
// sentences and their times come from the audio itself.
package stubs.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Recognizer {
    static final int RATE = 16000;
    /** A 20 ms frame is voiced when its level is above this. */
    static final double VOICE_DBFS = -40.0;
    /** This much silence closes a segment. */
    static final double GAP_SECONDS = 0.5;
    static final double MIN_SECONDS = 0.15;
    static final double MAX_SECONDS = 15.0;
    static final double PARTIAL_EVERY_SECONDS = 0.5;

    /** Mono samples and their rate. */
    record Pcm(short[] samples, int rate) {
        double seconds() {
            return samples.length / (double) rate;
        }
    }

    /** One recognised stretch of audio; times in seconds. */
    record Segment(int number, double begin, double end, int hz, int dbfs, boolean isFinal) {
        String text() {
            return String.format(Locale.ROOT, "Segment %d: %.1f s, %d Hz, %d dBFS", number, end - begin, hz, dbfs);
        }

        /** Two voices told apart by pitch alone. */
        int speaker() {
            return hz < 165 ? 0 : 1;
        }

        double confidence() {
            return Math.round(Math.max(0, Math.min(1, (dbfs + 60) / 60.0)) * 100) / 100.0;
        }
    }

    /** Recognises a whole recording at once. */
    static List<Segment> recognise(Pcm pcm) {
        Stream stream = new Stream(pcm.rate());
        List<Segment> finals = new ArrayList<>();
        stream.feed(pcm.samples(), pcm.samples().length);
        stream.flush();
        for (Segment s : stream.drain()) {
            if (s.isFinal()) finals.add(s);
        }
        return finals;
    }

    /** Streaming segmentation: feed samples, drain partial and final segments as they come. */
    static final class Stream {
        private final int rate;
        private final int frameLen;
        private final short[] frame;
        private int frameFill;
        private long frameIndex;           // frames seen so far
        private short previous;            // last sample of the previous frame, for zero crossings
        private final List<Segment> out = new ArrayList<>();
        private int segments;
        // the open segment
        private long segStart = -1, lastVoiced;
        private double sumSquares;
        private long zeroCrossings, voicedSamples;
        private long lastPartialFrame;
        private byte[] oddByte;            // half a sample left over from the last bytes fed

        Stream(int rate) {
            this.rate = rate;
            this.frameLen = Math.max(1, rate / 50);
            this.frame = new short[frameLen];
        }

        /** Feeds little-endian 16-bit PCM bytes, carrying an odd last byte over to the next call; returns the bytes of the whole samples fed. */
        byte[] feedBytes(byte[] data) {
            if (oddByte != null) {
                byte[] joined = new byte[data.length + 1];
                joined[0] = oddByte[0];
                System.arraycopy(data, 0, joined, 1, data.length);
                data = joined;
            }
            int even = data.length & ~1;
            oddByte = even < data.length ? new byte[]{data[even]} : null;
            short[] samples = toShorts(data, 0, even);
            feed(samples, samples.length);
            return even == data.length ? data : java.util.Arrays.copyOf(data, even);
        }

        void feed(short[] samples, int count) {
            for (int i = 0; i < count; i++) {
                frame[frameFill++] = samples[i];
                if (frameFill == frameLen) {
                    frame();
                    frameFill = 0;
                }
            }
        }

        /** Closes the open segment (end of audio or pause). */
        void flush() {
            if (segStart >= 0) close();
        }

        boolean isOpen() {
            return segStart >= 0;
        }

        List<Segment> drain() {
            List<Segment> copy = new ArrayList<>(out);
            out.clear();
            return copy;
        }

        double seconds() {
            return (frameIndex * frameLen + frameFill) / (double) rate;
        }

        private void frame() {
            double sq = 0;
            int zc = 0;
            for (int i = 0; i < frameLen; i++) {
                sq += (double) frame[i] * frame[i];
                if ((previous < 0) != (frame[i] < 0)) zc++;
                previous = frame[i];
            }
            boolean voiced = dbfs(sq / frameLen) > VOICE_DBFS;
            long f = frameIndex++;
            if (voiced) {
                if (segStart < 0) {
                    segStart = f;
                    sumSquares = 0;
                    zeroCrossings = 0;
                    voicedSamples = 0;
                    lastPartialFrame = f;
                }
                lastVoiced = f;
                sumSquares += sq;
                zeroCrossings += zc;
                voicedSamples += frameLen;
            }
            if (segStart < 0) return;
            if ((f - lastVoiced) * frameLen >= GAP_SECONDS * rate || (f - segStart) * frameLen >= MAX_SECONDS * rate) {
                close();
            } else if (voiced && (f - lastPartialFrame) * frameLen >= PARTIAL_EVERY_SECONDS * rate) {
                lastPartialFrame = f;
                out.add(segment(segments + 1, false));
            }
        }

        private void close() {
            boolean hadPartial = lastPartialFrame != segStart;
            if (hadPartial || (lastVoiced + 1 - segStart) * frameLen >= MIN_SECONDS * rate) {
                out.add(segment(++segments, true));
            }
            segStart = -1;
        }

        private Segment segment(int number, boolean isFinal) {
            double begin = segStart * frameLen / (double) rate;
            double end = (lastVoiced + 1) * frameLen / (double) rate;
            double voicedSeconds = voicedSamples / (double) rate;
            int hz = (int) Math.round(zeroCrossings / (2 * voicedSeconds));
            int db = (int) Math.round(dbfs(sumSquares / voicedSamples));
            return new Segment(number, begin, end, hz, db, isFinal);
        }
    }

    static double dbfs(double meanSquare) {
        return meanSquare <= 0 ? -120 : 10 * Math.log10(meanSquare / (32768.0 * 32768.0));
    }

    // ---- audio formats ----

    /** A RIFF/WAVE file with 16-bit PCM gives its samples (mixed to mono); anything else is read as raw 16 kHz PCM. */
    static Pcm decode(byte[] bytes) {
        Pcm wav = parseWav(bytes);
        return wav != null ? wav : new Pcm(toShorts(bytes, 0, bytes.length), RATE);
    }

    static boolean isWav(byte[] b) {
        return b.length >= 12 && new String(b, 0, 4).equals("RIFF") && new String(b, 8, 4).equals("WAVE");
    }

    private static Pcm parseWav(byte[] b) {
        if (!isWav(b)) return null;
        ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12, channels = 0, rate = 0, bits = 0, format = 0;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4);
            int size = buf.getInt(pos + 4);
            int body = pos + 8;
            if (size < 0 || body + size > b.length) size = b.length - body;
            if (id.equals("fmt ") && size >= 16) {
                format = buf.getShort(body) & 0xffff;
                channels = buf.getShort(body + 2);
                rate = buf.getInt(body + 4);
                bits = buf.getShort(body + 14);
            } else if (id.equals("data")) {
                if ((format != 1 && format != 0xfffe) || bits != 16 || channels < 1 || rate <= 0) return null;
                short[] all = toShorts(b, body, size);
                short[] mono = new short[all.length / channels];
                for (int i = 0; i < mono.length; i++) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += all[i * channels + c];
                    mono[i] = (short) (sum / channels);
                }
                return new Pcm(mono, rate);
            }
            pos = body + size + (size & 1);
        }
        return null;
    }

    static short[] toShorts(byte[] b, int offset, int length) {
        short[] s = new short[length / 2];
        ByteBuffer.wrap(b, offset, s.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    static byte[] wav(Pcm pcm) {
        short[] s = pcm.samples();
        ByteBuffer buf = ByteBuffer.allocate(44 + s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes()).putInt(36 + s.length * 2).put("WAVE".getBytes());
        buf.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(pcm.rate()).putInt(pcm.rate() * 2).putShort((short) 2).putShort((short) 16);
        buf.put("data".getBytes()).putInt(s.length * 2);
        buf.asShortBuffer().put(s);
        return buf.array();
    }

    /** Raw little-endian bytes of the samples, as the live socket receives them. */
    static byte[] bytes(short[] s) {
        ByteBuffer buf = ByteBuffer.allocate(s.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.asShortBuffer().put(s);
        return buf.array();
    }

    /** Tone bursts with gaps, their count, pitches and lengths taken from the seed (e.g. a video id). */
    static Pcm tones(String seed) {
        int h = seed.hashCode();
        int bursts = 3 + Math.floorMod(h, 3);
        List<Short> samples = new ArrayList<>();
        for (int i = 0; i < bursts; i++) {
            int bits = Math.floorMod(h >>> (i * 5), 32);
            double hz = 110 + bits * 12;
            double seconds = 0.8 + (bits % 4) * 0.4;
            double amp = 3000 + bits * 300;
            for (int n = 0; n < seconds * RATE; n++) samples.add((short) (amp * Math.sin(2 * Math.PI * hz * n / RATE)));
            for (int n = 0; n < 0.8 * RATE; n++) samples.add((short) 0);
        }
        short[] s = new short[samples.size()];
        for (int i = 0; i < s.length; i++) s[i] = samples.get(i);
        return new Pcm(s, RATE);
    }
}
