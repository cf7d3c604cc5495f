/*
 * Plays frame-by-frame image animations into an ImageView, decoding each frame on one shared
 * background HandlerThread and showing it on the main thread. A FramesSequenceAnimation runs a
 * self-reposting tick on the main looper. Each tick picks the next frame index and posts a
 * FrameLoader to the background handler, which decodes a downscaled bitmap into currentBitmap and
 * posts drawFrame back to the main thread. When a tick finds running cleared, it stops reposting
 * and tells every listener registered on the singleton manager.
 */
package com.dalvofen.periodcalendar.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class FrameAnimationManager {

    private interface FrameCallback {
        void drawFrame();
    }

    private static final String TAG = FrameAnimationManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager;
     * the local copy there saves a second volatile read.
     */
    private static volatile FrameAnimationManager instance;
    private Handler handler;
    private Looper looper;
    /**
     * Shared by every animation this manager creates; each finished animation notifies all of them
     * and passes itself, so listeners can tell which animation ended.
     */
    private List<AnimationListener> listeners = new ArrayList<>();

    private FrameAnimationManager() {
        // Background thread with priority 5, used only for decoding bitmaps; it is started once
        // here and lives as long as the singleton.
        HandlerThread thread = new HandlerThread("AnimationThread", 5);
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper);
    }

    public static FrameAnimationManager getInstance() {
        Log.d(TAG, "getInstance()");
        FrameAnimationManager i = instance;
        if (i == null) {
            synchronized (FrameAnimationManager.class) {
                i = instance;
                if (i == null) {
                    i = new FrameAnimationManager();
                    instance = i;
                }
            }
        }
        return i;
    }

    /**
     * The int argument is the decode width and height requested in pixels; the frame order and
     * per-frame delays come from the AnimationFrames lists.
     */
    public FramesSequenceAnimation createShortAnimation(Context context) {
        return new FramesSequenceAnimation(
                context,
                AnimationFrames.getInstance().getBackgroundFrames(),
                200,
                false
        );
    }

    public FramesSequenceAnimation createLoopingAnimation(Context context) {
        return new FramesSequenceAnimation(
                context,
                AnimationFrames.getInstance().getWelcomeFrames(),
                400,
                true
        );
    }

    public FramesSequenceAnimation createLargeAnimation(Context context) {
        return new FramesSequenceAnimation(
                context,
                AnimationFrames.getInstance().getBgAnimFrames(),
                400,
                false
        );
    }

    public void addListener(AnimationListener listener) {
        Log.d(TAG, "registered listener: " + listener.toString());
        listeners.add(listener);
    }

    public void removeListener(AnimationListener listener) {
        Log.d(TAG, "removed listener: " + listener.toString());
        listeners.remove(listener);
    }

    public interface AnimationListener {
        void onAnimationFinished(FramesSequenceAnimation animation);
    }

    public class FramesSequenceAnimation implements FrameCallback {
        /**
         * Each pair holds a drawable resource id (first) and the delay in milliseconds before the
         * following tick (second).
         */
        private List<Pair<Integer, Integer>> frames;
        private int currentFrame;
        private boolean loop = false;

        private int size = 200;
        private boolean running;
        private boolean finished;
        private boolean paused;
        /**
         * Starts at 0, so the first tick runs at once; after that it holds the delay of the frame
         * just loaded.
         */
        private int frameDelay = 0;
        private Handler handler;

        private SoftReference<ImageView> imageView;
        private Bitmap currentBitmap;
        private SoftReference<Context> context;

        private FramesSequenceAnimation(Context context, List<Pair<Integer, Integer>> list, int size, boolean loop) {
            Log.d(TAG, "new FramesSequenceAnimation()");
            handler = new Handler(Looper.getMainLooper());
            this.frames = list;
            currentFrame = 0;
            this.context = new SoftReference<>(context);
            running = false;
            finished = false;
            paused = false;
            this.loop = loop;
            this.size = size;
        }

        private int nextFrameIndex() {
            int size = frames.size();
            // For 3 frames with loop set, the indexes handed out are 0, 1, 2, and running is
            // cleared while returning 2; without loop the counter wraps to 0 once it passes the
            // end, so the sequence repeats until stop().
            if (loop && currentFrame == size - 1) {
                running = false; // stop after the last frame; the next tick notifies the listeners
            }
            if (currentFrame > size - 1) {
                currentFrame = 0;
            }
            return currentFrame++;
        }

        @Override
        public void drawFrame() {
            ImageView iv = imageView.get();
            // Drawing is skipped if the view was reclaimed or is not shown; the bitmap stays in
            // currentBitmap.
            if (iv != null && iv.isShown()) {
                iv.setImageBitmap(currentBitmap);
            }
        }

        public synchronized void loadFrame(int index) {
            // decode on the background animation thread
            FrameAnimationManager.this.handler.post(new FrameLoader(this, index, this));
        }

        /**
         * finished is true while a tick loop is active, so a second start only swaps the target
         * view and sets running, rather than launching another loop.
         */
        public synchronized void start(ImageView imageView) {
            Log.d(TAG, "start()");
            this.imageView = new SoftReference<>(imageView);
            running = true;
            if (!finished) {
                final FramesSequenceAnimation animation = this;
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        if (!running) {
                            finished = false;
                            // The shared list is iterated directly here, so listeners should be
                            // added or removed outside this callback.
                            for (AnimationListener listener : listeners) {
                                Log.d(TAG, "onAnimationFinished()");
                                listener.onAnimationFinished(animation);
                            }
                        } else {
                            // Reposts before loading so the ticks keep going while paused; a
                            // paused tick keeps the previous delay and loads nothing.
                            finished = true;
                            handler.postDelayed(this, frameDelay);
                            if (!paused) {
                                int index = nextFrameIndex();
                                loadFrame(index);
                                frameDelay = frames.get(index).second;
                            }
                        }
                    }
                };
                handler.post(run);
            }
        }

        public synchronized void pause() {
            Log.d(TAG, "pause");
            paused = true;
        }

        public synchronized void resume() {
            Log.d(TAG, "resume");
            paused = false;
        }

        public boolean isFinished() {
            return finished;
        }

        public synchronized void stop() {
            Log.d(TAG, "stop()");
            running = false;
        }
    }


    private class FrameLoader implements Runnable {
        FramesSequenceAnimation animation;
        FrameCallback callback;
        int frameIndex;

        FrameLoader(FramesSequenceAnimation animation, int frameIndex, FrameCallback callback) {
            this.animation = animation;
            this.frameIndex = frameIndex;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Runs on the background thread; if the context was reclaimed, this frame is skipped
            // and nothing is drawn.
            Context context = animation.context.get();
            if (context != null) {
                animation.currentBitmap = decodeSampledBitmap(
                        context.getResources(),
                        animation.frames.get(frameIndex).first,
                        animation.size,
                        animation.size
                );
                animation.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.drawFrame();
                    }
                });
            }
        }
    }

    private static Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions, without pixels, to choose the sample
        // size for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Picks the largest power of two that keeps both halved dimensions at or above the
        // request: 1600x1600 with a request of 400 goes 1, 2, 4 and stops because 800/4 is below
        // 400, decoding at 400x400. Images already within the request keep 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (((halfHeight / inSampleSize) >= reqHeight) && ((halfWidth / inSampleSize) >= reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

}
