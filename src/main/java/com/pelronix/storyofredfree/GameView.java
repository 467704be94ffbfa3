/*
 * Turns touch input into camera moves and card placements on a game surface. onTouchEvent passes
 * every event to a pinch detector, which changes zoom through ScaleListener, and to a gesture
 * detector whose callbacks here pan the view in onScroll and, on a single tap, map the screen
 * point into world units and spend one card from MainActivity's static counters, queuing a
 * Keyframe on the projectiles list. Each add to that list holds the list's own lock.
 * surfaceCreated starts the render thread, building a fresh one when the old one has terminated,
 * and then posts the activity's pause runnable.
 */
package com.pelronix.storyofredfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
class GameView extends SurfaceView
		implements GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		MediaPlayer.OnCompletionListener {
	/**
	 * Owning activity; it supplies the screen height, unit conversions, the card buttons and the
	 * pause handler.
	 */
	final MainActivity activity;
	ArrayList<Keyframe> sprites;
	/**
	 * Card spawns queued by taps. Every add below locks this list, and it must be assigned before
	 * the first tap because the constructor leaves it null.
	 */
	ArrayList<Keyframe> projectiles;
	ArrayList effects;
	Paint paint;

	PhysicsWorld state;
	ArrayList pending;

	// Rendering
	GameRenderThread drawThread;

	// Scale-related
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	/**
	 * Screen pixels per view unit. Pan deltas are divided by it and tap positions are unscaled by
	 * it, and ScaleListener keeps it within 0.1 to 7.
	 */
	float zoom;
	/**
	 * Pan offset in view units, added after a screen point has been unzoomed.
	 */
	float offsetX;
	float offsetY;
	int facing;

	/**
	 * Set in onDown; onTouchEvent compares it with the up position to detect a tap that moved less
	 * than 2 pixels.
	 */
	float downX, upX;
	float downY, upY;
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Id of the pointer followed for dragging, or INVALID_POINTER_ID when no finger is down.
	 */
	private int activePointerId;

	/**
	 * Last tap in world units, with y measured up from the bottom by flipping against worldHeight.
	 */
	float worldX, worldY;

	float tileSize = 32;

	float tileWidth;
	float tileHeight;
	/**
	 * Computed once from tileSize's starting value, so 1/32 = 0.03125; assigning tileSize later
	 * does not update it.
	 */
	float invTileSize = 1 / tileSize;

	/**
	 * Screen point subtracted from touch coordinates before they are divided by zoom.
	 */
	float originX;
	float originY;
	float marginX;
	float marginY;
	float minSpeed;
	float bodyY;
	float worldWidth;
	float worldHeight;

	// Frame measures written by the render thread on every frame.
	int canvasWidth;
	int canvasHeight;
	float heightRatio;
	float widthRatio;
	float areaRatio;
	float bodyX;

	public GameView(final MainActivity activity, Context context,
					AttributeSet attrs) {
		super(context, attrs);
		this.activity = activity;

		// Scales zoom to the screen height; a 480 pixel tall screen gives 0.7 * 2 = 1.4.
		zoom = 0.7f * (activity.screenHeight / 240f);
		activePointerId = MotionEvent.INVALID_POINTER_ID;

		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Created here but only started in surfaceCreated, once a surface exists to draw on.
		drawThread = new GameRenderThread(this, holder);

		// Set up the scale gesture detector
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleListener(this));

		// Initiate the gesture detector
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onDown(MotionEvent event) {
		downX = event.getX();
		downY = event.getY();
		return true;
	}

	// Screen drag
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		// Pans only when selection 5 is active and the menu is hidden. The non-short-circuit &
		// evaluates both sides.
		boolean usedEvent = (MainActivity.selectedTile == 5) & !MainActivity.menuVisible;

		if (usedEvent) {
			// distanceX is the previous position minus the current one, so a 10 pixel drag to the
			// right at zoom 2 lowers offsetX by 5.
			offsetX += distanceX / zoom;
			offsetY += distanceY / zoom;
		}

		return usedEvent;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	// World spawn
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		upX = event.getX();
		upY = event.getY();
		// Example: upX 400, originX 100, zoom 2, offsetX 50 gives (300 / 2) + 50 = 200 view units.
		worldX = (upX - originX) / zoom + offsetX;
		worldY = (upY - originY) / zoom + offsetY;

		worldX = activity.toWorldUnits(worldX);
		// Flipping against worldHeight makes world y grow upward before the conversion to world
		// units.
		worldY = activity.toWorldUnits(worldHeight - worldY);

		// Selection 0, and any value outside 1 to 4 (including pan mode 5), only records the tap
		// position.
		switch (MainActivity.selectedTile) {
			case 0:
				break;

			case 1: // Air card is selected
				// Each card case follows the same steps: spend one card, refresh its label, queue
				// a keyframe with the card's type code (101 to 104), play its sound, and grey out
				// the button once the count reaches zero.
				if (MainActivity.airCount > 0) {
					MainActivity.airCount--;
					MainActivity.airCountText.setText("  "
							+ String.valueOf(MainActivity.airCount));

					// The world position is converted back to pixels, so queued keyframes use
					// world pixels with y pointing up.
					Keyframe keyframe = new Keyframe(101, activity.toPixels(worldX),
							activity.toPixels(worldY));
					synchronized (projectiles) {
						projectiles.add(keyframe);
					}

					if (MainActivity.soundOn) {
						// A new player is created for each play and released in onCompletion.
						MediaPlayer mp = MediaPlayer.create(
								activity.getApplicationContext(),
								R.raw.air_blow);
						mp.setVolume(0.2f, 0.2f);
						mp.setOnCompletionListener(this);
						mp.start();

					}

					// After the last card is spent, the button is disabled and dimmed to alpha 128
					// of 255, and its count turns red.
					if (MainActivity.airCount <= 0) {
						activity.airButton.setEnabled(false);
						activity.airButton
								.setBackgroundResource(R.drawable.button_air);
						MainActivity.airCountText.setTextColor(Color.RED);
						activity.airButton.getBackground().setAlpha(128);
					}

				} else if (MainActivity.airCount <= 0) {
					activity.airButton.setEnabled(false);
					activity.airButton
							.setBackgroundResource(R.drawable.button_air);
					MainActivity.airCountText.setTextColor(Color.RED);
					activity.airButton.getBackground().setAlpha(128);
				}

				break;
			case 2: // Earth card is selected
				if (MainActivity.earthCount > 0) {
					MainActivity.earthCount--;
					MainActivity.earthCountText.setText("  "
							+ String.valueOf(MainActivity.earthCount));

					Keyframe keyframe = new Keyframe(102, activity.toPixels(worldX),
							activity.toPixels(worldY));
					synchronized (projectiles) {
						projectiles.add(keyframe);
					}

					if (MainActivity.soundOn) {
						MediaPlayer mp = MediaPlayer.create(
								activity.getApplicationContext(),
								R.raw.earth_thud);
						mp.setVolume(0.2f, 0.2f);
						mp.setOnCompletionListener(this);
						mp.start();

					}

					if (MainActivity.earthCount <= 0) {
						activity.earthButton.setEnabled(false);
						activity.earthButton
								.setBackgroundResource(R.drawable.button_earth);
						MainActivity.earthCountText.setTextColor(Color.RED);
						activity.earthButton.getBackground().setAlpha(128);
					}

				} else if (MainActivity.earthCount <= 0) {
					activity.earthButton.setEnabled(false);
					activity.earthButton
							.setBackgroundResource(R.drawable.button_earth);
					MainActivity.earthCountText.setTextColor(Color.RED);
					activity.earthButton.getBackground().setAlpha(128);
				}

				break;
			case 3: // Fire card is selected
				if (MainActivity.fireCount > 0) {
					MainActivity.fireCount--;
					MainActivity.fireCountText.setText("  "
							+ String.valueOf(MainActivity.fireCount));

					Keyframe keyframe = new Keyframe(103, activity.toPixels(worldX),
							activity.toPixels(worldY));
					synchronized (projectiles) {
						projectiles.add(keyframe);
					}

					if (MainActivity.soundOn) {
						MediaPlayer mp = MediaPlayer.create(
								activity.getApplicationContext(),
								R.raw.fire_burn);
						mp.setVolume(0.2f, 0.2f);
						mp.setOnCompletionListener(this);
						mp.start();

					}

					if (MainActivity.fireCount <= 0) {
						// The fire case also resets a negative count to 0.
						MainActivity.fireCount = 0;
						activity.fireButton.setEnabled(false);
						activity.fireButton
								.setBackgroundResource(R.drawable.button_fire);
						MainActivity.fireCountText.setTextColor(Color.RED);
						activity.fireButton.getBackground().setAlpha(128);
					}
				} else if (MainActivity.fireCount <= 0) {
					MainActivity.fireCount = 0;
					activity.fireButton.setEnabled(false);
					activity.fireButton
							.setBackgroundResource(R.drawable.button_fire);
					MainActivity.fireCountText.setTextColor(Color.RED);
					activity.fireButton.getBackground().setAlpha(128);
				}

				break;
			case 4: // Water card is selected
				if (MainActivity.waterCount > 0) {
					MainActivity.waterCount--;
					MainActivity.waterCountText.setText("  "
							+ String.valueOf(MainActivity.waterCount));

					Keyframe keyframe = new Keyframe(104, activity.toPixels(worldX),
							activity.toPixels(worldY));
					synchronized (projectiles) {
						projectiles.add(keyframe);
					}

					if (MainActivity.soundOn) {
						MediaPlayer mp = MediaPlayer.create(
								activity.getApplicationContext(),
								R.raw.water_drip);
						mp.setVolume(0.2f, 0.2f);
						mp.setOnCompletionListener(this);
						mp.start();

					}

					if (MainActivity.waterCount <= 0) {
						activity.waterButton.setEnabled(false);
						activity.waterButton
								.setBackgroundResource(R.drawable.button_water);
						MainActivity.waterCountText.setTextColor(Color.RED);
						activity.waterButton.getBackground().setAlpha(128);
					}
				} else if (MainActivity.waterCount <= 0) {
					activity.waterButton.setEnabled(false);
					activity.waterButton
							.setBackgroundResource(R.drawable.button_water);
					MainActivity.waterCountText.setTextColor(Color.RED);
					activity.waterButton.getBackground().setAlpha(128);
				}

				break;
		}

		// Every tap is reported as consumed, whichever card is selected.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// Each card sound's player is released once it has played.
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Frees the player's native resources; without this, each card sound would keep its player
		// alive.
		mp.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Both detectors see every event before the action switch, and their return values are
		// ignored.
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		// ACTION_MASK strips the pointer index bits, so secondary-pointer actions still match
		// their base codes.
		switch (action & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();

				// Remember where we started (for dragging)
				lastTouchX = x;
				lastTouchY = y;
				// Save the ID of this pointer (for dragging)
				activePointerId = ev.getPointerId(0);
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				if (MainActivity.selectedTile == 5) {

					int pointerIndex = ev.findPointerIndex(activePointerId);
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);

					scaleDetector.isInProgress();

					// Remember this touch position for the next move event
					lastTouchX = x;
					lastTouchY = y;

				}
				break;
			}

			case MotionEvent.ACTION_UP: // finger is lifted
			{
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				if (MainActivity.selectedTile == 5) {

					upX = ev.getX();
					upY = ev.getY();

					// Check if it was a tap, as on Android a tap can also
					// trigger the ACTION_UP event
					if (Math.abs(downX - upX) < 2.f
							&& Math.abs(downY - upY) < 2.f) {
						worldX = (upX - originX) / zoom + offsetX;
						worldY = (upY - originY) / zoom + offsetY;

						worldX = activity.toWorldUnits(worldX);
						worldY = activity.toWorldUnits(worldHeight - worldY);
					}
				}

				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// Extracts the index of the lifting pointer; for example, action 0x0106 gives
				// (0x0100) >> 8 = 1.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					lastTouchX = ev.getX(newPointerIndex);
					lastTouchY = ev.getY(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				break;
			}

		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A terminated thread cannot be restarted, so a replacement is built. A NEW thread is
		// started as it is, and a running one is left alone. Both start paths post the pause
		// runnable.
		if (drawThread.getState() == Thread.State.TERMINATED) {
			drawThread = new GameRenderThread(this, getHolder());
			drawThread.start();
			activity.pauseHandler.post(activity.pauseRunnable);
		} else if (drawThread.getState() == Thread.State.NEW) {
			drawThread.start();
			activity.pauseHandler.post(activity.pauseRunnable);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
