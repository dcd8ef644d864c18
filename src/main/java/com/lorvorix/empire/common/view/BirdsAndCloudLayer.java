/*
 * Animates a flock of birds and three clouds drifting left across a logical canvas scaled to fit
 * the screen, on a transparent surface drawn above the window. startAnimation resets the positions
 * and starts a DrawThread. While the volatile drawing flag is set, that thread repeatedly locks
 * part of the surface, advances birds and clouds through tick, redraws them with myDraw, and
 * sleeps 50 ms. The pivot, offsets, cloud arrays and bird range are shared between these calls.
 * surfaceDestroyed clears the flag so the loop ends.
 */
package com.lorvorix.empire.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.core.manager.ResourceManager;
import com.lorvorix.empire.data.AppData;

import java.util.Random;

public class BirdsAndCloudLayer extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Loaded once when the class initializes; clouds[i] is paired with cloudLoc[i] and
     * cloudSpeed[i].
     */
    private static Bitmap[] clouds = new Bitmap[3];

    static {
        clouds[0] = ResourceManager.getInstance().getBitmap(R.drawable.cloud1, false);
        clouds[1] = ResourceManager.getInstance().getBitmap(R.drawable.cloud2, false);
        clouds[2] = ResourceManager.getInstance().getBitmap(R.drawable.cloud3, false);
    }

    /**
     * birdStart and birdEnd form a half-open index range into birds for the current flock: either
     * [0,1), the eagle alone, or [1..4, 6), two to five pigeons.
     */
    private int birdStart;
    private int birdEnd;
    /**
     * birds and birdsOffset are parallel arrays; each offset is an x,y shift of that bird from the
     * shared pivot.
     */
    private BirdAnimationBase[] birds = new BirdAnimationBase[]{new Eagle(), new Pigeon(), new Pigeon(), new Pigeon(), new Pigeon(), new Pigeon()};
    private int[][] birdsOffset = new int[][]{new int[2], new int[2], new int[2], new int[2], new int[2], new int[2]};
    /**
     * Shared flock anchor in logical units, moved by speed on every tick.
     */
    private float pivotX;
    private float pivotY;
    private float speed;
    /**
     * Starting x of -1500 is below the -1000 wrap threshold, so the first moveClouds call places
     * every cloud at the right edge with a random height and speed.
     */
    private int[][] cloudLoc = new int[][]{new int[]{-1500, 0}, new int[]{-1500, 0}, new int[]{-1500, 0}};
    private float[] cloudSpeed = new float[]{0, 0, 0};

    // 绘图对象
    private SurfaceHolder holder;
    // 绘图线程
    private DrawThread dt = null;

    // 线程运行开关
    private volatile boolean drawing = false;
    private Paint paint = new Paint();

    private Random random = new Random();

    private int sw;
    private int sh;
    private float logicsw;
    private float logicsh;

    private float scale;
    /**
     * Top edge of the rectangle locked each frame.
     */
    private int upperScreenBound = 0;

    public BirdsAndCloudLayer(Context context) {
        super(context);
        sw = AppData.getInstance().getSystemData().getScreenWidth();
        sh = AppData.getInstance().getSystemData().getScreenHeight();

        logicsw = 1024;
        logicsh = 800;

        // Fits the 1024x800 logical area to the screen and never enlarges it. For an 800x480
        // screen, min(0.78, 0.6) gives 0.6. For 1920x1080, min(1.875, 1.35) is clamped to 1.
        scale = Math.min(sw / logicsw, sh / logicsh);
        if (scale > 1) {
            scale = 1;
        }

        // Recomputed so that logical size times scale covers the whole screen on both axes; at
        // 800x480 this gives about 1333x800.
        logicsw = sw / scale;
        logicsh = sh / scale;

        holder = getHolder(); // 获取SurfaceHolder对象
        holder.addCallback(this); // 添加回调接口
        // Drawn above the window with a transparent format, so cleared pixels show the views
        // beneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always measures to full screen size, whatever the parent's specs.
        setMeasuredDimension(sw, sh);
    }

    /**
     * Chooses the eagle or a pigeon group with equal chance, then randomizes frames, offsets,
     * speed and the start point.
     */
    private void setBirds() {
        int tmp = random.nextInt(2);
        if (tmp == 0) {
            this.birdStart = 0;
            this.birdEnd = 1;
        } else {
            this.birdStart = 1 + random.nextInt(4);
            this.birdEnd = birdsOffset.length;
        }
        for (int i = birdStart; i < birdEnd; i++) {
            this.birds[i].pickRandomStartFrame();
            // nextInt() % n can be negative, so x offsets fall in -99..99 and y offsets in
            // -39..39.
            birdsOffset[i][0] = random.nextInt() % 100;
            birdsOffset[i][1] = random.nextInt() % 40;
        }
        // Pigeons move 2..4 logical units per tick; the eagle gets 2 more, so 4..6.
        this.speed = 2 + random.nextFloat() * 2;
        if (birdStart == 0) {
            speed += 2;
        }
        // The flock restarts at the right edge, a third of the way down.
        this.pivotX = logicsw;
        this.pivotY = logicsh / 3;
    }


    private void resetAnimation() {
        setBirds();
        moveClouds();
    }

    private void moveBirds() {
        this.pivotX -= speed;
        // Moves up and to the left with a slope of 1/3. At speed 3, x drops 3 and y drops 1 per
        // tick. A new flock is chosen once x < -400 or y < -600.
        this.pivotY -= speed / 3;
        if (pivotX < -400 || pivotY < -600) {
            setBirds();
        }
    }

    private void moveClouds() {
        for (int i = 0; i < 3; i++) {
            cloudLoc[i][0] -= cloudSpeed[i];
            // A cloud wraps once x < -1000. It gets a y from logicsh/8 up to just under
            // 3*logicsh/8 (100..299 when logicsh is 800) and a speed of 1..3.
            if (cloudLoc[i][0] < -1000) {
                cloudLoc[i][0] = (int) logicsw;
                cloudLoc[i][1] = (int) (logicsh / 8 + random.nextInt((int) logicsh / 4));
                cloudSpeed[i] = 1 + random.nextFloat() * 2;
            }
        }
    }


    private static class BirdAnimationBase {
        /**
         * Subclasses hide these static fields rather than override them, so base methods must read
         * them through getRes and getFrameInfo, which the subclasses override.
         */
        protected static Bitmap[] res = null;

        /**
         * Each row is {bitmap index, hold in ticks}.
         */
        protected static int[][] frameInfo = {{0, 1}};

        protected int curFrame = 0;

        protected int curFrameTickLeft;

        private Random random = new Random();

        public BirdAnimationBase() {

        }

        public void pickRandomStartFrame() {
            // A random start keeps the birds of one flock flapping out of step.
            curFrame = random.nextInt(getFrameInfo().length);
            curFrameTickLeft = getFrameInfo()[curFrame][1];
        }

        public void tick() {
            this.curFrameTickLeft--;

            // When the hold runs out, the frame advances and wraps to row 0, and the new row's
            // hold is loaded.
            if (curFrameTickLeft <= 0) {
                this.curFrame++;
                this.curFrame %= getFrameInfo().length;
                this.curFrameTickLeft = getFrameInfo()[curFrame][1];
            }

            // A negative frame duration means a random hold of at least that many ticks
            if (curFrameTickLeft < 0) {
                // For -35 this gives 35 + nextInt(35), so 35..69 ticks. If pickRandomStartFrame
                // lands on such a row, the raw negative hold is not converted, and the next tick
                // takes the <= 0 branch.
                curFrameTickLeft = -curFrameTickLeft + random.nextInt(-curFrameTickLeft);
            }
        }

        public Bitmap getCurFrame() {
            // The first column of the current row selects the bitmap.
            return getRes()[getFrameInfo()[this.curFrame][0]];
        }

        protected int[][] getFrameInfo() {
            return frameInfo;
        }

        protected Bitmap[] getRes() {
            return res;
        }

    }

    private static class Eagle extends BirdAnimationBase {
        protected static Bitmap[] res = new Bitmap[]{ResourceManager.getInstance().getBitmap(R.drawable.eagle_00000, false), ResourceManager.getInstance().getBitmap(R.drawable.eagle_00001, false), ResourceManager.getInstance().getBitmap(R.drawable.eagle_00002, false),
                ResourceManager.getInstance().getBitmap(R.drawable.eagle_00003, false), ResourceManager.getInstance().getBitmap(R.drawable.eagle_00004, false), ResourceManager.getInstance().getBitmap(R.drawable.eagle_00005, false),
                ResourceManager.getInstance().getBitmap(R.drawable.eagle_00006, false), ResourceManager.getInstance().getBitmap(R.drawable.eagle_00007, false)};

        /**
         * The row {2,-35} holds frame 2 for a random 35..69 ticks between flapping runs; every
         * other row lasts one tick.
         */
        protected static int[][] frameInfo = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}
                , {2, -35}
                , {7, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}
                , {1, 1}, {0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {5, 1}, {6, 1}, {7, 1}, {1, 1}};

        @Override
        protected int[][] getFrameInfo() {
            return Eagle.frameInfo;
        }

        @Override
        protected Bitmap[] getRes() {
            return res;
        }
    }

    private static class Pigeon extends BirdAnimationBase {
        protected static Bitmap[] res = new Bitmap[]{ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00000, false), ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00001, false), ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00002, false),
                ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00003, false), ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00004, false), ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00005, false),
                ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00006, false), ResourceManager.getInstance().getBitmap(R.drawable.pigeon_00007, false)};

        /**
         * Loops nine rows, holding frame 4 for two ticks, so one cycle takes ten ticks.
         */
        protected static int[][] frameInfo = {{0, 1}, {1, 1}, {2, 1}, {3, 1}, {4, 2}, {5, 1}, {6, 1}, {7, 1}, {1, 1}};

        @Override
        protected int[][] getFrameInfo() {
            return Pigeon.frameInfo;
        }

        @Override
        protected Bitmap[] getRes() {
            return res;
        }

    }

    /**
     * Advances one frame: flock position, clouds, then the animation of each active bird only.
     */
    private void tick() {
        moveBirds();
        moveClouds();
        for (int i = birdStart; i < birdEnd; i++) {
            birds[i].tick();
        }
    }

    private void tickAndDraw(Canvas c) {
        tick();
        myDraw(c);
    }

    class DrawThread extends Thread {
        private SurfaceHolder holder;

        public DrawThread(SurfaceHolder holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            Canvas c = null;
            while (drawing) {
                try {
                    synchronized (holder) {
                        // Locks only the rows from upperScreenBound to three quarters of the
                        // screen height. If lockCanvas returns null, nothing is advanced or drawn
                        // on that pass.
                        c = holder.lockCanvas(new Rect(0, upperScreenBound, sw, sh * 3 / 4));
                        if (c != null)
                            tickAndDraw(c);
                    }
                } catch (Exception e) {
                    // The exception is printed and the loop keeps running; finally still posts the
                    // canvas.
                    e.printStackTrace();
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }

                try {
                    // About 20 frames per second; all speeds are per frame, not per second.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void myDraw(Canvas canvas) {
        canvas.save();
        // Scales first so all later coordinates are logical units.
        canvas.scale(scale, scale);
        // Clears to transparent every frame, so earlier bird and cloud positions are not left on
        // the surface.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Culling: skip birds that have left the screen
        if (pivotX < -100 || pivotY < -200) {
        } else {
            // Birds are hidden once pivotX < -100 or pivotY < -200, although respawn waits until
            // -400 or -600.
            for (int i = birdStart; i < birdEnd; i++) {
                canvas.drawBitmap(birds[i].getCurFrame(), birdsOffset[i][0] + pivotX, birdsOffset[i][1] + pivotY, paint);
            }
        }

        for (int i = 0; i < 3; i++) {
            // Clouds left of -300 are not drawn but keep moving until the -1000 wrap.
            if (cloudLoc[i][0] < -300) {
            } else {
                canvas.drawBitmap(clouds[i], cloudLoc[i][0], cloudLoc[i][1], paint);
            }
        }

        // Undoes the scale applied above.
        canvas.restore();
    }

    /**
     * Stops and joins any earlier thread, then resets positions before starting a new one, so only
     * one thread draws.
     */
    public void startAnimation() {
        if (dt != null) {
            drawing = false;
            try {
                dt.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after the old thread is joined, so only the new thread touches the positions
        // afterwards.
        resetAnimation();
        dt = new DrawThread(holder);
        drawing = true;
        dt.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only ends the loop after the current pass and sleep; the thread is not joined here.
        drawing = false;
    }

    public void setUpperScreenBound(int upperScreenBound) {
        this.upperScreenBound = upperScreenBound;
    }

}
