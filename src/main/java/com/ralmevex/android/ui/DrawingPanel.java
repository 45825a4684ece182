package com.ralmevex.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralmevex.android.ui.activities.SignatureActivity;
import com.ralmevex.android.util.Log;

import java.util.ArrayList;

/**
 * Signature pad. Touches build Paths into graphicObjs. While the surface exists, a background
 * thread keeps repainting every path into the off-screen bitmap mBitmap and copies that bitmap to
 * the screen. The touch handler, the thread's drawing and getBitmap all synchronise on the
 * SurfaceHolder, so the path list and bitmap are not read while being changed. surfaceCreated
 * starts the thread and surfaceDestroyed stops and joins it. onSizeChanged must have made mBitmap
 * before frames can render.
 */
public class DrawingPanel extends SurfaceView implements SurfaceHolder.Callback {

	public static final String TAG = "SignatureActivity";

	private Path path;
	private ArrayList<Path> graphicObjs = new ArrayList<Path>();
	private Bitmap mBitmap;
	private Paint mPaint;

	/**
	 * Render loop: lock the surface, redraw the bitmap, post it, and repeat until the running flag
	 * is cleared.
	 */
	class DrawingThread extends Thread {
		private SurfaceHolder _surfaceHolder;
		private DrawingPanel _panel;
		/**
		 * Volatile, so the loop sees setRunning(false) made on the UI thread in surfaceDestroyed.
		 */
		private volatile boolean _run = false;

		public DrawingThread(SurfaceHolder surfaceHolder, DrawingPanel panel1) {
			_surfaceHolder = surfaceHolder;
			_panel = panel1;
		}

		public void setRunning(boolean run) {
			_run = run;
		}

		public SurfaceHolder getSurfaceHolder() {
			return _surfaceHolder;
		}

		@SuppressLint("WrongCall")
		@Override
		public void run() {
			Canvas c = null;
			Log.d(TAG, "Drawing Thread Run called");
			while (_run) {
				try {
					c = _surfaceHolder.lockCanvas(null);
					// Each frame clears the whole bitmap to white and redraws every stroke, so the
					// work per frame grows with the number of strokes.
					Canvas canvas = new Canvas(mBitmap);
					// This is the same lock onTouchEvent holds while adding to graphicObjs, so the
					// list is not changed during iteration.
					synchronized (_surfaceHolder) {
						canvas.drawColor(Color.WHITE);
						_panel.onDraw(canvas);
					}
					// Copies the finished frame onto the screen canvas at the origin, outside the
					// holder lock.
					c.drawBitmap(mBitmap, 0, 0, null);
				} catch (Exception e) {
					Log.d(TAG, "Exception while closing signature activity:" + e.getMessage());
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) {
						// Posts only a canvas that was actually locked; a failed lock leaves c
						// null.
						_surfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}

	private DrawingThread myThread;

	/**
	 * All three constructors repeat the same setup. Each registers the surface callbacks, creates
	 * an unstarted thread, and builds a black dithered stroke paint 4 pixels wide with round joins
	 * and caps.
	 */
	public DrawingPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.d(TAG, "New Drawing Panel Created " + this);
		this.setBackgroundColor(0xFFFFFFFF);  // white background
		getHolder().addCallback(this);
		myThread = new DrawingThread(getHolder(), this);

		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Holds the render thread's lock so a path is never extended while a frame is drawing it.
		synchronized (myThread.getSurfaceHolder()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {   // if touch screen
				path = new Path();            // create a new Path object, one drawing when finger move

				path.moveTo(ev.getX(), ev.getY());
				// A lineTo to the same point makes a plain tap leave a round dot under the round
				// cap.
				path.lineTo(ev.getX(), ev.getY());

				graphicObjs.add(path);
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {   // if finger move into screen
				// MOVE and UP extend the path made by the last DOWN, so they depend on a DOWN
				// having come first.
				path.lineTo(ev.getX(), ev.getY());
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				path.lineTo(ev.getX(), ev.getY());
			}

			invalidate();  // request redraw

			// The option bar hides while a stroke is drawn and slides back on lift. This needs
			// SignatureActivity's static view and animations to be set before any touch.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				SignatureActivity.signature_option.startAnimation(SignatureActivity.slideDown);
				SignatureActivity.signature_option.setVisibility(GONE);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				SignatureActivity.signature_option.startAnimation(SignatureActivity.slideUp);
				SignatureActivity.signature_option.setVisibility(VISIBLE);
			}
		}

		return true;
	}

	public DrawingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.d(TAG, "New Drawing Panel Created " + this);
		this.setBackgroundColor(0xFFFFFFFF);  // white background
		getHolder().addCallback(this);
		myThread = new DrawingThread(getHolder(), this);

		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);
	}

	public DrawingPanel(Context context) {
		super(context);
		this.setBackgroundColor(0xFFFFFFFF);  // white background
		Log.d(TAG, "New Drawing Panel Created " + this);
		getHolder().addCallback(this);
		myThread = new DrawingThread(getHolder(), this);

		mPaint = new Paint();
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(4);


	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		// The bitmap only grows. For a current 800x400 and a new 600x500, it becomes 800x500 with
		// the old content copied at the origin.
		int curW = mBitmap != null ? mBitmap.getWidth() : 0;
		int curH = mBitmap != null ? mBitmap.getHeight() : 0;
		if (curW >= newWidth && curH >= newHeight) {
			return;
		}

		if (curW < newWidth) curW = newWidth;
		if (curH < newHeight) curH = newHeight;

		Log.d(TAG, "Drawing Panel onSizeChanged Width:" + curW + ",Height:" + curH);

		// RGB_565 has no alpha channel, which suits the opaque white page.
		Bitmap newBitmap = Bitmap.createBitmap(curW, curH,
				Bitmap.Config.RGB_565);
		Canvas newCanvas = new Canvas();
		newCanvas.setBitmap(newBitmap);
		if (mBitmap != null) {
			newCanvas.drawBitmap(mBitmap, 0, 0, null);
		}
		mBitmap = newBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Called by the render thread with the bitmap's canvas. Every stroke uses the one shared
		// paint.
		for (Path curPath : graphicObjs) {
			canvas.drawPath(curPath, mPaint);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	                           int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "Drawing Panel Surface Created " + this);
		// A Thread can be started only once, so after an earlier surface's thread has ended a
		// fresh one replaces it.
		if (myThread.getState() != Thread.State.NEW) {
			myThread = new DrawingThread(getHolder(), this);
		}
		myThread.setRunning(true);
		myThread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "Drawing Panel Surface Destroyed " + this);
		boolean retry = true;
		myThread.setRunning(false);
		// The join is retried after an interrupt, so this returns only once the thread has stopped
		// touching the surface.
		while (retry) {
			try {
				myThread.join();
				retry = false;
			} catch (InterruptedException e) {

			}
		}
	}

	/**
	 * Returns a copy of the bitmap that the thread keeps drawing into, taken between frames.
	 */
	public Bitmap getBitmap() {
		synchronized (getHolder()) {
			return mBitmap == null ? null : mBitmap.copy(mBitmap.getConfig(), false);
		}
	}
}
