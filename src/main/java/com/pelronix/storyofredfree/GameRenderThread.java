/*
 * Runs the game loop on its own thread. Each pass drops the bodies queued for removal, steps the
 * physics world when no menu or level start blocks it, and turns start requests and the level
 * timer into fade states. It then advances sprite animations, spawns bodies from queued keyframes
 * and draws the frame. The activity, the GameView and the physics world share body lists, sprite
 * lists and static flags on MainActivity; each change to them is wrapped in a synchronized block
 * on the list or on game.state. drawScene moves every sprite to its body, queues stopped bodies
 * for the next pass and runs the fade chosen by setFadeState. resetLevel rebuilds a level from the
 * activity's tile markers through the spawn and addGround methods. Each of those decodes a sprite
 * sheet, registers a body with the physics world and adds the sprite to animationList1.
 */
package com.pelronix.storyofredfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Hashtable;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;

class GameRenderThread extends Thread {

	/**
	 * Checked once per pass of the loop in run, so setRunning(false) ends the thread after the
	 * current frame is posted.
	 */
	boolean running = true;
	final GameView game;
	private SurfaceHolder holder;
	/**
	 * frameCount, frameTimeSum and fps are kept by updateAnimations, which averages ten frame gaps
	 * into fps.
	 */
	private int frameCount = 0;
	private int frameTimeSum = 0;
	private int fps = 0;
	/**
	 * Time of the previous animation update in milliseconds. The value 0 marks the first call,
	 * which records no frame gap.
	 */
	private long nextUpdateTime; 
    /**
     * fadeRed, fadeGreen and fadeBlue are the overlay colour that setFadeState picks and drawScene
     * paints at fadeAlpha.
     */
    private int fadeRed = 0;
    private int fadeGreen = 0;
    private int fadeBlue = 0;
    /**
     * Raised when a fade reaches full alpha and lowered when a fade-in starts. While it is true,
     * run ends the level start and drawScene may save progress.
     */
    private boolean fading = false;
    /**
     * Holds the sheet decoded by the latest spawn or sprite swap. Each call replaces it, and the
     * SpriteAnimation it was passed to keeps its own reference.
     */
    private Bitmap spriteSheet;
    private Paint textPaint;
	/**
	 * Only level 4 draws the fps and cog-count text at the end of drawScene.
	 */
	private int debugLevel;

	/**
	 * Creates the shared lists and the physics world before the thread starts. facing 1 means
	 * facing right, and minSpeed 3 is the minimum horizontal speed of the player.
	 */
	public GameRenderThread(GameView gameView, SurfaceHolder holder) {
		super();
		game = gameView;
		// Every list is created here, so the spawn methods and drawScene have lists to add to
		// before run starts.
		game.activity.animationList1 = new ArrayList<SpriteAnimation>();
		game.activity.finishedAnimations = new ArrayList<SpriteAnimation>();
		// sprites holds keyframes in world units and projectiles holds keyframes in pixels, as
		// processSpawnQueue reads them. Keyframes that have been spawned are gathered in effects
		// so they can be removed together.
		game.sprites = new ArrayList<Keyframe>();
		game.projectiles = new ArrayList<Keyframe>();
		game.effects = new ArrayList<Keyframe>();
		game.pending = new ArrayList<Keyframe>();
		game.activity.seaBodySprites = new ArrayList<SpriteAnimation>();
		game.activity.seaBodyBySurface = new Hashtable<SpriteAnimation, SpriteAnimation>();
		game.activity.retiredBitmaps = new ArrayList<Bitmap>();
		this.holder = holder;
		// The physics world must exist and be initialised before run points the activity's body
		// lists at it.
		game.state = new PhysicsWorld();
		game.state.initWorld();
		textPaint = new Paint();
		textPaint.setARGB(255, 255, 255, 255);
		textPaint.setTextSize(32f);
		game.paint = new Paint();
		game.facing = 1;
		game.minSpeed = 3f;
	}

