/*
 * Encodes raw PCM audio (2 bytes per sample per channel) into AAC and writes it to an MP4 file on
 * its own thread. A caller calls configure, then start, then repeatedly takes a codec input buffer
 * with getBuffer, fills it, and hands it back with pushBuffer. The run loop polls that queue,
 * feeds each buffer to the codec with a timestamp derived from the bytes fed so far, and drains
 * encoded packets into the muxer. A buffer with no data from signalEndOfStream ends the stream,
 * and cancel stops early. The state, the start flags and lastException are shared between caller
 * threads and the encoder thread, and release always tears down on exit.
 */
package com.meltatia.androidbridge.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import com.meltatia.androidbridge.nio.SXBufferWrapper;

import timber.log.Timber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SXMP4AudioEncoder extends Thread {
    private static final int FIFO_POLL_INTERVAL = 5;
    /**
     * pushBuffer blocks while the queue holds more than FIFO_MAX_SIZE + 1 buffers, so at most 4
     * are pending when a push goes through.
     */
    private static final int FIFO_MAX_SIZE = 2;
    private static final int BYTE_PER_SAMPLE_PER_CHANNEL = 2;
    private final int DEQUEUE_INPUT_TIMEOUT_USEC = 10000;
    private final int DEQUEUE_OUTPUT_TIMEOUT_USEC = 1000;

    /**
     * The states are compared with < and >, so their numeric order (stopped, configured, started)
     * matters.
     */
    private static final int STATE_STOPPED = 0;
    private static final int STATE_CONFIGURED = 1;
    private static final int STATE_STARTED = 2;

    private static final String CODEC_MIME_TYPE = "audio/mp4a-latm";
    private static final int US_PER_SECOND = 1000000;

    private MediaCodec.BufferInfo bufferInfo;

    private MediaFormat trackFormat;
    private int trackIndex;

    /**
     * Running count of input bytes already given to the codec, used as the clock for presentation
     * timestamps.
     */
    private long nbQueuedBytes;
    private volatile int state = STATE_STOPPED;
    private volatile boolean gotEndOfStream;

    private boolean muxerIsStarted;

    private int nbChannels;
    private int sampleRate;
    private int bitRate;

    /**
     * Set on the encoder thread once the codec has started; getBuffer waits on it before dequeuing
     * input.
     */
    private volatile boolean encoderIsStarted;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private ConcurrentLinkedQueue<SXBufferWrapper> fifo = new ConcurrentLinkedQueue<>();

    private String outputPath;
    private Exception lastException;
    private volatile boolean gotCancelled;

    public void configure(int nbChannels, int sampleRate, int bitRate,
                          String outputPath) {
        // A started encoder must finish and reach STOPPED through release before it can be
        // configured again.
        if (this.state > STATE_STOPPED) {
            throw new RuntimeException("Invalid state");
        }
        this.nbChannels = nbChannels;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;

        this.nbQueuedBytes = 0;

        this.outputPath = outputPath;
        this.gotEndOfStream = false;
        this.gotCancelled = false;
        this.lastException = null;

        // A fresh queue per run, so no buffers are left over from an earlier encoding.
        this.fifo = new ConcurrentLinkedQueue<>();

        this.state = STATE_CONFIGURED;
    }

    @Override
    public void start() {
        if (this.state < STATE_CONFIGURED) {
            throw new RuntimeException("Invalid state");
        }
        // The state is set before the thread runs, so getBuffer and pushBuffer are accepted at
        // once; getBuffer then waits for the codec to start.
        this.state = STATE_STARTED;
        // A thread starts only once, so an encoder configured again after an encoding runs on a
        // new one.
        if (getState() == State.NEW) {
            super.start();
        } else {
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {
            // Creates and starts the codec, then creates the muxer; a failure in either lands in
            // the catch and is reported to callers.
            setup();

            while (!gotEndOfStream && !gotCancelled) {
                // Output is drained before each poll so the codec does not stall with full output
                // buffers while input keeps coming.
                drainEncoder(false);

                // Non-blocking poll; when the queue is empty the loop goes straight back to
                // draining.
                SXBufferWrapper buffer = fifo.poll();
                if (buffer != null) {
                    // Give buffer to encoder
                    ByteBuffer byteBuffer = buffer.getByteBuffer();
                    if (byteBuffer != null) {
                        // The wrapper's getNativePtr value is passed as the codec input index. The
                        // timestamp is taken from nbQueuedBytes before this buffer is added, so
                        // the first buffer has time 0.
                        if (render((int) buffer.getNativePtr(), byteBuffer, false)) {
                            // computePresentationTimeUsec divides the bytes by channels times 2
                            // bytes to get frames per channel.
                            nbQueuedBytes += byteBuffer.limit();
                            buffer.release();
                        }
                    } else { // end of stream
                        // Ends the outer loop once the end-of-stream input below has been queued.
                        gotEndOfStream = true;
                        // Retries until a free input buffer is found, draining output between
                        // tries so one frees up.
                        while (true) {
                            drainEncoder(false);
                            int inputBufIndex = encoder.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_USEC);
                            if (inputBufIndex >= 0) {
                                if (render(inputBufIndex, null, true)) {
                                    break;
                                }
                            } else if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER ||
                                    inputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ||
                                    inputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                continue; // we give it a try later
                            } else {
                                throw new RuntimeException("MediaCodec failed to dequeue input buffer at end of stream");
                            }
                        }

                    }
                }
            }

            // Pulls the remaining packets until the codec emits its end-of-stream buffer, or until
            // cancel.
            drainEncoder(true);

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            // Stored under the lock that throwLastExceptionOrInvalidState uses, so callers rethrow
            // the real cause instead of a bare invalid-state error.
            synchronized (this) {
                lastException = e;
            }
        } finally {
            // Runs on success, error or cancel, so the state always returns to STOPPED and codec
            // resources are freed.
            release();
        }
    }

    /**
     * The marker is a wrapper with a null byte buffer, which the run loop reads as end of stream;
     * it passes through the same throttling as data buffers.
     */
    public void signalEndOfStream() throws Exception {
        SXBufferWrapper endOfStreamBuffer = SXBufferWrapper.wrapByteBuffer(null);
        pushBuffer(endOfStreamBuffer);
    }

    public SXBufferWrapper getBuffer() throws Exception {
        if (state != STATE_STARTED) {
            throwLastExceptionOrInvalidState();
        }

        // Polls every 5 ms until setup on the encoder thread has started the codec, rethrowing its
        // exception if setup failed.
        while (this.state == STATE_STARTED && !encoderIsStarted) {
            if (lastException != null) {
                throw lastException;
            } else {
                Thread.sleep(FIFO_POLL_INTERVAL);
            }
        }

        // Each dequeue waits up to 10 ms; the loop ends if the state leaves STARTED (the run
        // thread stopped) or the codec returns an unknown error.
        while (this.state == STATE_STARTED && encoderIsStarted) {
            int inputBufIndex = encoder.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_USEC);
            if (inputBufIndex >= 0) {
                return SXBufferWrapper.wrapMediaCodecBuffer(inputBufIndex, encoder.getInputBuffers()[inputBufIndex]);
            } else if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER ||
                    inputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED ||
                    inputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                continue; // we give it a try later
            } else {
                Timber.e("MediaCodec failed to dequeue an input buffer: " + inputBufIndex);
                break;
            }
        }

        // Reached only when no buffer could be obtained, so this always throws.
        throwLastExceptionOrInvalidState();

        return null;
    }

    public void pushBuffer(SXBufferWrapper buffer) throws Exception {
        // if fifo is too big, sleep until buffer queue is consumed for real
        while ((fifo.size() - 1) > FIFO_MAX_SIZE && this.state >= STATE_STARTED) {
            try {
                sleep(FIFO_POLL_INTERVAL);
            } catch (InterruptedException ignore) {
            }
        }
        if (this.state == STATE_STARTED) {
            fifo.add(buffer);
        } else {
            throwLastExceptionOrInvalidState();
        }
    }

    private void throwLastExceptionOrInvalidState() throws Exception {
        synchronized (this) {
            if (lastException != null) {
                throw lastException;
            } else {
                throw new RuntimeException("Invalid state");
            }
        }
    }

    /**
     * Only sets a flag; the run loop and drainEncoder check it, and release frees the buffers
     * still queued.
     */
    public void cancel() {
        gotCancelled = true;
    }

    private void setup() throws IOException {
        setupEncoder();
        setupMuxer(this.outputPath);
    }

    private void setupEncoder() throws IOException {
        this.bufferInfo = new MediaCodec.BufferInfo();

        MediaFormat audioFormat = MediaFormat.createAudioFormat(CODEC_MIME_TYPE, this.sampleRate, nbChannels);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
        // Limits each codec input buffer to 8192 bytes, which bounds how much audio a caller can
        // put in one buffer from getBuffer.
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRate);

        this.encoder = MediaCodec.createEncoderByType(CODEC_MIME_TYPE);
        this.encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        this.encoder.start();
        // Set last, so getBuffer never dequeues from a codec that is not yet started.
        this.encoderIsStarted = true;
    }

    private void setupMuxer(String outputPath) {
        try {
            this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            // Rethrown unchecked so the run loop's catch records it like any other setup failure.
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        // No track exists yet; the track is added only when the codec reports its output format.
        this.trackIndex = -1;
        this.muxerIsStarted = false;
    }

    private void drainEncoder(boolean endOfStream) {
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

        while (true) {
            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, DEQUEUE_OUTPUT_TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Outside end of stream, an empty output queue ends the drain so input can be fed;
                // at end of stream it keeps polling until the end-of-stream buffer comes out (an
                // input buffer may give several output packets) or the job is cancelled.
                if (!endOfStream) break;
                else if (gotCancelled) break;

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The array fetched at the start goes stale after this status, so indexes must be
                // read from the new one.
                encoderOutputBuffers = encoder.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A track cannot be added to a muxer that is already started, so a second format
                // change is fatal.
                if (muxerIsStarted) {
                    throw new RuntimeException("Format changed twice");
                }
                trackFormat = encoder.getOutputFormat();
                trackIndex = muxer.addTrack(trackFormat);
                muxer.start();
                muxerIsStarted = true;

            } else if (encoderStatus < 0) {
                Timber.d("Got buffer with negative index %d, ignoring", encoderStatus);

            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("Got null output buffer at index " + encoderStatus);
                }

                // If a track format is already held but the muxer is not yet started, the track is
                // added before any data is written.
                if (trackFormat != null && !muxerIsStarted) {
                    trackIndex = muxer.addTrack(trackFormat);
                    muxer.start();
                    muxerIsStarted = true;
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    if (!muxerIsStarted) {
                        throw new RuntimeException("MediaMuxer was not started");
                    }
                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(bufferInfo.offset);
                    // Output buffers may hold the packet at an offset; position and limit frame
                    // exactly its bytes for the muxer.
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);

                    muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                }

                boolean gotEndOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // Each output buffer must go back to the codec, even when nothing was written, or
                // the codec runs out of output buffers.
                encoder.releaseOutputBuffer(encoderStatus, false);
                // Outside end of stream the drain keeps going until the output queue is empty; at
                // end of stream it stops at the codec's end-of-stream packet.
                if ((endOfStream && gotEndOfStream) || gotCancelled) {
                    break;
                }
            }
        }
    }

    /**
     * Returns false only for a negative index, in which case nothing is queued. The end-of-stream
     * call passes null data, so it queues an empty buffer with the end flag.
     */
    private boolean render(int idx, ByteBuffer data, boolean eos) {
        boolean sent = false;
        if (idx >= 0) {
            int flags = 0;
            if (eos) {
                flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            encoder.queueInputBuffer(
                    idx,
                    0,
                    data != null ? data.limit() : 0,
                    computePresentationTimeUsec(nbQueuedBytes),
                    flags);
            sent = true;
        }
        return sent;
    }

    private long computePresentationTimeUsec(long nbBytes) {
        // Frames = bytes / (channels × 2). For example, 8192 bytes of stereo audio at 44100 Hz
        // gives 2048 frames, and 2048 × 1000000 / 44100 truncates to 46439 µs.
        double nbSamplesPerChannels = nbBytes / (double) (this.nbChannels * BYTE_PER_SAMPLE_PER_CHANNEL);
        double durationSec = nbSamplesPerChannels * ((double) US_PER_SECOND / sampleRate);
        return (long) durationSec;
    }

    private void release() {
        // Set first so callers blocked in getBuffer or pushBuffer stop waiting and get an error.
        state = STATE_STOPPED;
        releaseFifo();
        releaseEncoder();
        releaseMuxer();
    }

    private void releaseFifo() {
        while (true) {
            SXBufferWrapper buffer = fifo.poll();
            if (buffer != null) {
                buffer.release();
            } else {
                break;
            }
        }
    }

    private void releaseEncoder() {
        if (this.encoder != null) {
            if (encoderIsStarted) {
                this.encoder.stop();
                this.encoderIsStarted = false;
            }
            this.encoder.release();
            this.encoder = null;
        }
    }

    private void releaseMuxer() {
        if (this.muxer != null) {
            // The muxer is stopped only if it was started, since a muxer that was never started
            // cannot be stopped.
            if (muxerIsStarted) {
                this.muxer.stop();
                this.muxerIsStarted = false;
            }
            this.muxer.release();
            this.muxer = null;
        }
    }

}
