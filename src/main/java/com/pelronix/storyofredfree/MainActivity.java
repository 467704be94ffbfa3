/*
 * Sets up the game's one screen and holds the state its listeners, game view and render thread
 * share. onCreate reads the display size and resets the static flags and counters. It then finds
 * the toolbar, count labels and menu screens and wires each button to a listener. Next it creates
 * the sound players and save store, and loads level 1 before raising levelReady. setLevel picks
 * the level file, and loadLevel turns that file into a bitmap, a tile grid, marker lists and
 * per-element counts. runPendingAction blocks its caller until a score update has run on the UI
 * thread. The back key either asks to exit or acts as the menu's back button, depending on
 * screenState.
 */
package com.pelronix.storyofredfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

import org.jbox2d.dynamics.Body;

/**
 * Owns the screens, the game state and the levels. The game view sits behind the screens; its
 * render thread builds a level whenever levelReady is set.
 */
public class MainActivity extends Activity {

	/**
	 * Number of level files; setLevel clamps any higher level to this one.
	 */
	static final int LEVEL_COUNT = 3;
	// Time from a death to the game menu.
	static final long DEATH_DELAY_MS = 2000;

	static boolean soundOn = true;
	/**
	 * The volatile fields are written on one thread and read on another, such as the UI thread and
	 * the thread calling runPendingAction. A write on one is then seen by the next read on the
	 * other.
	 */
	static volatile boolean menuVisible;
	static volatile int selectedTile;
	static volatile int startRequest;
	/**
	 * Placements left for each element: ControlsTest sees earthCount fall by one per tap, and the
	 * earth button disable once it reaches zero.
	 */
	static volatile int airCount, earthCount, fireCount, waterCount;
	static volatile int collectedCount;
	/**
	 * Set by loadLevel to the number of cog markers, so 2 for level 3.
	 */
	static int totalItemCount;
	static TextView airCountText, earthCountText, fireCountText, waterCountText;
	static TextView scoreText, levelProgressText, levelNumberText;
	static ImageView areYouReadyImage;
	static volatile boolean showLevelSelect, showMainMenu, loadingDone, levelStartPending;
	static volatile boolean gameOverFlag, deathFadeStarted, airUnlocked, restartFlag;
	static volatile boolean levelCompleteFlag, gameMenuOpen;

	Button airButton, earthButton, fireButton, waterButton, moverButton, targetButton;
	View mainMenuScreen, world1Screen, world2Screen, world3Screen, scoreScreen, gameMenuScreen;
	View backButton;
	GameView gameView;
	MediaPlayer selectSound, deadSound, exitSound, earthSound, steamSound, itemSound, fireSound;
	ScoreDatabase saveData;
	Handler pauseHandler;
	Runnable pauseRunnable;
	SpriteAnimation readyAnimation;
	ArrayList<SpriteAnimation> animationList1, finishedAnimations, seaBodySprites, readyAnimations;
	ArrayList<Body> airBodies, earthBodies, fireBodies, waterBodies, heroBodies, allBodies,
			staticBodies, cogBodies;
	ArrayList<TileMarker> groundBoxMarkers, slopeAMarkers, slopeCMarkers, slopeBMarkers, slopeDMarkers,
			cogMarkers, exitDoorMarkers, airMarkers, earthMarkers, fireMarkers, waterMarkers, heroMarkers,
			hazardMarkers, seaMarkers;
	int[][] tileGrid;
	Bitmap mapBitmap;
	int mapHeight;
	/**
	 * Element counts read from layer properties, indexed air, earth, fire, water; level 3 gives
	 * {4, 3, 3, 3}.
	 */
	int[] mapSize = new int[4];
	int[][] levelStats = new int[100][3];
	Hashtable<SpriteAnimation, SpriteAnimation> seaBodyBySurface;
	ArrayList<Bitmap> retiredBitmaps;
	int screenWidth, screenHeight;

	volatile boolean initialised, levelReady, levelLoaded, gameRunning, rebuildingLevel, clearingWorld;
	volatile boolean paused, cameraFollows, actionPending, creditsShown, mainMenuActive;
	volatile long timerDeadline;
	volatile int fadeAlpha;
	/**
	 * onCreate starts this at 2; onKeyDown asks before exiting only in states 2 and 3.
	 */
	int screenState;
	int currentLevel;
	/**
	 * Starts at 1 and is written to the save store by onCreate.
	 */
	int unlockedLevels = 1;
	String levelFile;
	long bestScore;
	volatile int levelScore;
	int airPoints, earthPoints, firePoints, waterPoints, cogPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Static fields outlive an activity instance in the same process, so each launch resets
		// them before the listeners or render thread can read them.
		menuVisible = true;
		selectedTile = 0;
		startRequest = 0;
		collectedCount = 0;
		levelStartPending = false;
		loadingDone = false;
		deathFadeStarted = false;
		restartFlag = false;
		levelCompleteFlag = false;
		gameMenuOpen = false;
		screenState = 2;

