// Stand-in for the Ogg/Opus encoder library's OggOpusEncoderImpl (outside code that can't be had here).
package io.element.android.opusencoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Encodes 16 kHz mono PCM into an Ogg/Opus file (RFC 7845) through Concentus: init(path) opens the
 * file and writes the OpusHead and OpusTags pages, setBitrate() sets the bitrate, encode(pcm, len)
 * takes samples and encodes them in 20 ms packets, release() writes the last page (EOS) and closes
 * the file.
 * Each call returns 0 on success and a negative value on failure.
 */
public class OggOpusEncoderImpl {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 320;
    private static final int BITRATE = 24000;
    /** Granule positions count 48 kHz samples. */
    private static final int GRANULE_PER_SAMPLE = 48000 / SAMPLE_RATE;
    /** 40 packets of 20 ms per page; at most 6 lacing values each stays under 255. */
    private static final int PACKETS_PER_PAGE = 40;

    private OutputStream out;
    private OpusEncoder encoder;
    private final short[] frame = new short[FRAME_SAMPLES];
    private int frameFill;
    private final byte[] packet = new byte[1275];
    private final List<byte[]> pagePackets = new ArrayList<>();
    private int serial;
    private int pageSeq;
    private int preSkip;
    private long packetsEncoded;
    private long samplesIn;

    public int init(String path) {
        try {
            encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            out = new FileOutputStream(path);
            serial = new Random().nextInt();
            pageSeq = 0;
            frameFill = 0;
            packetsEncoded = 0;
            samplesIn = 0;
            pagePackets.clear();
            preSkip = encoder.getLookahead() * GRANULE_PER_SAMPLE;
            byte[] head = new byte[19];
            ascii(head, 0, "OpusHead");
            head[8] = 1;
            head[9] = 1;
            le(head, 10, preSkip, 2);
            le(head, 12, SAMPLE_RATE, 4);
            writePage(0x02, 0, List.of(head));
            byte[] vendor = "concentus".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            byte[] tags = new byte[8 + 4 + vendor.length + 4];
            ascii(tags, 0, "OpusTags");
            le(tags, 8, vendor.length, 4);
            System.arraycopy(vendor, 0, tags, 12, vendor.length);
            writePage(0, 0, List.of(tags));
            return 0;
        } catch (Exception e) {
            out = null;
            return -1;
        }
    }

    public int setBitrate() {
        if (encoder == null) {
            return -1;
        }
        encoder.setBitrate(BITRATE);
        return 0;
    }

    public int encode(short[] pcm, int len) {
        if (out == null) {
            return -1;
        }
        try {
            for (int i = 0; i < len; i++) {
                frame[frameFill++] = pcm[i];
                if (frameFill == FRAME_SAMPLES) {
                    encodeFrame();
                }
            }
            samplesIn += len;
            return 0;
        } catch (Exception e) {
            return -2;
        }
    }

    public void release() throws Exception {
        if (out == null) {
            return;
        }
        try {
            // A partial frame is padded with silence; the last granule trims the padding off.
            if (frameFill > 0) {
                java.util.Arrays.fill(frame, frameFill, FRAME_SAMPLES, (short) 0);
                encodeFrame();
            }
            writePage(0x04, preSkip + samplesIn * GRANULE_PER_SAMPLE, pagePackets);
            pagePackets.clear();
        } finally {
            out.close();
            out = null;
        }
    }

    private void encodeFrame() throws Exception {
        frameFill = 0;
        // Pages are written one packet late, so the final page always holds a packet to end on.
        if (pagePackets.size() == PACKETS_PER_PAGE) {
            writePage(0, preSkip + packetsEncoded * FRAME_SAMPLES * GRANULE_PER_SAMPLE, pagePackets);
            pagePackets.clear();
        }
        int n = encoder.encode(frame, 0, FRAME_SAMPLES, packet, 0, packet.length);
        pagePackets.add(java.util.Arrays.copyOf(packet, n));
        packetsEncoded++;
    }

    /** One Ogg page (RFC 3533) holding whole packets. */
    private void writePage(int headerType, long granule, List<byte[]> packets) throws IOException {
        int segments = 0;
        int bodyLen = 0;
        for (byte[] p : packets) {
            segments += p.length / 255 + 1;
            bodyLen += p.length;
        }
        byte[] page = new byte[27 + segments + bodyLen];
        ascii(page, 0, "OggS");
        page[5] = (byte) headerType;
        le(page, 6, granule, 8);
        le(page, 14, serial, 4);
        le(page, 18, pageSeq++, 4);
        page[26] = (byte) segments;
        int lace = 27;
        int body = 27 + segments;
        for (byte[] p : packets) {
            for (int left = p.length; ; left -= 255) {
                page[lace++] = (byte) Math.min(left, 255);
                if (left < 255) {
                    break;
                }
            }
            System.arraycopy(p, 0, page, body, p.length);
            body += p.length;
        }
        le(page, 22, crc(page), 4);
        out.write(page);
    }

    private static int crc(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xff) << 24;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        return crc;
    }

    private static void le(byte[] buf, int at, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            buf[at + i] = (byte) (value >>> (8 * i));
        }
    }

    private static void ascii(byte[] buf, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            buf[at + i] = (byte) s.charAt(i);
        }
    }
}
