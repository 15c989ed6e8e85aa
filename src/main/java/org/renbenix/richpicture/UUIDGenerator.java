package org.renbenix.richpicture;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Ids for the audios put into picture files.
 */
public class UUIDGenerator {

    /**
     * A new random UUID as its 16 bytes, most significant first.
     */
    public static byte[] getUUIDArray() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }
}
