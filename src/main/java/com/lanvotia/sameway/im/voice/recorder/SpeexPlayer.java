/*
 * Plays Speex audio files one at a time on a single background worker thread that the constructor
 * starts. Callers queue file paths through play(), which stops any decoding in progress and wakes
 * the worker. The worker takes the head of a synchronized list, decodes it with the shared decoder
 * and reports start, end or cancel to the current listener. The volatile isStop and isPlaying
 * flags are shared between calling threads and the worker, which waits on its own monitor whenever
 * the queue is empty.
 */
package com.lanvotia.sameway.im.voice.recorder;

import com.lanvotia.sameway.im.voice.encode.SpeexDecoder;
import com.lanvotia.sameway.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeexPlayer {
    private SpeexDecoder speexdec = null;
    volatile boolean isStop = true;
    RecordPlayThread rpt = null;
    /**
     * Set true at the start of every worker pass, and false when the queue empties or a decode
     * returns false.
     */
    volatile boolean isPlaying = false;

    volatile OnPlayListener onPlayListener;

    public SpeexPlayer() {
        try {
            speexdec = new SpeexDecoder();
            rpt = new RecordPlayThread();
            rpt.start();
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    public SpeexDecoder getSpeexdec() {
        return speexdec;
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    public int getPlayState() {
        return speexdec.getPlayState();
    }

    /**
     * The listener replaces the previous one for all later callbacks, including those for files
     * already queued.
     */
    public void play(String audio,OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
        rpt.play(audio,onPlayListener);
    }

    public synchronized void stop() {
        if (null != speexdec)
            speexdec.setStop(true);
        isStop = true;
    }

    /**
     * The outer if has no braces, so the else belongs to the inner test. A true value reaches the
     * decoder only while something is playing; otherwise the decoder's stop flag is cleared.
     */
    public synchronized void setStop(boolean isStop) {
        if (null != speexdec)
            if (isStop && isPlaying) {
                speexdec.setStop(isStop);
                this.isStop = isStop;
            } else {
                speexdec.setStop(false);
                this.isStop = isStop;
            }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    class RecordPlayThread extends Thread {
        String lastAudio = "";
        List<String> audios = Collections.synchronizedList(new ArrayList<String>());

        protected void play(String audio,OnPlayListener onPlayListener) {

            isStop = false;
            if (isPlaying) {
                // stop the player's current decoding, not this thread
                SpeexPlayer.this.stop();
                LogUtil.d("线程终止解析音频文件=>" + audio);
            }
            // A path equal to the last request is queued only when nothing is playing, so
            // repeating the clip that is playing stops it without queuing it again.
            if (!lastAudio.equals(audio) ||
                    (lastAudio.equals(audio) && !isPlaying)) {
                audios.add(audio);
            }
            lastAudio = audio;
            LogUtil.d("add audio "+lastAudio);
            synchronized (this) {
                // Pairs with the wait() in run(), which happens under this same monitor.
                notifyAll();
            }
        }

        public void run() {
            while (true) {
                String currentAudio = null;
                try {
                    isPlaying = true;
                    if (!audios.isEmpty()) {
                        currentAudio = audios.get(0);
                        LogUtil.d("线程开始解析音频文件=>"+currentAudio);
                        if(onPlayListener != null){
                            onPlayListener.onPlayStart();
                        }
                        if (null != speexdec) {
                            // Clears the decoder's stop flag, since isPlaying is true here, so
                            // that an earlier stop does not end this file.
                            setStop(false);
                            if (speexdec.decode(currentAudio)) {
                                if (onPlayListener != null) {
                                    onPlayListener.onPlayEnd();
                                }
                            } else {
                                if (onPlayListener != null)
                                    onPlayListener.onPlayCancel();
                                isPlaying = false;
                            }
                            // Removes the first equal entry, which is the head even when the same
                            // path was queued twice.
                            audios.remove(currentAudio);
                            currentAudio = null;
                        }
                    }

                    // The worker sleeps only when no file is left; otherwise the loop goes
                    // straight on to the next one.
                    synchronized (this) {
                        if (audios.isEmpty()) {
                            LogUtil.d("线程结束解析音频文件");
                            isPlaying = false;
                            wait();
                        }
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                    if (currentAudio != null) {
                        audios.remove(currentAudio);
                    }
                    if(onPlayListener != null){
                        onPlayListener.onPlayEnd();
                    }
                }
            }
        }
    }

    /**
     * Every callback is invoked on the worker thread, not on the thread that called play().
     */
    public interface OnPlayListener {
        void onPlayStart();

        void onPlayEnd();

        void onPlayCancel();
    }
}