	@Override
	public void run() {
		// The activity fields are set to the same list objects that the physics world holds.
		// Removals made through the activity below therefore change the world's own lists.
		synchronized (game.state) {
			game.activity.heroBodies = game.state.heroBodies;
			game.activity.airBodies = game.state.airBodies;
			game.activity.earthBodies = game.state.earthBodies;
			game.activity.fireBodies = game.state.fireBodies;
			game.activity.waterBodies = game.state.waterBodies;
			game.activity.allBodies = game.state.allBodies;
			game.activity.staticBodies = game.state.staticBodies;
			game.activity.cogBodies = game.state.cogBodies;
		}
		// The screen starts fully covered (alpha 255) with no level running. The fade-in branch of
		// drawScene then uncovers it 26 steps of alpha per frame.
		game.activity.fadeAlpha = 255;
		game.activity.gameRunning = false;
		game.activity.mainMenuActive = false;
		while(running) {
			// Removals run only between physics steps, so no list is changed while the world is
			// iterating it.
			if (!game.state.getStepping()) {
				synchronized (game.pending) {
				synchronized (game.state) {
					synchronized (game.state) {
					}
				}
				// Bodies that drawScene queued in pendingRemoval during the previous frame leave
				// every category list here.
				game.activity.heroBodies.removeAll(game.state.pendingRemoval);
				game.activity.airBodies.removeAll(game.state.pendingRemoval);
				game.activity.earthBodies.removeAll(game.state.pendingRemoval);
				game.activity.fireBodies.removeAll(game.state.pendingRemoval);
				game.activity.waterBodies.removeAll(game.state.pendingRemoval);
				game.activity.allBodies.removeAll(game.state.pendingRemoval);
				game.activity.staticBodies.removeAll(game.state.pendingRemoval);
				game.activity.cogBodies.removeAll(game.state.pendingRemoval);
				game.sprites.removeAll(game.state.pendingRemoval);
				// pending is emptied while its own lock is held.
				game.pending.clear();
				}
			}
			// The world steps only while no menu is shown, no step is already running and no level
			// start is pending. game.state is locked so spawn methods cannot add bodies
			// mid-update.
			if (!MainActivity.menuVisible & !game.state.getStepping() & !MainActivity.levelStartPending) {
				synchronized (game.state) {
					game.state.update();
				}
			}
			// While no request is active, the world's phase becomes the next request. The hero
			// loop of drawScene sets phase 1 on a fall, so a fall becomes request 1 (the red fade)
			// on the following pass.
			if (MainActivity.startRequest == 0) {
				MainActivity.startRequest = game.state.getPhase();
				if (! game.state.getStepping()) game.sprites = game.state.drainSpawnQueue();
			}
			// timerDeadline 0 means no timer is armed. When an armed deadline passes, a white fade
			// (request 2) starts, the level-select and game menus are raised, and the deadline is
			// reset to 0 so this fires once.
			if ((game.activity.timerDeadline > 0) & (game.activity.timerDeadline <= System.currentTimeMillis())) {
        		MainActivity.selectedTile = 0;
				MainActivity.startRequest = 2;
				setFadeState(MainActivity.startRequest);
				MainActivity.levelStartPending = true;
				game.activity.gameRunning = true;
				MainActivity.showLevelSelect = true;
				game.activity.timerDeadline = 0;
				MainActivity.gameMenuOpen = true;
        	}
			// Case 1 of setFadeState sets deathFadeStarted, so it runs once. Other requests are
			// reapplied on every frame while startRequest stays positive.
			if (MainActivity.startRequest > 0 & MainActivity.deathFadeStarted == false) setFadeState(MainActivity.startRequest);
		// levelLoaded works as a one-shot flag. It is cleared on the first pass that sees it.
		if (game.activity.levelLoaded) {
			game.activity.levelLoaded = !game.activity.levelLoaded;
		}
		// Runs after drawScene has raised fading at full alpha, and only while no menu is shown.
		// Requests 1 and 3 both end the run: phase and request return to 0, the game unpauses and
		// the hero bodies are frozen as static. Only request 1 plays the death sound, and request
		// 2 changes nothing.
		if (fading & !MainActivity.menuVisible) {
			switch (MainActivity.startRequest) {
				case 1:
					game.activity.gameRunning = false;
					fading = false;
					game.activity.gameView.state.setPhase(0);
					MainActivity.startRequest = 0;
					game.activity.paused = false;
					for (Body p : game.activity.heroBodies) {
						p.setType(BodyType.STATIC);
					}
					if (MainActivity.soundOn) game.activity.deadSound.start();
					break;
				case 2:
					break;
				case 3:
					game.activity.gameRunning = false;
					fading = false;
					game.activity.gameView.state.setPhase(0);
					MainActivity.startRequest = 0;
					game.activity.paused = false;
					for (Body p : game.activity.heroBodies) {
						p.setType(BodyType.STATIC);
					}
					break;
			}
		}
			// canvas stays null if lockCanvas fails, and the finally block then skips
			// unlockCanvasAndPost.
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas(null);
				// Size and centre are read on every frame, so a resized surface is picked up at
				// once. originX and originY are the canvas centre that drawScene translates the
				// camera to.
				game.canvasWidth = canvas.getWidth();
				game.canvasHeight = canvas.getHeight();
				game.originY = game.canvasHeight/2f;
				game.originX = game.canvasWidth/2f;	
				game.heightRatio = game.canvasHeight / game.activity.screenWidth;
				game.widthRatio = game.canvasWidth / game.activity.screenHeight;
				game.areaRatio = game.heightRatio * game.widthRatio;
				// resetLevel raises clearingWorld and rebuildingLevel while it rebuilds, so animation
				// updates and spawning pause during a rebuild.
				if ((!game.activity.clearingWorld) & (!game.activity.rebuildingLevel)) {		
					// Animation updates come before spawning, so sprites created this frame start
					// animating on the next update.
					updateAnimations();
					if (! game.state.getStepping()) {
						synchronized (game.state) {
							processSpawnQueue();
						}
					}
				}
				// drawScene runs even during a rebuild, so the screen keeps being redrawn while
				// the level is reset.
				drawScene(canvas);
			} finally {
				if (canvas != null) holder.unlockCanvasAndPost(canvas);
			}
		}
	}	
	
	/**
	 * Maps a request to an overlay colour: 1 is red, 2 is white, 3 is black and any other value is
	 * green. Only request 3 sets loadingDone and gameRunning. drawScene then fades the screen up
	 * from alpha 0; at full alpha it raises fading, and on the next frame the completion branch
	 * saves progress and loads the next level.
	 */
	private void setFadeState (int request) {
		switch (request) {
		case 1:
			// Guarded by deathFadeStarted, so the red fade and timer reset happen once until
			// resetLevel clears the flag.
			if (!MainActivity.deathFadeStarted) {
				fadeRed = 255;
				fadeGreen = 0;
				fadeBlue = 0;
				game.activity.fadeAlpha = 255;
				MainActivity.loadingDone = false;
				fading = true;
				game.activity.cameraFollows = true;
				game.activity.resetTimer();
				MainActivity.deathFadeStarted = true;
			}
			break;
		// Request 2 keeps the current fadeAlpha and only changes the colour and clears
		// loadingDone.
		case 2:
			fadeRed = 255;
			fadeGreen = 255;
			fadeBlue = 255;
			MainActivity.loadingDone = false;
			break;
		case 3:
			fadeRed = 0;
			fadeGreen = 0;
			fadeBlue = 0;
			game.activity.fadeAlpha = 0;
			MainActivity.loadingDone = true;
			game.activity.gameRunning = true;
			// The phase is reset under the world lock so it cannot change in the middle of a
			// physics step.
			synchronized (game.state) {
				game.activity.gameView.state.setPhase(0);
			}
			MainActivity.startRequest = 0;
			game.activity.paused = false;
			// Freezing the hero bodies as static stops the player from moving while the fade runs.
			for (Body p : game.activity.heroBodies) {
				p.setType(BodyType.STATIC);
			}
			if (MainActivity.soundOn) game.activity.exitSound.start();
			break;
		default:
    		fadeRed = 0;
    		fadeGreen = 255;
    		fadeBlue = 0;
			game.activity.fadeAlpha = 255;
			MainActivity.loadingDone = false;
			break;
		}
	}

	private void drawScene(Canvas canvas) {
        // This save is matched by the restore after the debug text, so the camera transform covers
        // the whole scene.
        canvas.save();
        canvas.drawColor(Color.argb(255, 166, 222, 215));
        // The translate moves the camera point offsetX, offsetY to the canvas centre, and the
        // scale zooms around that same point, so it stays centred at any zoom.
        canvas.translate(game.originX-game.offsetX, game.originY-game.offsetY);
        canvas.scale(game.zoom, game.zoom, game.offsetX, game.offsetY);
		// The map bitmap is drawn at world pixel 0,0 under the camera transform, beneath every
		// body.
		if (game.activity.mapBitmap != null) canvas.drawBitmap(game.activity.mapBitmap, 0, 0, game.paint);
		// This first pass draws only exit doors (id 400), so doors sit under every other sprite.
		// The second pass over allBodies skips id 400.
		for (Body p : game.activity.allBodies) {
			// bodyX and bodyY hold the body's pixel position. y is flipped against
			// screenHeight because world y grows upward and canvas y grows downward.
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			if (a.getId() == 400) {
				// The door sprite is shifted 16 px right and up by half its frame height less 8.
				// With a frame height of 160 it sits 72 px above bodyY.
				a.setPositionX((int) game.bodyX + 16);
				a.setPositionY((int) game.bodyY - a.getFrameHeight() / 2 + 8);
				p.setUserData(a);
				canvas.save();
				// Box2D angles are radians counter-clockwise with y up, and Canvas.rotate takes
				// degrees clockwise with y down. The angle is therefore negated and converted,
				// with the body centre as the pivot.
				canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
				a.drawTiled(canvas);
				canvas.restore();
				// A stopped sprite's body is only queued here; run removes it from the lists at
				// the start of the next pass.
				if (a.stopped) {
					synchronized (game.state.pendingRemoval) {
						game.state.pendingRemoval.add(p);
					}
				}
			}
		}
		// Air, earth, fire, water and cog bodies are each placed, rotated and drawn the same way
		// in their own loop. Each loop then handles its own element's rules.
		for (Body p : game.activity.airBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
			canvas.save();
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			a.drawTiled(canvas);
			canvas.restore();
			// A body that has fallen more than half a map height below the map is retired. With
			// mapHeight 640 the limit is bodyY > 960 px. Its id is set to 0 and the sprite
			// stopped, so it is queued for removal.
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				a.setId(0);
				a.stopped = true;
			}
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
			}	
			// A sleeping air body is made static, so later collisions do not wake it.
			if (!p.isAwake()) p.setType(BodyType.STATIC);
		}
		for (Body p : game.activity.earthBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
			canvas.save();
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			a.drawTiled(canvas);
			canvas.restore();
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				a.setId(0);
				a.stopped = true;
			}
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
			}	
			// Id 102 is the id spawnEarth uses. Once the rock falls asleep it is frozen as static
			// and its sprite is swapped for a new one with id 152, so this runs once per rock. The
			// old sprite goes to finishedAnimations, leaves animationList1 on the next update, and its
			// bitmap is recycled at the end of this frame.
			if (!p.isAwake() & (a.getId() == 102)) {
				if (MainActivity.soundOn) game.activity.earthSound.start();
				p.setType(BodyType.STATIC);
				game.activity.finishedAnimations.add(a);
				game.activity.retiredBitmaps.add(a.getBitmap());
				SpriteAnimation s = new SpriteAnimation();
				// A fresh sheet is decoded for each swapped sprite. The old sprite's bitmap is put
				// on retiredBitmaps and recycled only after this frame has been drawn.
				spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.earth_set_anim_sheet));
				s.setup(152, spriteSheet, 32, 32, 10, 4, false);
				synchronized (game.activity.animationList1) {
					game.activity.animationList1.add(s);
				}
				p.setUserData(s);				
			}			
		}
		for (Body p : game.activity.fireBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
			canvas.save();
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			a.drawTiled(canvas);
			canvas.restore();
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				a.setId(0);
				a.stopped = true;
			}
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
			}
		// Fire whose sprite has id 321 turns into steam: the body becomes a kinematic sensor on
		// its first fixture, so gravity and collisions no longer act on it. It rises at 3 to just
		// under 6 units per second, since Math.random() is in [0, 1). The new smoke sprite (id
		// 155) does not hold its last frame, and its new id keeps this from running twice.
		if (a.getId() == 321) {
				if (MainActivity.soundOn) game.activity.steamSound.start();
			p.setType(BodyType.KINEMATIC);
				p.getFixtureList().setSensor(true);
				game.activity.finishedAnimations.add(a);
				game.activity.retiredBitmaps.add(a.getBitmap());
			SpriteAnimation s = new SpriteAnimation();
			spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.smoke_steam));
			s.setup(155, spriteSheet, 32, 32, 10, 4, false);
			s.setHoldLastFrame(false);
			p.setLinearVelocity(new Vec2(0f, 3f + ((float)Math.random() * 3f)));
				synchronized (game.activity.animationList1) {
					game.activity.animationList1.add(s);
				}
			p.setUserData(s);
		}
		}
		// The second pass draws every body except doors. Surface sprites (id 105) are also used to
		// resize the sea body sprite linked to them.
		for (Body p : game.activity.allBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation s = (SpriteAnimation) p.getUserData();
			// Id 105 is given by createFloatingBody to the surface sprite on the body. seaBodyBySurface
			// maps that surface sprite to the body sprite drawn below it.
			if (s.getId() == 105) {
				// keep the sea body sprite hanging below the moving sea surface
				SpriteAnimation h = (SpriteAnimation) game.activity.seaBodyBySurface.get(s);
				// s still has the position set in the previous frame, because it is moved further
				// down in this loop. Canvas y grows downward, so "<=" means the surface has risen
				// to extraX or extraY. The body is then stopped and extraX is set to 0.
				boolean v = (s.getPositionY() <= s.getExtraX());
				v = v | (s.getPositionY() <= s.getExtraY());
				if (v) {
					p.setLinearVelocity(new Vec2(0f, 0f));
					s.setExtraX(0);
				}
				// The new draw height is h's old bottom edge less the surface's bottom edge.
				// Example: s.y 100, frame height 32, h.y 200, draw height 100 gives a target of
				// 100+32+50 = 182 and a new height of 200-182+100 = 118. The next line then places
				// h's centre at 100+32+59 = 191.
				h.setDrawHeight(h.getPositionY() - (s.getPositionY() + s.getFrameHeight() + (h.getDrawHeight() / 2)) + h.getDrawHeight());
				h.setPositionY(s.getPositionY() + s.getFrameHeight() + (h.getDrawHeight() / 2));
			}
			// Doors were drawn in the first pass, so they are not drawn again here.
			if (s.getId() != 400) {
				s.setPositionX((int) game.bodyX);
				s.setPositionY((int) game.bodyY);
				p.setUserData(s);
				canvas.save();
				canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
				s.drawTiled(canvas);
				canvas.restore();
				if (game.bodyY > 1.5 * game.activity.mapHeight) {
					s.setId(0);
					s.stopped = true;
				}
				if (s.stopped) {
					synchronized (game.state.pendingRemoval) {
						game.state.pendingRemoval.add(p);
					}
				}
			} 
		}
		for (Body p : game.activity.waterBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
			canvas.save();
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			a.drawTiled(canvas);
			canvas.restore();
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				a.setId(0);
				a.stopped = true;
			}
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
			}
			// Water whose sprite has id 322 becomes a static body with a splash sprite (id 154).
			// Its frameDelay is 20 and it does not hold its last frame.
			if (a.getId() == 322) {
				p.setType(BodyType.STATIC);
				game.activity.finishedAnimations.add(a);
				game.activity.retiredBitmaps.add(a.getBitmap());
				SpriteAnimation s = new SpriteAnimation();
				spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.water_splash_anim_sheet));
				s.setup(154, spriteSheet, 32, 32, 20, 4, false);
				s.setHoldLastFrame(false);
				synchronized (game.activity.animationList1) {
					game.activity.animationList1.add(s);
				}
				p.setUserData(s);				
			}			
			// A water body that falls asleep is marked finished, so updateAnimations retires its
			// sprite, and stopped, so its body is queued for removal.
			if (!p.isAwake()) {
				a.finished = true;
				a.stopped = true;
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
			}
		}
		for (Body p : game.activity.heroBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			// paused mirrors the world's finished state on every frame the hero is drawn.
			game.activity.paused = game.state.getFinished();
			Vec2 vel = p.getLinearVelocity();
			Vec2 newVel = new Vec2();
			newVel.set(0, 0);
			// A hero below 1.5 map heights sets phase 1 under the world lock. run turns that into
			// the death fade.
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				synchronized (game.state) {
					game.state.setPhase(1);
				}
			}
			// The player's horizontal speed is held at a magnitude of at least minSpeed (3, set in
			// the constructor), keeping its sign: 1.2 becomes 3, -0.5 becomes -3. facing
			// is 1 for right and -1 for left.
			if ((vel.x > 0) & (vel.x < game.minSpeed)) {
				vel.set(game.minSpeed, vel.y);
				p.setLinearVelocity(vel);
				game.facing = 1;
		}
			if ((vel.x < 0) & (vel.x > -game.minSpeed)) {
				vel.set(-game.minSpeed, vel.y);
				p.setLinearVelocity(vel);
				game.facing = -1;
		}
			// A stopped player is pushed at minSpeed in the direction it last faced. With facing
			// -1, vel.x becomes -3.
			if (vel.x == 0) {
				if (game.facing == 1) {
					vel.set(game.minSpeed, vel.y);
		} else {
					vel.set(-game.minSpeed, vel.y);
		}
				p.setLinearVelocity(vel);
		}
		SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
	
			canvas.save();
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			// The camera offset follows the hero's pixel position. The translate at the top of
			// drawScene has already run, so the new offset takes effect on the next frame.
			if (game.activity.cameraFollows) {
				game.offsetX = game.bodyX;
				game.offsetY = game.bodyY;
			}
			// scale(-1, 1) followed by translate(-2·bodyX, 0) maps x to 2·bodyX − x, which mirrors
			// the sprite around its own centre. With bodyX 100, a pixel at 110 is drawn at 90.
			if (game.facing == -1) {
				canvas.scale(-1f, 1f);
				canvas.translate(-2 * game.bodyX, 0);	
		}
			a.drawTiled(canvas);
			canvas.restore();
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
	}
		}
		for (Body p : game.activity.cogBodies) {
			game.bodyX = game.activity.toPixels(p.getPosition().x);
			game.bodyY = game.activity.screenHeight - game.activity.toPixels(p.getPosition().y);
			SpriteAnimation a = (SpriteAnimation) p.getUserData();
			a.setPositionX((int) game.bodyX);
			a.setPositionY((int) game.bodyY);
			p.setUserData(a);
			canvas.save();
			// Cogs are kept spinning at 1 radian per second.
			p.setAngularVelocity(1f);
			canvas.rotate((float) Math.toDegrees(0 - p.getAngle()), game.bodyX, game.bodyY);
			a.drawTiled(canvas);
			canvas.restore();
			if (game.bodyY > 1.5 * game.activity.mapHeight) {
				a.setId(0);
				a.stopped = true;
			}
			// Each stopped cog adds to collectedCount, which is later compared with the best
			// saved for the level.
			if (a.stopped) {
				synchronized (game.state.pendingRemoval) {
					game.state.pendingRemoval.add(p);
				}
				MainActivity.collectedCount++;
				if (MainActivity.soundOn) game.activity.itemSound.start();
			}	
		}
		// Sea body sprites are not attached to bodies. They are drawn last, over every body, at
		// the position and height set in the second allBodies pass.
		for (SpriteAnimation s : game.activity.seaBodySprites) {
			canvas.save();
			s.draw(canvas);
			canvas.restore();
		}
		// With the credits shown, a finished fade brings up the menu in place of the next level.
		if (fading & game.activity.creditsShown) {
			MainActivity.menuVisible = true;
		}
		// levelReady is consumed here. The level is rebuilt with mapSize as its air, earth, fire
		// and water counts.
		if (game.activity.levelReady) {
			resetLevel(game.activity.mapSize[0], game.activity.mapSize[1], game.activity.mapSize[2], game.activity.mapSize[3]);
			game.activity.levelReady = false;
			game.activity.gameRunning = false;
		}
		// Runs once after request 3 has reached full alpha, because loadingDone is cleared at the
		// end. It records the next level as unlocked if needed, keeps the higher cog count,
		// advances the level and saves the score under currentLevel-1. It then stores a game code
		// built from the overall total and rebuilds the newly loaded level. Example: finishing
		// level 2 with unlockedLevels 2 stores 3 as unlocked.
		if ((fading) & MainActivity.loadingDone) {
	        if (game.activity.currentLevel + 1 > game.activity.unlockedLevels) {
	        	game.activity.saveData.updateLevelComplete(1, game.activity.currentLevel + 1);
				game.activity.unlockedLevels = game.activity.currentLevel + 1;
	        }
	        if (MainActivity.collectedCount > game.activity.levelStats[game.activity.currentLevel][2]) {
	        	game.activity.saveData.updateCogsCollected(game.activity.currentLevel, MainActivity.collectedCount);
				game.activity.levelStats[game.activity.currentLevel][2] = MainActivity.collectedCount;
	        }
			game.activity.nextLevel();
	        MainActivity.levelCompleteFlag = true;
			game.activity.actionPending = true;
			game.activity.runPendingAction();
			long t = game.activity.saveData.getLevelScore(game.activity.currentLevel-1);
			if (game.activity.levelScore > t) game.activity.saveData.saveScore(game.activity.currentLevel-1, game.activity.levelScore);
			MainActivity.menuVisible = true;
			MainActivity.gameOverFlag = true;
			String total = Long.toString(game.activity.saveData.getOverallTotal());
			String code = game.activity.buildGameCode("StoryOfRedFree", total);
	        SharedPreferences myPrefs = game.activity.getSharedPreferences("Gubbins", Context.MODE_PRIVATE);
	        SharedPreferences.Editor prefsEditor = myPrefs.edit();
	        prefsEditor.putString("gamecode", code);
	        // commit writes the preference before it returns, so the code is saved before the
	        // level reload below.
	        prefsEditor.commit();
			game.activity.loadLevel();
			resetLevel(game.activity.mapSize[0], game.activity.mapSize[1], game.activity.mapSize[2], game.activity.mapSize[3]);
			MainActivity.loadingDone = false;
		}
		// Fade-in: while alpha is above 0, the game is not running and no menu is shown, the
		// overlay is drawn and then lowered by 26 per frame. From 255 it goes 229, 203 … 21 and
		// then -5, which is clamped to 0 on the tenth frame. The level-select and main menus are
		// then hidden.
		if (!((game.activity.fadeAlpha <= 0) | game.activity.gameRunning | MainActivity.menuVisible)) {
			canvas.save();
			canvas.drawColor(Color.argb(game.activity.fadeAlpha, fadeRed, fadeGreen, fadeBlue));
			canvas.restore();
			game.activity.fadeAlpha = game.activity.fadeAlpha - 26;
			fading = false;
			if (game.activity.fadeAlpha <= 0) {	
				game.activity.fadeAlpha = 0;
				MainActivity.showLevelSelect = false;
				MainActivity.showMainMenu = false;
			}
		}
		// Fade-out: while the game is running, alpha rises by 26 per frame. From 0 it goes 26, 52
		// … 234 and then 260, which is clamped to 255 on the tenth frame. The menu is then shown
		// and fading is raised for run and for the completion branch.
		if ((game.activity.fadeAlpha <= 255) & (game.activity.gameRunning)) {
			canvas.save();
			canvas.drawColor(Color.argb(game.activity.fadeAlpha, fadeRed, fadeGreen, fadeBlue));
			canvas.restore();
			game.activity.fadeAlpha = game.activity.fadeAlpha + 26;
			if ((game.activity.fadeAlpha >= 255) & (!MainActivity.menuVisible)) {
				game.activity.fadeAlpha = 255;
				MainActivity.menuVisible = true;
				canvas.save();
				canvas.drawColor(Color.argb(game.activity.fadeAlpha, fadeRed, fadeGreen, fadeBlue));
				canvas.restore();
				fading = true;
			}
		}
		// At full alpha the overlay is painted opaque, so the scene stays hidden while a menu or a
		// level change is pending.
		if (game.activity.fadeAlpha >= 255) {
			game.activity.fadeAlpha = 255;
			canvas.save();
			canvas.drawColor(Color.argb(game.activity.fadeAlpha, fadeRed, fadeGreen, fadeBlue));
			canvas.restore();
		}
		//Print stuff for the developer here
		if (debugLevel == 4) {
			canvas.drawText("" + fps + " fps", game.getWidth() - 60, game.getHeight() - 40, textPaint);
			canvas.drawText("" + game.activity.cogMarkers.size() + " cogs", game.getWidth() - 60, game.getHeight() - 20, textPaint);
		}
        // Undoes the camera transform saved at the top of drawScene.
        canvas.restore();
        // Bitmaps are recycled only after every sprite has been drawn. Sprites retired during this
        // frame were drawn with their bitmaps first.
        for(Bitmap s : game.activity.retiredBitmaps){
        	s.recycle();
        }
        game.activity.retiredBitmaps.clear();
    }
	
	/**
	 * Every sprite is advanced with the same timestamp, once per frame. The gap between calls
	 * feeds the fps counter: ten gaps summing to 250 ms give fps = 10000 / 250 = 40.
	 */
	private void updateAnimations() {
        long now = System.currentTimeMillis();
        if (nextUpdateTime <= now) {
        	// The first call only records a time, since there is no earlier frame to measure from.
        	if (nextUpdateTime != 0) {
        		frameTimeSum = frameTimeSum + (int) (now - nextUpdateTime);
        		frameCount++;
        		if (frameCount == 10) {
        			fps = 10000 / frameTimeSum;
        			frameTimeSum = 0;
        			frameCount = 0;
        		}
        	}
        	synchronized (game.activity.animationList1) {
	        		for (SpriteAnimation s : game.activity.animationList1) {
	        			s.update(now);
	        			// Finished animations are collected in finishedAnimations and removed after
	        			// the loop. Removing them from animationList1 inside the for-each would
	        			// throw ConcurrentModificationException.
	        			if (s.finished) {
	        				game.activity.finishedAnimations.add(s);
	        				game.activity.retiredBitmaps.add(s.getBitmap());
	        			}
	        		}
        	}
        	synchronized(game.activity.finishedAnimations){
        		game.activity.animationList1.removeAll(game.activity.finishedAnimations);
        		game.activity.finishedAnimations.clear();
        		}
        	// The time of this update becomes the start of the next measured gap.
        	nextUpdateTime = now;
        }
	}
	
	/**
	 * Projectile keyframes already hold pixel coordinates. Sprite keyframes are in world units and
	 * pass through toPixels. The frame code picks the element, and only sprite keyframes accept
	 * 106 for smoke. Keyframes with unknown codes spawn nothing but are still collected and
	 * removed, so each keyframe is handled once.
	 */
	private void processSpawnQueue() {
		synchronized (game.projectiles) {
		for (Keyframe k : game.projectiles) {
		switch (k.getFrame()) {
			case 101:
				spawnAir(k.getX(), k.getY(), 5);
				break;
			case 102:
				spawnEarth(k.getX(), k.getY(), 5);
				break;
			case 103:
				spawnFire(k.getX(), k.getY(), 5);
				break;
			case 104:
				spawnWater(k.getX(), k.getY(), 20);
				break;
			default:
				break;
			}
			// Spawned keyframes are gathered in effects, not removed inside the for-each, which
			// would throw ConcurrentModificationException.
			game.effects.add(k);
		}
	}
		for (Keyframe k : game.sprites) {
			switch (k.getFrame()) {
			case 101:
				spawnAir(game.activity.toPixels(k.getX()), game.activity.toPixels(k.getY()), 5);
				break;
			case 102:
				spawnEarth(game.activity.toPixels(k.getX()), game.activity.toPixels(k.getY()), 5);
				break;
			case 103:
				spawnFire(game.activity.toPixels(k.getX()), game.activity.toPixels(k.getY()), 5);
				break;
			case 104:
				spawnWater(game.activity.toPixels(k.getX()), game.activity.toPixels(k.getY()), 20);
				break;
			case 106:
				spawnSmoke(game.activity.toPixels(k.getX()), game.activity.toPixels(k.getY()), 10);
				break;
			default:
				break;
		}
			game.effects.add(k);
	}
		synchronized (game.effects) {
		synchronized (game.projectiles) {
		// Both queues are cleared of the keyframes handled in this call, and effects is then
		// emptied for the next one.
		game.projectiles.removeAll(game.effects);
	}
		game.sprites.removeAll(game.effects);
        game.effects.clear();
    }
}
	
	/**
	 * Climbs rows while the cell tileGrid[y][x] is filled and returns the row below the first
	 * empty cell found. With rows 5 and 4 filled and row 3 empty in column x, a start at y 5
	 * returns 4. An empty start cell, or x outside the grid, returns y+1.
	 */
	public float findGroundY(float x, float y) {
		if (((x < 0) | (x >= game.activity.tileGrid[0].length)) == true) {
			return y + 1;
		}
		if (game.activity.tileGrid[(int) y][(int) x] > 0) {
			return findGroundY(x, y-1);
		}
		return y + 1;
	}
	
	/**
	 * Runs findGroundY on both columns and converts the larger row number to pixels.
	 */
	public float maxGroundY(float x1, float x2, float y) {
		float k = findGroundY(x1, y);
		float j = findGroundY(x2, y);
		if (k > j) {
			return game.activity.toPixels(k);
		}else{
			return game.activity.toPixels(j);
		}
	}
	
	/**
	 * Builds a floating surface. Sprite a (id 105) is tiled width tiles wide and rides a kinematic
	 * box. Sprite b fills the area below a and is drawn from seaBodySprites rather than from a
	 * body. seaBodyBySurface links a to b so drawScene can stretch b as a moves. bodyOffset becomes
	 * extraY, the level where motion stops, and height becomes extraZ.
	 */
	public Body createFloatingBody(float x, float y, int frameDelay, int width, int bodyOffset, int height) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.sea_water_anim_sheet));
		a.setupTiled(105, spriteSheet, 32, 32, frameDelay, 4, true,  width, 1);
		a.setExtraY(bodyOffset);
		a.setExtraZ(height);
		SpriteAnimation b = new SpriteAnimation();
		// The sea body sprite uses a 1 by 1 frame stretched by drawWidth and drawHeight. Its width
		// spans width tiles.
		b.setupTiled(105, BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.sea_body)), 1, 1, 1, 1, true,  width, 1);
		b.setDrawWidth((int)game.activity.toPixels(width));
		// b spans from the bottom of the surface sprite down to extraZ, and it is centred in that
		// span.
		b.setDrawHeight(a.getExtraZ() - a.getPositionY() - a.getFrameHeight());
		b.setPositionY(a.getPositionY() + a.getFrameHeight() + (b.getDrawHeight() / 2));
		b.setPositionX((int) x);
		Body p;
		synchronized (game.state) {
			// The body is added in world units. Its two extra arguments are random values in [-8,
			// 8), from (Math.random() − 0.5) × 16.
			p = game.state.addSea(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a, width);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
		synchronized (game.activity.seaBodySprites) {
			game.activity.seaBodySprites.add(b);
		}
		game.activity.seaBodyBySurface.put(a, b);
		return p;
}
	
	/**
	 * Clears the sprite lists and recycles any bitmaps still waiting to be recycled. resetLevel
	 * calls it while clearingWorld is raised.
	 */
	public void clearSprites() {
		game.activity.animationList1.clear();
		game.activity.finishedAnimations.clear();
		game.activity.seaBodySprites.clear();
		for(Bitmap s : game.activity.retiredBitmaps){
        	s.recycle();
        }
		game.activity.retiredBitmaps.clear();
	}

	/**
	 * x and y are pixels converted to world units. width and height are tile counts multiplied by
	 * 32 before they are passed on.
	 */
	public void addGroundBox(float x, float y, float width, float height) {
		synchronized (game.state) {
			game.state.addGroundBox(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 32f * width, 32f * height);
		}
	}

	/**
	 * The hero sprite has id 100. It is registered with the world before it joins animationList1.
	 */
	public void spawnPlayer(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.player_red_anim_sheet));
		a.setup(100, spriteSheet, 64, 128, frameDelay, 4, true);
		synchronized (game.state) {
			game.state.addHero(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	/**
	 * clearingWorld is raised around clearWorld and clearSprites, and rebuildingLevel around the whole
	 * rebuild, so the render loop does not update or spawn while the lists change.
	 */
	public void resetLevel(int airCount, int earthCount, int fireCount, int waterCount) {
		// Waits for any physics step and any clear in progress to end, then empties the world and
		// the sprite lists before anything is added again.
		synchronized (game.state) {
			while (game.state.getStepping()) {};
			while (game.activity.clearingWorld) {};
			game.activity.rebuildingLevel = true;
			// With restartFlag set, the menu covers the rebuild. It is hidden again at the end of
			// resetLevel.
			if (MainActivity.restartFlag) MainActivity.menuVisible = true;
			game.activity.cameraFollows = true;
			MainActivity.collectedCount = 0;
			// Clearing deathFadeStarted lets setFadeState(1) start a new red fade after the next
			// death.
			MainActivity.deathFadeStarted = false;
			game.activity.clearingWorld = true;
			synchronized (game.state) {
				game.activity.gameView.state.clearWorld();
				game.activity.gameView.state.createGroundBody(0f, 0f);
				}
				game.activity.gameView.drawThread.clearSprites();
			game.activity.clearingWorld = false;
		}
		// Marker coordinates are tile indices. y is negated and offset by screenHeight to match
		// drawScene's flip, and 16 px is added to x and taken from y. Ground and slopes are built
		// first, then cogs, doors, elements, the hero and hazards, and the sea last.
		for (TileMarker t : game.activity.groundBoxMarkers) {
			game.activity.gameView.drawThread.addGroundBox(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					t.getWidth(), t.getHeight());
		}
		for (TileMarker t : game.activity.slopeAMarkers) {
			game.activity.gameView.drawThread.addGroundSlopeA(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					t.getWidth(), t.getHeight());
		}
		for (TileMarker t : game.activity.slopeCMarkers) {
			game.activity.gameView.drawThread.addGroundSlopeC(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					t.getWidth(), t.getHeight());
		}
		for (TileMarker t : game.activity.slopeBMarkers) {
			game.activity.gameView.drawThread.addGroundSlopeB(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					t.getWidth(), t.getHeight());
		}
		for (TileMarker t : game.activity.slopeDMarkers) {
			game.activity.gameView.drawThread.addGroundSlopeD(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					t.getWidth(), t.getHeight());
		}
		for (TileMarker t : game.activity.cogMarkers) {
			game.activity.gameView.drawThread.spawnCog(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					20);
		}
		for (TileMarker t : game.activity.exitDoorMarkers) {
			game.activity.gameView.drawThread.spawnExitDoor(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					20);
		}
		for (TileMarker t : game.activity.airMarkers) {
			game.activity.gameView.drawThread.spawnAir(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					5);
		}
		for (TileMarker t : game.activity.earthMarkers) {
			game.activity.gameView.drawThread.spawnEarth(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					5);
		}
		for (TileMarker t : game.activity.fireMarkers) {
			game.activity.gameView.drawThread.spawnFire(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					5);
		}
		for (TileMarker t : game.activity.waterMarkers) {
			game.activity.gameView.drawThread.spawnWater(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					20);
		}
		for (TileMarker t : game.activity.heroMarkers) {
			game.activity.gameView.drawThread.spawnPlayer(
					game.activity.toPixels(t.getX()) + 16,
					game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
					20);
		}
		// Hazard types 167 to 176 select a spawn method. Any other type adds nothing.
		for (TileMarker t : game.activity.hazardMarkers) {
			switch (t.getType()) {
			case 167:
				game.activity.gameView.drawThread.spawnIceSmall(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 168:
				game.activity.gameView.drawThread.spawnIceMedium(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 169:
				game.activity.gameView.drawThread.spawnIceBig(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 170:
				game.activity.gameView.drawThread.spawnWoodSmall(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 171:
				game.activity.gameView.drawThread.spawnWoodMedium(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 172:
				game.activity.gameView.drawThread.spawnWoodBig(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 173:
				game.activity.gameView.drawThread.spawnSailingBoat(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 174:
				game.activity.gameView.drawThread.spawnSpringer(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						20);
				break;
			case 175:
				game.activity.gameView.drawThread.spawnBlaster(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						10);
				break;
			case 176:
				game.activity.gameView.drawThread.spawnSpiker(
						game.activity.toPixels(t.getX()) + 16,
						game.activity.toPixels(-t.getY()) + game.activity.screenHeight - 16,
						10);
				break;
			}
		}
		// join horizontally adjacent tiles of the same row into one floating body each
		float startX = 0f;
		// Tiles in seaMarkers are merged into runs. A tile extends the current run when it sits on
		// the same row, one column right of the previous tile. This relies on the list being
		// ordered row by row, left to right. Example: (3,7),(4,7),(5,7),(9,7) gives one body of
		// width 3 centred over column 4, and one body of width 1 at column 9.
		int startTileCount = game.activity.seaMarkers.size();
		float endX = 0f;
		float startY = -1f;
		int startTileIndex = 0;
		float lastStartX = -1f;
		for (TileMarker t : game.activity.seaMarkers) {
			startTileIndex++;
			// Handles only the first tile. If it is also the last tile, a body of width 1 is
			// created at once.
			if ((startY < 0) & (lastStartX < 0)) {					
				startX = t.getX();
				startY = t.getY();
				if (startTileIndex == startTileCount) game.activity.gameView.drawThread.createFloatingBody(game.activity.toPixels((startX + startX)/2f) + 16, game.activity.toPixels(-startY) + game.activity.screenHeight - 16, 10, (int) startX - (int) startX + 1, (int) maxGroundY(startX - 1f, 1f + startX, startY), (int) findSurfaceY(startX, startY));
			}else if (((t.getX() == 1f + lastStartX)) & (t.getY() == startY)) {
				endX = t.getX();
				if (startTileIndex == startTileCount)game.activity.gameView.drawThread.createFloatingBody(game.activity.toPixels((endX + startX)/2f) + 16, game.activity.toPixels(-startY) + game.activity.screenHeight - 16, 10, (int) endX - (int) startX + 1, (int) maxGroundY(startX - 1f, 1f + endX, startY), (int) findSurfaceY(startX, startY));
				lastStartX = endX;
				continue;
			}else{
				// A break in the run creates the body for the run so far, then starts a new run at
				// this tile. A new run that is also the last tile is created alone.
				game.activity.gameView.drawThread.createFloatingBody(game.activity.toPixels((endX + startX)/2f) + 16, game.activity.toPixels(-startY) + game.activity.screenHeight - 16, 10, (int) endX - (int) startX + 1, (int) maxGroundY(startX - 1f, endX + 1f, startY), (int) findSurfaceY(startX, startY));
				startX = t.getX();
				startY = t.getY();
				if (startTileIndex == startTileCount)game.activity.gameView.drawThread.createFloatingBody(game.activity.toPixels((startX + startX)/2f) + 16, game.activity.toPixels(-startY) + game.activity.screenHeight - 16, 10, (int) startX - (int) startX + 1, (int) maxGroundY(startX - 1f, 1f + startX, startY), (int) findSurfaceY(startX, startY));
			}
			// After a run starts, endX and lastStartX point at its first tile, so the next tile is
			// tested against it.
			endX = startX;
			lastStartX = startX;
		}
		// The element counts for the level are stored from the resetLevel arguments.
		MainActivity.airCount = airCount;
		MainActivity.earthCount = earthCount;
		MainActivity.fireCount = fireCount;
		MainActivity.waterCount = waterCount;
		MainActivity.selectedTile = 0;
		game.activity.cameraFollows = true;
		MainActivity.airUnlocked = false;
		game.activity.gameRunning = false;
		// Phase and requests return to 0 and levelStartPending is cleared, so the physics world
		// can step again.
		synchronized (game.state) {
			game.activity.gameView.state.setPhase(0);
		}
		MainActivity.startRequest = 0;
		MainActivity.levelStartPending = false;
		if (MainActivity.restartFlag) MainActivity.menuVisible = false;
		// Lowered last, so run resumes animation updates and spawning only once every body and
		// sprite is in place.
		game.activity.rebuildingLevel = false;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Walks down rows (y+1) past empty cells and returns the first filled row in pixels. With rows
	 * 7 and 8 empty and row 9 filled, a start at 7 returns toPixels(9).
	 */
	public float findSurfaceY(float x, float y) {
		if (game.activity.tileGrid[(int) y][(int) x] == 0) {
			return findSurfaceY(x, y + 1);
		}
		return game.activity.toPixels(y);
	}

	/**
	 * Converts x and y from pixels to world units and multiplies the tile counts by 32, as
	 * addGroundBox does.
	 */
	public void addGroundSlopeA(float x, float y, float width, float height) {
		synchronized (game.state) {
			game.state.addGroundSlopeA(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 32f * width, 32f * height);
		}
	}

	/**
	 * The boat sprite has id 210 and a single 128 by 128 frame. The body gets the same random pair
	 * in [-8, 8) as the element spawns.
	 */
	public void spawnSailingBoat(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.sailing_boat));
		a.setup(210, spriteSheet, 128, 128, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addSailingBoat(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void addGroundSlopeC(float x, float y, float width, float height) {
		synchronized (game.state) {
			game.state.addGroundSlopeC(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 32f * width, 32f * height);
		}
	}

	/**
	 * The ice and wood spawns differ only in sheet, id (204 to 209) and frame size (32, 64 or 96).
	 * They pass 0 for both extra values, so those bodies start still.
	 */
	public void spawnIceSmall(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.ice_small));
		a.setup(204, spriteSheet, 32, 32, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addIce(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void addGroundSlopeD(float x, float y, float width, float height) {
		synchronized (game.state) {
			game.state.addGroundSlopeD(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 32f * width, 32f * height);
		}
	}

	public void spawnIceMedium(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.ice_med));
		a.setup(205, spriteSheet, 64, 64, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addIce(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void addGroundSlopeB(float x, float y, float width, float height) {
		synchronized (game.state) {
			game.state.addGroundSlopeB(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 32f * width, 32f * height);
		}
	}

	public void spawnIceBig(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.ice_big));
		a.setup(206, spriteSheet, 96, 96, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addIce(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void spawnWoodSmall(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.block_wood_small));
		a.setup(207, spriteSheet, 32, 32, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addWood(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void spawnWoodMedium(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.block_wood_med));
		a.setup(208, spriteSheet, 64, 64, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addWood(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void spawnWoodBig(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.block_wood_big));
		a.setup(209, spriteSheet, 96, 96, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addWood(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), 0f, 0f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}
	
	/**
	 * Ids 101 to 104 match the keyframe codes that processSpawnQueue reads, and drawScene tests
	 * sprites by these ids. Earth uses 102 to swap its sprite once the rock sleeps.
	 */
	public void spawnAir(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.air_anim_sheet));
		a.setup(101, spriteSheet, 32, 64, frameDelay, 3, true);
		synchronized (game.state) {
			game.state.addAir(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}
	
	public void spawnEarth(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.earth3));
		a.setup(102, spriteSheet, 32, 32, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addEarth(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}
	
	public void spawnFire(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.fire_anim_sheet));
		a.setup(103, spriteSheet, 32, 32, frameDelay, 2, true);
		synchronized (game.state) {
			game.state.addFire(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}
	
	public void spawnWater(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.water_anim_sheet2_small));
		// The water sprite does not hold its last frame. This is the false flag in setup, which
		// the splash sprite in drawScene also passes.
		a.setup(104, spriteSheet, 32, 32, frameDelay, 4, false);
		synchronized (game.state) {
			game.state.addWater(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}
	
	/**
	 * Smoke is spawned only from sprite keyframes with code 106. It plays the fire sound when
	 * sound is on.
	 */
	public void spawnSmoke(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.smoke_steam));
		a.setup(106, spriteSheet, 32, 32, frameDelay, 4, false);
		synchronized (game.state) {
			game.state.addSmoke(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
		if (MainActivity.soundOn) game.activity.fireSound.start();
	}

	/**
	 * Cogs use id 300 and a ten-frame sheet. drawScene spins their bodies and counts each one that
	 * stops.
	 */
	public void spawnCog(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.cogb_anim_sheet));
		a.setup(300, spriteSheet, 32, 32, frameDelay, 10, true);
		synchronized (game.state) {
			game.state.addCog(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	public void spawnSpiker(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.spiker_anim_sheet));
		a.setup(216, spriteSheet, 32, 32, frameDelay, 4, true);
		synchronized (game.state) {
			game.state.addSpiker(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	/**
	 * The door body is placed 8 px above the marker point before conversion to world units.
	 * drawScene draws id 400 with its own offsets in the first allBodies pass.
	 */
	public void spawnExitDoor(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.exitdoor_l1_anim_sheet));
		a.setup(400, spriteSheet, 128, 160, frameDelay, 6, true);
		synchronized (game.state) {
			game.state.addExitDoor(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y - 8), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
		}
	}

	/**
	 * A springer is three sprites: body 201, button 202 and arm 203. All three are passed to one
	 * addSpringer call 12 px above the marker and then added to animationList1 together.
	 */
	public void spawnSpringer(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		SpriteAnimation b = new SpriteAnimation();
		SpriteAnimation c = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.springer_body));
		a.setup(201, spriteSheet, 192, 8, frameDelay, 1, true);
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.springer_button));
		b.setup(202, spriteSheet, 32, 8, frameDelay, 1, true);
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.springer_arm));
		c.setup(203, spriteSheet, 96, 8, frameDelay, 1, true);
		synchronized (game.state) {
			game.state.addSpringer(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y - 12), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a, b, c);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
			game.activity.animationList1.add(b);
			game.activity.animationList1.add(c);
		}
	}
	/**
	 * A blaster pairs a base sprite (214) with a three-frame laser sprite (215), registered 12 px
	 * above the marker point.
	 */
	public void spawnBlaster(float x, float y, int frameDelay) {
		SpriteAnimation a = new SpriteAnimation();
		SpriteAnimation b = new SpriteAnimation();
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.blaster_base));
		a.setup(214, spriteSheet, 64, 32, frameDelay, 1, true);
		spriteSheet = BitmapFactory.decodeStream(game.getResources().openRawResource(R.drawable.blaster_laser_anim_sheet));
		b.setup(215, spriteSheet, 64, 16, frameDelay, 3, true);
		synchronized (game.state) {
			game.state.addBlaster(game.activity.toWorldUnits(x), game.activity.toWorldUnits(y - 12), (float)(Math.random() - 0.5) * 16f, (float)(Math.random() - 0.5) * 16f, a, b);
		}
		synchronized (game.activity.animationList1) {
			game.activity.animationList1.add(a);
			game.activity.animationList1.add(b);
		}
	}
}
