package com.renbenix.camera360.save.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The sound info a picture carries as JSON leads back to the picture's own sandbox directory,
 * where its sound.pcm was written; JSON that is no sound info gives none.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundSandBoxInfoTest {

    @Test
    public void jsonLeadsBackToThePicturesSandbox() {
        long taken = 1700000000123L;
        String sandBoxDir = SandBoxModel.getSandBoxDir(taken);
        SoundSandBoxInfo info = new SoundSandBoxInfo();
        // As the save strategies store it: the parent of the picture's sandbox directory.
        info.setPath(new File(sandBoxDir).getParent());
        info.setTime(taken);
        info.setSampleRate(22050);
        info.setChannel(16);
        info.setAudioFormat(2);

        SoundSandBoxInfo back = SoundSandBoxInfo.json2SoundInfo(info.toJsonString());
        assertEquals(sandBoxDir, back.getSandboxDir());
        assertEquals(22050, back.getSampleRate());
        assertEquals(16, back.getChannel());
        assertEquals(2, back.getAudioFormat());

        assertNull(SoundSandBoxInfo.json2SoundInfo(null));
        assertNull(SoundSandBoxInfo.json2SoundInfo("{\"time_water\":true}"));
        assertNull(SoundSandBoxInfo.json2SoundInfo("not json"));
    }
}