		airButton = findViewById(R.id.airButton);
		earthButton = findViewById(R.id.earthButton);
		fireButton = findViewById(R.id.fireButton);
		waterButton = findViewById(R.id.waterButton);
		moverButton = findViewById(R.id.moverButton);
		targetButton = findViewById(R.id.targetButton);
		airCountText = findViewById(R.id.airCount);
		earthCountText = findViewById(R.id.earthCount);
		fireCountText = findViewById(R.id.fireCount);
		waterCountText = findViewById(R.id.waterCount);
		scoreText = findViewById(R.id.scoreText);
		levelProgressText = findViewById(R.id.levelProgress);
		levelNumberText = findViewById(R.id.levelNumber);
		areYouReadyImage = findViewById(R.id.readyImage);
		mainMenuScreen = findViewById(R.id.mainMenuScreen);
		world1Screen = findViewById(R.id.world1Screen);
		world2Screen = findViewById(R.id.world2Screen);
		world3Screen = findViewById(R.id.world3Screen);
		scoreScreen = findViewById(R.id.scoreScreen);
		gameMenuScreen = findViewById(R.id.gameMenuScreen);
		backButton = findViewById(R.id.backButton);

		// Added at index 0 of the root FrameLayout, so it is drawn beneath the menus and toolbar
		// laid out after it.
		gameView = new GameView(this, this, null);
		// World y grows upward: GameHarness.tapWorld turns a world y into the screen y worldHeight
		// - y * tileSize before the camera offset.
		gameView.worldHeight = screenHeight;
		((FrameLayout) findViewById(R.id.root)).addView(gameView, 0);

		airButton.setOnClickListener(new SelectAirListener(this));
		earthButton.setOnClickListener(new SelectEarthListener(this));
		fireButton.setOnClickListener(new SelectFireListener(this));
		waterButton.setOnClickListener(new SelectWaterListener(this));
		moverButton.setOnClickListener(new DisableTargetListener(this));
		targetButton.setOnClickListener(new EnableTargetListener(this));
		findViewById(R.id.playButton).setOnClickListener(new StartGameListener(this));
		// Go and Next both use ResetGameListener.
		findViewById(R.id.goButton).setOnClickListener(new ResetGameListener(this));
		findViewById(R.id.menuButton).setOnClickListener(new ShowMenuListener(this));
		findViewById(R.id.replayButton).setOnClickListener(new PreviousLevelListener(this));
		findViewById(R.id.nextButton).setOnClickListener(new ResetGameListener(this));
		findViewById(R.id.scoreMenuButton).setOnClickListener(new ShowPanelListener(this));
		backButton.setOnClickListener(new MenuStateListener(this));

		selectSound = MediaPlayer.create(this, R.raw.select);
		deadSound = MediaPlayer.create(this, R.raw.dead);
		exitSound = MediaPlayer.create(this, R.raw.exit);
		earthSound = MediaPlayer.create(this, R.raw.earth_thud);
		steamSound = MediaPlayer.create(this, R.raw.steam);
		itemSound = MediaPlayer.create(this, R.raw.item);
		fireSound = MediaPlayer.create(this, R.raw.fire_burn);

		saveData = new ScoreDatabase(this);
		// Writes unlockedLevels, which is still 1 here, for level 1.
		saveData.saveLevelProgress(1, unlockedLevels);
		new RetrieveCodeTask(this).execute();
		new LevelLoader(this).execute(new int[0][][]);

		readyAnimation = new SpriteAnimation();
		readyAnimation.setup(0, BitmapFactory.decodeResource(getResources(), R.drawable.player_red_anim_sheet),
				64, 128, 8, 4, true);
		readyAnimations = new ArrayList<SpriteAnimation>();
		readyAnimations.add(readyAnimation);
		initialised = true;
		// Bound to the main looper, so pauseRunnable runs on the UI thread whichever thread posts
		// it.
		pauseHandler = new Handler(Looper.getMainLooper());
		pauseRunnable = new UiRefreshTask(this);

