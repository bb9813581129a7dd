/*
 * Animates a white pill shape on a translucent SurfaceView: two circles whose diameter equals the
 * surface height, joined by a rectangle. A DrawThread keeps locking the surface canvas and calling
 * onDraw, which paints the current shape and then moves one circle and one rectangle edge by speed
 * pixels. show collapses the pill toward one end, dismiss first sets the collapsed state and then
 * grows it back out, and hide turns a running show around. When an animation ends, the Handler
 * calls the OnFinishedListener on the thread that built the view. Sizes come from surfaceChanged,
 * and no shape is drawn before it runs.
 */
package vn.lanbevan.mobo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class TransitionSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    int viewHeight;
    private DrawThread drawThread;
    /**
     * Direction values for show and dismiss; any other value is handled as slide left.
     */
    public static final int MODE_SLIDE_LEFT = 1;
    public static final int MODE_SLIDE_RIGHT = 2;
    int direction;
    int frameCount = 0;
    int skipCount = 0;
    long startTime = 0;
    long pauseTime = 0;
    long endTime = 0;
    long lastTime;
    public Canvas canvas;
    long elapsedTime;
    long totalTime;
    int width, height;
    /**
     * X centres of the two end circles; centerY and the radius are both half the height.
     */
    int leftCircleX, rightCircleX, centerY;
    boolean running;
    Paint paint;
    /**
     * Pixels moved per drawn frame, so how long an animation takes depends on how fast the draw
     * loop runs.
     */
    public int speed;
    boolean slideOut = false;
    boolean cancelled = false;
    /**
     * Created on the constructing thread, so handleMessage and the listener run there rather than
     * on the draw thread; the no-argument Handler needs that thread to have a Looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onFinished();
            }
        }
    };

    public void postFinished() {
        handler.sendEmptyMessage(0);
    }

    public TransitionSurfaceView(Context context) {
        super(context);
        // getWidth and getHeight are still 0 before layout, so all of these stay 0 until
        // surfaceChanged sets the real size.
        width = getWidth();
        height = getHeight();
        centerY = height / 2;
        leftCircleX = height / 2;
        rightCircleX = height / 2;
        paint = new Paint();
        paint.setAntiAlias(true);
        getHolder().addCallback(this);
        setFocusable(true);
        speed = 35;
        running = false;
        drawThread = new DrawThread(getHolder(), this);
        // The translucent format lets the CLEAR in onDraw show what lies behind the surface.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    OnFinishedListener listener;

    public interface OnFinishedListener {
        public void onFinished();
    }

    /**
     * Positions are not reset, so the animation continues from wherever the shape is now.
     */
    public void show(int direction, OnFinishedListener listener) {
        this.listener = listener;
        this.direction = direction;
        running = true;
        slideOut = false;
        cancelled = false;
    }

    /**
     * Keeps the previous direction; on the next frame, onDraw sees cancelled and restarts as a
     * show in the opposite direction.
     */
    public void hide(OnFinishedListener listener) {
        this.listener = listener;
        slideOut = false;
        cancelled = true;
        running = true;
    }

    /**
     * Starts from the collapsed state for the given direction: for slide right, the right circle
     * is put at the left end and the rectangle is cut back to it, and onDraw then moves the circle
     * out to the right edge again.
     */
    public void dismiss(int direction, OnFinishedListener listener) {
        this.listener = listener;
        this.direction = direction;
        running = true;
        slidingOut = true;
        slideOut = true;
        cancelled = false;
        if (direction == MODE_SLIDE_RIGHT) {
            rightCircleX = height / 2;
            leftOffset = width - height;
        } else {
            leftCircleX = width - height / 2;
            rightOffset = width - height;
        }
    }

    /**
     * Amounts trimmed from the rectangle; rightOffset moves its left edge right and leftOffset
     * moves its right edge left.
     */
    int leftOffset, rightOffset, bottomOffset;
    boolean slidingOut;

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the whole canvas to transparent on each frame, because a locked canvas can still
        // hold an older frame's pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawARGB(0, 0, 0, 0);
        new Paint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // Until surfaceChanged sets ready, only the clear happens, but the motion steps below
        // still run.
        if (ready) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(leftCircleX, centerY, height / 2, paint);
            canvas.drawCircle(rightCircleX, centerY, height / 2, paint);
            Rect rect = new Rect();
            // With width 400, height 100 and no offsets, the rectangle spans x 50 to 350 and joins
            // the two circle centres into one pill.
            int rightPoint = canvas.getWidth()
                    - (leftOffset + canvas.getHeight() / 2);
            rect.set(canvas.getHeight() / 2 + rightOffset, 0, rightPoint,
                    canvas.getHeight());
            canvas.drawRect(rect, paint);
        }

        if (running) {
            if (!cancelled && !slideOut) {
                // Example with width 400, height 100 and speed 35: leftCircleX goes 50, 85, … 295,
                // 330, then snaps to 350 with rightOffset 300, leaving a single circle at the
                // right edge, and the listener is notified once.
                if (direction == MODE_SLIDE_RIGHT) {
                    if (leftCircleX < width - height / 2 - speed) {
                        leftCircleX += speed;
                        rightOffset += speed;
                    } else if (leftCircleX >= width - height / 2 - speed) {
                        leftCircleX = width - height / 2;
                        rightOffset = width - height;
                        running = false;
                        postFinished();
                    }
                } else {
                    if (rightCircleX > height / 2 + speed) {
                        rightCircleX -= speed;
                        leftOffset += speed;
                    } else if (rightCircleX <= height / 2 + speed) {
                        rightCircleX = height / 2;
                        leftOffset = width - height;
                        running = false;
                        postFinished();
                    }
                }
            }
            // Grows the shape back out: for slide right, the right circle moves right while
            // leftOffset shrinks to 0, which restores the full-width pill.
            if (slideOut) {
                if (direction == MODE_SLIDE_RIGHT) {
                    if (rightCircleX < width - height / 2 - speed) {
                        rightCircleX += speed;
                        leftOffset -= speed;
                    } else if (rightCircleX >= width - height / 2 - speed) {
                        rightCircleX = width - height / 2;
                        leftOffset = 0;
                        running = false;
                        slidingOut = false;
                        postFinished();
                    }
                } else {
                    if (leftCircleX > height / 2 + speed) {
                        leftCircleX -= speed;
                        rightOffset -= speed;
                    } else if (leftCircleX <= height / 2 + speed) {
                        leftCircleX = height / 2;
                        rightOffset = 0;
                        running = false;
                        slidingOut = false;
                        postFinished();
                    }
                }
            }

            // running is cleared here, but show sets it again, so the reverse animation begins on
            // the next frame from the current positions.
            if (cancelled) {
                running = false;
                if (direction == MODE_SLIDE_RIGHT) {
                    show(MODE_SLIDE_LEFT, listener);
                } else {
                    show(MODE_SLIDE_RIGHT, listener);
                }
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // The surface's real size; every position is reset so that the full pill spans the width.
        this.width = width;
        this.height = height;
        centerY = height / 2;
        leftCircleX = height / 2;
        rightCircleX = width - height / 2;
        viewHeight = height;
        leftOffset = 0;
        rightOffset = 0;
        bottomOffset = 0;
        // Lets onDraw paint the shape from now on.
        ready = true;

    }

    boolean ready = false;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so after the surface is destroyed and created again,
        // a new thread replaces the terminated one.
        if (drawThread.getState() == Thread.State.NEW) {
            drawThread.setRunning(true);
            drawThread.start();
        }
        if (drawThread.getState() == Thread.State.TERMINATED) {
            drawThread = new DrawThread(getHolder(), this);
            drawThread.setRunning(true);
            drawThread.start();
        }
        drawThread.setRunning(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop and waits for the thread to end, retrying if interrupted, so no frame is
        // drawn after the surface is gone.
        drawThread.setRunning(false);
        while (retry) {
            try {
                drawThread.join();
                retry = false;
            } catch (InterruptedException e) {
                // we will try it again and again...
            }
        }
    }

    /**
     * An inner class, so the onDraw call in run goes to the enclosing view's onDraw.
     */
    class DrawThread extends Thread {

        private boolean running = false;
        private SurfaceHolder holder;
        private TransitionSurfaceView view;

        public DrawThread(SurfaceHolder holder, TransitionSurfaceView view) {
            this.holder = holder;
            this.view = view;
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @SuppressLint("WrongCall")
        @Override
        public void run() {
            Canvas canvas = null;
            // Loops without waiting while the surface is invalid.
            while (running) {
                if (holder.getSurface().isValid()) {
                    canvas = null;
                    try {
                        // Holds the view's monitor while the frame is locked and drawn.
                        synchronized (view) {
                            canvas = holder.lockCanvas(null);
                            if (canvas != null) {
                                onDraw(canvas);
                            }
                        }
                    } finally {
                        // Posting in finally releases the canvas even if onDraw throws; errors
                        // from posting are ignored.
                        if (canvas != null) {
                            try {
                                holder.unlockCanvasAndPost(canvas);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
