/*
 * Wraps the asynchronous converter in a blocking call. synPcm2Mp3 queues this object as its own
 * listener, then sleeps in 100 ms steps until dealSuccess clears the flag, and returns the MP3
 * bytes, or null on failure.
 */
package com.renbenix.camera360.save.sandbox;

// 同步转换pcm到Mp3

public class AudioSynCompressMp3 implements AudioAsynCompressMp3.Audio2Mp3Listener{
    private SoundSandBoxInfo info;
    private String srcPath;
    private int priority;

    private byte[] data = null;
    /**
     * Volatile so the worker thread's write is seen by the caller sleeping in synPcm2Mp3.
     */
    private volatile boolean running = false;

    public AudioSynCompressMp3(SoundSandBoxInfo info, String srcPath, int priority) {
        this.info = info;
        this.srcPath = srcPath;
        this.priority = priority;

        running = false;
    }


    public byte[] synPcm2Mp3() {
        // The flag is set before queuing, so a worker that finishes at once cannot have its false
        // overwritten and leave the caller waiting forever.
        running = true;
        AudioAsynCompressMp3.getInstance().asynPcm2Mp3(info, this, srcPath, priority);
        while (running) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return data;
    }


    public void dealSuccess(byte[] data, SoundSandBoxInfo info, String srcPath) {
        this.data = data;
        running = false;
    }

}