		// setLevel must come first because loadLevel reads levelFile. levelReady is set last: as a
		// volatile write after the loads, a thread that sees it true also sees the filled lists.
		setLevel(1);
		loadLevel();
		levelReady = true;
	}

	/**
	 * Multiplies by the tile size; with a tileSize of 32, 2.5 world units become 80 pixels.
	 */
	float toPixels(float worldUnits) {
		return worldUnits * gameView.tileSize;
	}

	/**
	 * Multiplies by the stored inverse rather than dividing, and undoes toPixels.
	 */
	float toWorldUnits(float pixels) {
		return pixels * gameView.invTileSize;
	}

	/**
	 * Level 5 keeps currentLevel at 5 but reads "levels/level3.tmx".
	 */
	void setLevel(int level) {
		currentLevel = level;
		// Past the last level the last one is played again.
		levelFile = "levels/level" + Math.min(level, LEVEL_COUNT) + ".tmx";
	}

	void nextLevel() {
		setLevel(currentLevel + 1);
	}

	/**
	 * Reads the level file into the map bitmap, the solid tile grid, the level's element counts and
	 * the marker lists that the render thread's resetLevel builds the world from.
	 */
	void loadLevel() {
		TileMap map = MapLoader.loadMap(levelFile, this);
		// renderMap draws layers 0 up to the layer count, so every layer goes into one bitmap.
		mapBitmap = MapLoader.renderMap(map, this, 0, map.layers.size());
		// These getters take no map argument, so they return what the loadMap and renderMap calls
		// above left in MapLoader.
		tileGrid = MapLoader.getTileIds();
		// In pixels: level 3 has 16 rows of 32-pixel tiles, giving 512.
		mapHeight = map.mapHeight * map.tileHeight;
		groundBoxMarkers = MapLoader.getBlocks();
		slopeAMarkers = MapLoader.getPits();
		slopeCMarkers = MapLoader.getBridges();
		slopeBMarkers = MapLoader.getRamps();
		slopeDMarkers = MapLoader.getSpikes();
		cogMarkers = MapLoader.getCoins();
		exitDoorMarkers = MapLoader.getTokens();
		airMarkers = MapLoader.getOrbs();
		earthMarkers = MapLoader.getKeys();
		fireMarkers = MapLoader.getPotions();
		waterMarkers = MapLoader.getScrolls();
		heroMarkers = MapLoader.getGems();
		hazardMarkers = MapLoader.getRelics();
		seaMarkers = MapLoader.getItems();
		// A layer property named after an element sets that element's slot in mapSize, and a later
		// layer with the same key wins. Keys found in no layer leave the slot as it was. A value
		// that is not an integer makes parseInt throw NumberFormatException.
		String[] elements = {"air", "earth", "fire", "water"};
		for (MapLayer layer : (ArrayList<MapLayer>) map.layers) {
			for (int i = 0; i < elements.length; i++) {
				if (layer.properties.containsKey(elements[i])) {
					mapSize[i] = Integer.parseInt((String) layer.properties.get(elements[i]));
				}
			}
		}
		totalItemCount = cogMarkers.size();
		// The saved score for the level now loaded, read after currentLevel was set by setLevel.
		bestScore = saveData.getLevelScore(currentLevel);
		levelLoaded = true;
		new StoreGameCodeTask(this).execute(saveData);
	}

	/**
	 * Fills the score screen on the UI thread and waits for it, so levelScore holds the level's
	 * total when this returns. The refresh task then opens the score screen.
	 */
	void runPendingAction() {
		// One count, released only after the score task has run, so await returns with levelScore
		// filled. Called on the UI thread, runOnUiThread runs the Runnable at once, and await
		// returns straight away.
		final CountDownLatch done = new CountDownLatch(1);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ScoreUpdateTask(MainActivity.this).run();
				actionPending = false;
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller; the method then returns without waiting
			// for the score task.
			Thread.currentThread().interrupt();
		}
	}

	void resetTimer() {
		// Called at 10000 ms, the deadline becomes 12000 ms.
		timerDeadline = System.currentTimeMillis() + DEATH_DELAY_MS;
	}

	String buildGameCode(String game, String value) {
		// ("a", "7") gives "a-7".
		return game + "-" + value;
	}

	void showGameMenu() {
		gameMenuScreen.setVisibility(View.VISIBLE);
		mainMenuScreen.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
	}

	void hideGameMenu() {
		// Only hiding clears gameMenuOpen; showGameMenu does not set it.
		gameMenuOpen = false;
		gameMenuScreen.setVisibility(View.GONE);
		scoreScreen.setVisibility(View.GONE);
	}

	void showScoreScreen() {
		scoreScreen.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		// In any other state back acts as a press of the on-screen back button.
		if (screenState == 2 || screenState == 3) {
			new AlertDialog.Builder(this).setMessage(R.string.exit_question)
					.setPositiveButton(R.string.yes, new ExitConfirmListener(this))
					.setNegativeButton(R.string.no, null).show();
		} else {
			new ShowMenuListener(this).onClick(backButton);
		}
		// Returning true consumes the back key, so the system does not close the activity by
		// itself.
		return true;
	}
}
