// Stand-in for the Flutter engine's StandardMethodCodec (outside code that can't be had here): method calls and reply envelopes.
package messaging;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ChannelCodec extends Codec {
    public ByteBuffer encodeMethodCall(String method, Object arguments) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, method);
        writeValue(out, arguments);
        return ByteBuffer.wrap(out.toByteArray());
    }

    public ChannelCall decodeMethodCall(ByteBuffer message) {
        Object method = readValue(message);
        Object arguments = readValue(message);
        if (!(method instanceof String) || message.hasRemaining()) {
            throw new IllegalArgumentException("not a method call");
        }
        return new ChannelCall((String) method, arguments);
    }

    public ByteBuffer encodeSuccess(Object result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        writeValue(out, result);
        return ByteBuffer.wrap(out.toByteArray());
    }

    public ByteBuffer encodeError(String code, String message, Object details) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(1);
        writeValue(out, code);
        writeValue(out, message);
        writeValue(out, details);
        return ByteBuffer.wrap(out.toByteArray());
    }

    /** Hands a reply envelope to out; an empty reply (no handler) is notImplemented. */
    public void decodeEnvelope(ByteBuffer envelope, e5.MethodResult out) {
        if (envelope == null || !envelope.hasRemaining()) {
            out.notImplemented();
        } else if (envelope.get() == 0) {
            out.success(readValue(envelope));
        } else {
            // Any nonzero flag is taken as an error, a non-String code throws ClassCastException,
            // and leftover bytes go unchecked; Flutter rejects all these as a corrupted envelope.
            out.error((String) readValue(envelope), (String) readValue(envelope), readValue(envelope));
        }
    }
}
