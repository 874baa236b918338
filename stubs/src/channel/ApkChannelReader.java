// Stand-in for the bundled APK channel reader (not served), written from the APK signing block
// and zip formats: it finds the signing block, gives its id -> value map and reads the zip comment.
package channel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ApkChannelReader {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    // End of central directory: signature, then the central directory's offset at +16 and the
    // comment's length at +20.
    private static ByteBuffer endOfCentralDirectory(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        for (long at = length - 22; at >= Math.max(0, length - 22 - 0xFFFF); at--) {
            apk.seek(at);
            if (Integer.reverseBytes(apk.readInt()) == 0x06054b50) {
                byte[] record = new byte[(int) (length - at)];
                apk.seek(at);
                apk.readFully(record);
                return ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("not a zip file");
    }

    /** The APK signing block's pairs, without their size fields and magic. */
    public static ByteBuffer findSigningBlock(File file) throws IOException, NoSigningBlockException {
        try (RandomAccessFile apk = new RandomAccessFile(file, "r")) {
            long centralDirectory = endOfCentralDirectory(apk).getInt(16) & 0xFFFFFFFFL;
            if (centralDirectory < 32) throw new NoSigningBlockException("no signing block");
            byte[] footer = new byte[24];
            apk.seek(centralDirectory - 24);
            apk.readFully(footer);
            ByteBuffer tail = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN);
            if (tail.getLong(8) != MAGIC_LO || tail.getLong(16) != MAGIC_HI) throw new NoSigningBlockException("no signing block");
            long size = tail.getLong(0);
            if (size < 24 || size > centralDirectory - 8) throw new NoSigningBlockException("bad signing block size " + size);
            byte[] pairs = new byte[(int) (size - 24)];
            apk.seek(centralDirectory - size);
            apk.readFully(pairs);
            return ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /** Each pair: a uint64 length, a uint32 id, then length - 4 bytes of value. */
    public static Map<Integer, ByteBuffer> readIdValues(ByteBuffer block) throws NoSigningBlockException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) throw new NoSigningBlockException("bad pair length " + length);
            int id = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            values.put(id, ByteBuffer.wrap(value));
        }
        return values;
    }

    /** The channel written as the zip comment. */
    public static String readZipComment(File file) throws IOException {
        try (RandomAccessFile apk = new RandomAccessFile(file, "r")) {
            ByteBuffer end = endOfCentralDirectory(apk);
            int commentLength = end.getShort(20) & 0xFFFF;
            if (commentLength == 0) throw new IOException("no zip comment");
            return new String(end.array(), 22, commentLength, StandardCharsets.UTF_8);
        }
    }
}
