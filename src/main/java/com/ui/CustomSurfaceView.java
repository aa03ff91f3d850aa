/*
 * Draws a white rounded background onto a SurfaceView from a background thread and, while active,
 * a list of WordCircle objects on top of it. The surface callbacks control that thread:
 * surfaceCreated starts a MySurfaceThread, and surfaceDestroyed clears its run flag so the loop
 * ends after its current frame. In each frame the thread locks the holder's canvas, draws through
 * myDraw, advances every circle with update when active, and pauses about 20 ms before posting.
 * The mBonks list and the isActive flag are used by both the UI thread and the drawing thread.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public MySurfaceThread thread;
    public boolean isActive;

    public RectF bgRect;
    public Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both myDraw and the thread loop cast every element to WordCircle, so an element of any other
     * type ends that frame's drawing.
     */
    public final List mBonks = new ArrayList();
    /**
     * Scales the 5-pixel corner radius; a factor of 2 gives 10-pixel corners.
     */
    public float dpiFactor = 1.0f;

    public CustomSurfaceView(Context context) {
        super(context);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Returns the live list itself, so circles a caller adds or removes change what the thread
     * draws.
     */
    public List<Object> getWordCircles() {
        return mBonks;
    }

    public final void init() {
        getHolder().addCallback(this);
        // The thread is only created here; surfaceCreated starts it.
        thread = new MySurfaceThread(getHolder(), this);
        setFocusable(true);
        bgPaint.setColor(Color.WHITE);
        isActive = false;
    }

    public final void myDraw(Canvas canvas) {
        try {
            // The background size is fixed at the first draw, and later resizes keep that
            // rectangle.
            if (bgRect == null) {
                bgRect = new RectF(0, 0, getWidth(), getHeight());
            }
            canvas.drawRoundRect(bgRect, 5 * dpiFactor, 5 * dpiFactor, bgPaint);

            if (isActive) {
                for (Object wI: mBonks) {
                    ((WordCircle)wI).draw(canvas);
                }
            }
        }catch (Exception e) {
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        myDraw(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // a finished thread cannot be started again, so a recreated surface needs a new one
        if (thread.getState() != Thread.State.NEW) {
            thread = new MySurfaceThread(getHolder(), this);
        }
        thread.setRunning(true);
        thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only clears the flag, so the loop finishes its current frame and then exits, with
        // no join.
        thread.setRunning(false);
    }


    public void setActive(boolean b) {
        isActive = b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    public void setCircleClickListener(CircleClickListener circleClickListener) {

    }

    public void setDPIFactor(float dpiFactor) {
        this.dpiFactor = dpiFactor;
    }

    public class MySurfaceThread extends Thread {
        public SurfaceHolder myThreadSurfaceHolder;
        public CustomSurfaceView myThreadSurfaceView;
        /**
         * The loop checks this on each pass, so setRunning(false) from the UI thread stops it.
         */
        public boolean myThreadRun= false;

        public MySurfaceThread(SurfaceHolder surfaceHolder, CustomSurfaceView surfaceView) {
            myThreadSurfaceHolder = surfaceHolder;
            myThreadSurfaceView = surfaceView;
        }

        public void setRunning(boolean b) {
            myThreadRun = b;
        }

        @Override
        public void run() {
            Canvas canvas;
            // draw and advance the circles roughly every 20 ms until stopped
            while (myThreadRun){
                canvas = null;
                try {
                    canvas = myThreadSurfaceHolder.lockCanvas(null);
                    // The circles are drawn and updated while the canvas is locked and the
                    // holder's monitor is held.
                    synchronized (myThreadSurfaceHolder) {
                        myThreadSurfaceView.myDraw(canvas);
                        if (isActive) {
                            for (Object wI: mBonks) {
                                ((WordCircle)wI).update();
                            }
                        }
                        // The canvas is posted in finally only after this pause, so each frame
                        // appears after the 20 ms sleep.
                        Thread.sleep(20);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // lockCanvas can return null when the surface is unavailable, so only a canvas
                    // that was actually locked is posted.
                    if (canvas != null) {
                        myThreadSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }
}
