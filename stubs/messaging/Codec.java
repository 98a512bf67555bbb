// Stand-in for the Flutter engine's StandardMessageCodec (outside code that can't be had here): a small binary value codec.
package messaging;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Values: null, Boolean, Integer, Long, Double, String, byte[], List, Map (little-endian). */
public class Codec {
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6,
            STRING = 7, BYTES = 8, LIST = 12, MAP = 13;

    protected void writeValue(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(NULL);
        } else if (value instanceof Boolean b) {
            out.write(b ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.write(INT);
            writeLittle(out, ((Number) value).intValue(), 4);
        } else if (value instanceof Long l) {
            out.write(LONG);
            writeLittle(out, l, 8);
        } else if (value instanceof Double || value instanceof Float) {
            // No padding aligns the double to 8 bytes here, unlike Flutter's StandardMessageCodec,
            // so its bytes can differ from the engine's.
            out.write(DOUBLE);
            writeLittle(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof String s) {
            // Only String is written as text; Flutter's codec takes any CharSequence.
            out.write(STRING);
            writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[] bytes) {
            out.write(BYTES);
            writeBytes(out, bytes);
        } else if (value instanceof List<?> list) {
            out.write(LIST);
            writeSize(out, list.size());
            for (Object item : list) writeValue(out, item);
        } else if (value instanceof Map<?, ?> map) {
            out.write(MAP);
            writeSize(out, map.size());
            for (Map.Entry<?, ?> e : map.entrySet()) {
                writeValue(out, e.getKey());
                writeValue(out, e.getValue());
            }
        } else {
            // BigInteger and int, long, float or double arrays also end here; Flutter's codec
            // writes them under their own type tags.
            throw new IllegalArgumentException("the codec cannot write a " + value.getClass().getName());
        }
    }

    protected Object readValue(ByteBuffer in) {
        in.order(ByteOrder.LITTLE_ENDIAN);
        byte type = in.get();
        switch (type) {
            case NULL: return null;
            case TRUE: return true;
            case FALSE: return false;
            case INT: return in.getInt();
            case LONG: return in.getLong();
            // Read with no alignment skip, matching writeValue rather than the engine.
            case DOUBLE: return in.getDouble();
            case STRING: return new String(readBytes(in), StandardCharsets.UTF_8);
            case BYTES: return readBytes(in);
            case LIST: {
                int n = readSize(in);
                List<Object> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(readValue(in));
                return list;
            }
            case MAP: {
                int n = readSize(in);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < n; i++) map.put(readValue(in), readValue(in));
                return map;
            }
            default: throw new IllegalArgumentException("unknown type tag " + type);
        }
    }

    private static void writeLittle(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((int) (v >>> (8 * i)));
    }

    private static void writeSize(ByteArrayOutputStream out, int n) {
        if (n < 254) {
            out.write(n);
        } else if (n <= 0xffff) {
            out.write(254);
            writeLittle(out, n, 2);
        } else {
            out.write(255);
            writeLittle(out, n, 4);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, byte[] bytes) {
        writeSize(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static int readSize(ByteBuffer in) {
        int b = in.get() & 0xff;
        return b < 254 ? b : b == 254 ? in.getChar() : in.getInt();
    }

    private static byte[] readBytes(ByteBuffer in) {
        byte[] bytes = new byte[readSize(in)];
        in.get(bytes);
        return bytes;
    }
}
