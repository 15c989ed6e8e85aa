// Part of the device stand-in (Device): what the media player of a device reads from a source
// before it plays it, its duration. Robolectric's MediaPlayer shadow needs it for every source. It is
// read from the retriever's metadata that the recorder stand-in registers for its clips, else from
// the file itself: a WAV header, or an MP4 movie header ("mvhd"). A file descriptor source (a raw
// resource) is followed to its file through /proc/self/fd.
package stubs.device;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

final class MediaDurations {

    private static final String AT = "@";

    private MediaDurations() {
    }

    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaDurations::mediaInfo);
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            int number = ReflectionHelpers.getField(fd, "fd");
            try {
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)) + AT + offset;
            } catch (IOException e) {
                return fd + AT + offset;
            }
        });
    }

    static MediaInfo mediaInfo(DataSource source) {
        String key = ReflectionHelpers.getField(source, "dataSource");
        String path = key;
        long offset = 0;
        int at = key.lastIndexOf(AT);
        if (at > 0) {
            path = key.substring(0, at);
            offset = Long.parseLong(key.substring(at + 1));
        } else if (key.startsWith("file:")) {
            path = Uri.parse(key).getPath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(key);
            String registered = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (registered != null) {
                return new MediaInfo(Integer.parseInt(registered), 0);
            }
        } catch (RuntimeException e) {
            // nothing registered for this source: read the file
        }
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            return new MediaInfo(duration(file, offset), 0);
        } catch (IOException e) {
            throw new IllegalArgumentException("not a media file: " + key, e);
        }
    }

    private static int duration(RandomAccessFile file, long offset) throws IOException {
        file.seek(offset);
        byte[] head = new byte[12];
        file.readFully(head);
        String riff = new String(head, 0, 4, "ISO-8859-1");
        if (riff.equals("RIFF")) {
            return wavDuration(file, offset + 12);
        }
        return mp4Duration(file, offset);
    }

    /** Walks the chunks for "fmt " (byte rate) and "data" (its size). */
    private static int wavDuration(RandomAccessFile file, long position) throws IOException {
        long byteRate = 0;
        while (position + 8 <= file.length()) {
            file.seek(position);
            String id = fourCC(file);
            long size = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            if (id.equals("fmt ")) {
                file.skipBytes(8);
                byteRate = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            } else if (id.equals("data") && byteRate > 0) {
                return (int) (size * 1000 / byteRate);
            }
            position += 8 + size + (size & 1);
        }
        throw new IOException("WAV without fmt and data");
    }

    /** Finds moov/mvhd: its time scale and duration. */
    private static int mp4Duration(RandomAccessFile file, long position) throws IOException {
        long end = file.length();
        while (position + 8 <= end) {
            file.seek(position);
            long size = Integer.toUnsignedLong(file.readInt());
            String type = fourCC(file);
            if (type.equals("moov")) {
                end = position + size;
                position += 8;
                continue;
            }
            if (type.equals("mvhd")) {
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long scale = Integer.toUnsignedLong(file.readInt());
                long duration = version == 1 ? file.readLong() : Integer.toUnsignedLong(file.readInt());
                return (int) (duration * 1000 / scale);
            }
            if (size < 8) {
                break;
            }
            position += size;
        }
        throw new IOException("no WAV or MP4 header");
    }

    private static String fourCC(RandomAccessFile file) throws IOException {
        byte[] b = new byte[4];
        file.readFully(b);
        return new String(b, "ISO-8859-1");
    }
}
