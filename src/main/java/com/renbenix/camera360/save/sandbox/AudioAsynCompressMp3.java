/*
 * Converts PCM audio files to MP3 on a single background worker thread and hands each result to a
 * listener. Callers queue requests through asynPcm2Mp3, which starts a worker if none is running.
 * The worker drains a priority queue, highest priority first, and reports each file through
 * dealSuccess, passing null data when encoding yields nothing or joining the chunks fails. The
 * queue and the thread reference are shared state guarded by one lock. When poll finds the queue
 * empty, it clears the thread reference inside that same locked step, so a request offered
 * afterwards starts a fresh worker.
 */
package com.renbenix.camera360.save.sandbox;

import com.renbenix.android.mp3recvoice.RecMicToMp3;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

// 异步转换pcm到Mp3

public class AudioAsynCompressMp3 {
    private static AudioAsynCompressMp3 instance = new AudioAsynCompressMp3();

    public static AudioAsynCompressMp3 getInstance() {
        return instance;
    }

    private static class Audio2Mp3Info{
        private SoundSandBoxInfo info = null;
        private String srcPath = null;
        private int priority = 0;
        private Audio2Mp3Listener listener = null;

        Audio2Mp3Info(SoundSandBoxInfo info, Audio2Mp3Listener listener, String srcPath, int priority) {
            this.info = info;
            this.priority = priority;
            this.srcPath = srcPath;
            this.listener = listener;
        }
    }

    public interface Audio2Mp3Listener {
        void dealSuccess(byte[] data, SoundSandBoxInfo info, String srcPath);
    }

    /**
     * Larger priority values come out first, so a request with priority 5 is polled before one
     * with priority 1; requests with equal priority come out in no fixed order.
     */
    private Comparator<Audio2Mp3Info> order =
            new Comparator<AudioAsynCompressMp3.Audio2Mp3Info>() {
                public int compare(Audio2Mp3Info o1, Audio2Mp3Info o2) {
                    if (o2.priority > o1.priority) {
                        return 1;
                    } else if (o2.priority < o1.priority) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            };

    private Thread thread = null;
    private Queue<Audio2Mp3Info> priorityQueue = new PriorityQueue<Audio2Mp3Info>(20, order);
    /**
     * A single monitor guards both the queue and the thread field, so queuing a request and
     * checking for a live worker cannot interleave with the worker finding the queue empty.
     */
    private final byte[] lock = new byte[0];

    private void offer(Audio2Mp3Info info) {
        synchronized (lock) {
            priorityQueue.offer(info);
        }
    }

    /**
     * Clearing thread while still holding the lock lets asynPcm2Mp3 see null and start a new
     * worker. Otherwise a request offered just as the old worker exits would find that worker
     * still alive, start nothing, and stay in the queue.
     */
    private Audio2Mp3Info poll() {
        synchronized (lock) {
            Audio2Mp3Info next = priorityQueue.poll();
            if (next == null) {
                thread = null;
            }
            return next;
        }
    }

    /**
     * offer takes the same lock again, which Java monitors allow, so the enqueue and the worker
     * check happen as one atomic step.
     */
    protected void asynPcm2Mp3(SoundSandBoxInfo info, Audio2Mp3Listener listener, String srcPath, int priority) {
        synchronized (lock) {
            offer(new Audio2Mp3Info(info, listener, srcPath, priority));

            if (thread == null || !thread.isAlive()) {
                thread = new Thread(new MyRunnable());
                thread.start();
            }
        }
    }

    class MyRunnable implements Runnable {

        public void run() {
            Audio2Mp3Info request = poll();
            while (request != null) {
                // The encoder returns the MP3 as a list of chunks, and they are joined in list
                // order into one array.
                List<byte[]> list = RecMicToMp3.getInstance().encodePcmFileToMp3(request.srcPath, request.info.getSampleRate(),
                        request.info.getChannel(), request.info.getAudioFormat());
                // An empty list counts as failure, and the listener gets null data just as it does
                // when writing the chunks throws.
                if (list.size() > 0) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    try {
                        for (byte[] b : list) {
                            stream.write(b);
                        }
                        byte[] mp3Buffer = stream.toByteArray();
                        request.listener.dealSuccess(mp3Buffer, request.info, request.srcPath);

                    } catch (Exception e) {
                        request.listener.dealSuccess(null, request.info, request.srcPath);
                    }
                } else {
                    request.listener.dealSuccess(null, request.info, request.srcPath);
                }

                request = poll();
            }
        }
    }
}
