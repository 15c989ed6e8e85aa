package stubs.shadows;

import org.renbenix.richpicture.AudioInfo;
import org.renbenix.richpicture.RichPictureInterface;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native library "richpicture" of {@link RichPictureInterface} (the .so can't be
 * had), as a Robolectric shadow, for the calls the app makes: put an audio into a JPEG file, and
 * read the audios a JPEG file holds. Each audio is kept in APP9 segments placed after the leading
 * APPn segments (JFIF, EXIF) of the file, so picture viewers still show the picture. A segment
 * holds "RichAudio\0", the audio's 16-byte uuid, the part's number and the number of parts, then a
 * part of the record: type, formatType, sampleRate, channelConfig, audioFormat, the data's length
 * (big-endian ints) and the data. A picture keeps one primary audio: putting a new primary audio
 * replaces the old one; accessorial audios are added.
 */
@Implements(RichPictureInterface.class)
public class ShadowRichPictureInterface {

    private static final int APP9 = 0xE9;
    private static final byte[] ID = "RichAudio\0".getBytes();
    /** Data bytes in one segment; a segment's length field counts at most 65535 bytes. */
    private static final int PART_SIZE = 65000;

    @Implementation
    protected List<AudioInfo> getAudioInfosFromFile(String strFilePath) {
        List<AudioInfo> result = new ArrayList<AudioInfo>();
        byte[] jpeg = read(strFilePath);
        if (jpeg != null) {
            Layout layout = parse(jpeg);
            if (layout != null) {
                result.addAll(layout.audios);
            }
        }
        return result;
    }

    @Implementation
    protected boolean setAudioInfoToFile(String strFilePath, AudioInfo audioInfo) {
        if (audioInfo == null || audioInfo.getData() == null || audioInfo.getUuid() == null
                || audioInfo.getUuid().length != 16) {
            return false;
        }
        byte[] jpeg = read(strFilePath);
        if (jpeg == null) {
            return false;
        }
        Layout layout = parse(jpeg);
        if (layout == null) {
            return false;
        }
        List<AudioInfo> audios = new ArrayList<AudioInfo>();
        for (AudioInfo old : layout.audios) {
            boolean replaced = audioInfo.getType() == RichPictureInterface.PGSOUND_AUDIO_TYPE_PRIMARY
                    && old.getType() == RichPictureInterface.PGSOUND_AUDIO_TYPE_PRIMARY;
            if (!replaced && !Arrays.equals(old.getUuid(), audioInfo.getUuid())) {
                audios.add(old);
            }
        }
        audios.add(audioInfo);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(jpeg.length + audioInfo.getData().length + 1024);
            out.write(jpeg, 0, 2);
            out.write(layout.leadingSegments.toByteArray());
            for (AudioInfo audio : audios) {
                writeSegments(out, audio);
            }
            out.write(jpeg, layout.restStart, jpeg.length - layout.restStart);
            Files.write(new File(strFilePath).toPath(), out.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] read(String path) {
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** What a JPEG file holds before its first segment that is not APPn. */
    private static final class Layout {
        /** The leading APPn segments other than audio ones, as they are. */
        final ByteArrayOutputStream leadingSegments = new ByteArrayOutputStream();
        final List<AudioInfo> audios = new ArrayList<AudioInfo>();
        int restStart;
    }

    /** The parts of one audio found in a file. */
    private static final class Parts {
        byte[] uuid;
        byte[][] parts;
    }

    /** Null when the bytes are not a JPEG file. */
    private static Layout parse(byte[] jpeg) {
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return null;
        }
        Layout layout = new Layout();
        Map<String, Parts> found = new LinkedHashMap<String, Parts>();
        int pos = 2;
        while (pos + 4 <= jpeg.length && (jpeg[pos] & 0xff) == 0xFF) {
            int marker = jpeg[pos + 1] & 0xff;
            if (marker < 0xE0 || marker > 0xEF) {
                break;
            }
            int length = ((jpeg[pos + 2] & 0xff) << 8) | (jpeg[pos + 3] & 0xff);
            int end = pos + 2 + length;
            if (length < 2 || end > jpeg.length) {
                return null;
            }
            int p = pos + 4 + ID.length;
            if (marker == APP9 && p + 20 <= end
                    && Arrays.equals(Arrays.copyOfRange(jpeg, pos + 4, p), ID)) {
                byte[] uuid = Arrays.copyOfRange(jpeg, p, p + 16);
                int seq = ((jpeg[p + 16] & 0xff) << 8) | (jpeg[p + 17] & 0xff);
                int count = ((jpeg[p + 18] & 0xff) << 8) | (jpeg[p + 19] & 0xff);
                String key = Arrays.toString(uuid);
                Parts audio = found.get(key);
                if (audio == null) {
                    audio = new Parts();
                    audio.uuid = uuid;
                    audio.parts = new byte[count][];
                    found.put(key, audio);
                }
                if (seq < audio.parts.length) {
                    audio.parts[seq] = Arrays.copyOfRange(jpeg, p + 20, end);
                }
            } else {
                layout.leadingSegments.write(jpeg, pos, end - pos);
            }
            pos = end;
        }
        layout.restStart = pos;
        for (Parts parts : found.values()) {
            AudioInfo audio = toAudio(parts);
            if (audio != null) {
                layout.audios.add(audio);
            }
        }
        return layout;
    }

    /** Null when a part is missing or the record is cut short. */
    private static AudioInfo toAudio(Parts found) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        for (byte[] part : found.parts) {
            if (part == null) {
                return null;
            }
            record.write(part, 0, part.length);
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.toByteArray()));
            AudioInfo audio = new AudioInfo();
            audio.setUuid(found.uuid);
            audio.setType(in.readInt());
            audio.setFormatType(in.readInt());
            audio.setSampleRate(in.readInt());
            audio.setChannelConfig(in.readInt());
            audio.setAudioFormat(in.readInt());
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            audio.setData(data);
            return audio;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeSegments(ByteArrayOutputStream out, AudioInfo audio) throws IOException {
        ByteArrayOutputStream recordBytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(recordBytes);
        record.writeInt(audio.getType());
        record.writeInt(audio.getFormatType());
        record.writeInt(audio.getSampleRate());
        record.writeInt(audio.getChannelConfig());
        record.writeInt(audio.getAudioFormat());
        record.writeInt(audio.getData().length);
        record.write(audio.getData());
        byte[] bytes = recordBytes.toByteArray();
        int count = (bytes.length + PART_SIZE - 1) / PART_SIZE;
        for (int seq = 0; seq < count; seq++) {
            int from = seq * PART_SIZE;
            int size = Math.min(PART_SIZE, bytes.length - from);
            int length = 2 + ID.length + 16 + 4 + size;
            out.write(0xFF);
            out.write(APP9);
            out.write(length >> 8);
            out.write(length & 0xff);
            out.write(ID);
            out.write(audio.getUuid());
            out.write(seq >> 8);
            out.write(seq & 0xff);
            out.write(count >> 8);
            out.write(count & 0xff);
            out.write(bytes, from, size);
        }
    }
}
