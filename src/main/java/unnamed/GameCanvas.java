/*
 * Runs a pinball table on a 240x320 full-screen canvas. run() loops every 50 ms, stepping the
 * loader or the debug ball drag and repainting. paint() dispatches on screenState to the logos,
 * menus, loading bar, dialogs or the board, and paintScreen dispatches again on playState,
 * advancing physics, flippers, tick scripts, timer and hint through updateGame during play.
 * loadTables builds entity tables, bodies, rails and per-sprite action and condition lists from
 * /res/table.cdb; contacts reach handleEvent, which runs the matching lists through collectMatches
 * and runScript. Loading runs inside run() after startLoading, while a helper thread repaints
 * until finishLoading clears loading.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.Pinball;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The game's full-screen 240x320 canvas: it loads the table, runs the frame loop in run() while
 * running is set, draws the entities in three layers, and drives the board, its menus and dialogs
 * through a per-frame state machine on playState.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Shared by every canvas. Only the first constructor reads /res/font.ssf, and it also sets
	 * UiConstants.fontHeight to line height plus spacing, which all text layout in this class
	 * uses.
	 */
	public static BitmapFont bitmapFont;

	/**
	 * Type 0 entities from the table, keyed by id as decimal text. loadTables keeps them out of
	 * entities, so only drawMainEntities draws them: state 3 as a still image, 4 or 5 animated,
	 * and any other state not at all.
	 */
	public Hashtable mainEntities;

	/**
	 * Type 9 entities keyed by id text; drawSecondaryEntities draws only those in state 3.
	 */
	public Hashtable secondaryEntities;

	/**
	 * Type 8 entities keyed by id text. Like the secondary table they are drawn only in state 3,
	 * and setTurnState swaps four of them between states 2 and 3.
	 */
	public Hashtable tertiaryEntities;

	/**
	 * Type 10 entities keyed by id text, drawn like mainEntities. The cityCodes ids are looked up
	 * here, so changeCity and opcode 41 mark progress through them with states 2, 3 and 4.
	 */
	public Hashtable quaternaryEntities;

	/**
	 * Entities drawn by the three layer loops, in load order, plus each Ball added by spawnBall.
	 * findEntity, resetHits, clearHitCounts and clearTimers all walk this list.
	 */
	public Vector entities;

	/**
	 * Rebuilt by every loadTables call. Each table body and each rail listener is registered here,
	 * and stepBoard advances it once per game frame unless the ball is held.
	 */
	public PhysicsWorld world;

	/**
	 * run() repeats its frame only while this is true; no method of this class assigns it.
	 */
	public boolean running;

	/**
	 * Every shape coordinate read by loadTables is converted to fixed point and then divided by
	 * this value.
	 */
	public static final int SHAPE_SCALE = FixedMath.parse("1");

	/**
	 * Horizontal view shift added to table x when drawing; clampCamera and panView keep it between
	 * 240 - tableWidth and 0.
	 */
	public int offsetX;

	/**
	 * Vertical view shift added to table y; clampCamera and panView keep it between 320 -
	 * tableHeight - 66 and -39.
	 */
	public int offsetY;

	/**
	 * Width in pixels of the first entity's image, taken as the table width for the camera limits.
	 */
	public int tableWidth;

	/**
	 * Height in pixels of the first entity's image; the camera limits subtract it together with
	 * 66.
	 */
	public int tableHeight;

	/**
	 * Type 5 entities. LEFT or FIRE raises them to state 1, and updateFlippers then swings their
	 * sprites along leftFlipperCentres.
	 */
	public Vector leftFlippers = new Vector();

	/**
	 * Type 4 entities, driven like leftFlippers but through the right-hand tables and RIGHT or
	 * FIRE.
	 */
	public Vector rightFlippers = new Vector();

	/**
	 * The ball now in play, or null between balls. startBall builds it through spawnBall, and
	 * onRoundEnd or the end of the bonus count drops it.
	 */
	public Ball ball;

	/**
	 * Ball animation set loaded in initResources. drawBoard plays animation 1 for capture, 2 for
	 * release, 5 while the launcher arms and 4 once it is ready.
	 */
	public BallModel ballAnimation;

	/**
	 * When set during playState 0, paintScreen adds the shape, rail and trail overlays after the
	 * status strip. No method here sets it.
	 */
	public boolean showDebugOverlay = false;

	/**
	 * While false, drawBoard draws nothing at all, including the ball and the flipper flashes.
	 */
	public boolean boardVisible = true;

	/**
	 * Per sprite key text, the 24 sample centres of each left flipper sprite, built by
	 * buildFlipperPaths.
	 */
	public Hashtable leftFlipperCentres;

	/**
	 * Right-hand counterpart of leftFlipperCentres.
	 */
	public Hashtable rightFlipperCentres;

	/**
	 * Per sprite key text, 24 axes rotated in step with the matching leftFlipperCentres entries.
	 */
	public Hashtable leftFlipperAxes;

	/**
	 * Right-hand counterpart of leftFlipperAxes.
	 */
	public Hashtable rightFlipperAxes;

	/**
	 * Per sprite key text, the current path step as decimal text, an even value from 0 to 46.
	 */
	public Hashtable leftFlipperSteps;

	/**
	 * Right-hand counterpart of leftFlipperSteps.
	 */
	public Hashtable rightFlipperSteps;

	/**
	 * Status-strip animation from /res/display.dat. Steps 23, 25 and 26, paintMessage and
	 * onRoundEnd pick animations on it by number.
	 */
	public BallModel displayAnimation;

	/**
	 * Image atlas for displayAnimation; the race animations built in initRace use it too.
	 */
	public Image displayImage;

	/**
	 * Page index for paintStatusPages: 0 shows level and score, 1 shows lives.
	 */
	public int statusPage;

	/**
	 * Frame counter shared by tickScript, drawNameEntry and playState 2; each user resets it when
	 * it takes over.
	 */
	public int waitTicks;

	/**
	 * One Object[] script per event of sprite -1470348462, in load order. scriptIndex selects one,
	 * so every index a script or opcode names must be below its size.
	 */
	public Vector displayScripts = new Vector();

	/**
	 * Next element of the current script to read; setScriptIndex resets it to 0 and nextScriptArg
	 * advances it.
	 */
	public int scriptPos;

	/**
	 * Code of the step now shown on the status strip. Script steps set 23 to 28 and 36; -99 and
	 * -98 are set directly for status pages and messages.
	 */
	public byte displayStep;

	/**
	 * Index into displayScripts of the running script. A negative value stops runDisplayStep and
	 * hides step content in drawStatusBar.
	 */
	public byte scriptIndex;

	/**
	 * Script left by the last setScriptIndex call; script 20 returns here when it runs out of
	 * steps.
	 */
	public byte previousScriptIndex;

	/**
	 * Text last passed to setTitle; comparing it with Strings.title picks the line limit.
	 */
	public String titleText;

	/**
	 * Wrapped form of titleText, 176 pixels wide, drawn by drawTitle.
	 */
	public TextBlock titleBlock;

	/**
	 * Ticks counted between pages of a multi-line title during step 24.
	 */
	public int titlePageTicks;

	/**
	 * Last result of drawStepAnimation; step 23 waits on it before it counts.
	 */
	public boolean stepAnimationDone;

	/**
	 * Set once step 24 has shown every title page, or at once for a single line.
	 */
	public boolean titleDone;

	/**
	 * Set when a ball is lost and cleared when the next one starts; updateGame does not run while
	 * it is set.
	 */
	public boolean paused;

	/**
	 * Ticks the current step waits once it is ready. A negative value holds the step until the
	 * script is changed from outside.
	 */
	public int stepWait;

	/**
	 * While set, a lost ball is replayed instead of costing a ball. startBall sets it, and
	 * paintScreen clears it after 451 frames of play.
	 */
	public boolean ballSaverActive;

	/**
	 * Direction of the last segment of the rail being ridden, set by setRailExit and consumed by
	 * endRailRide.
	 */
	public Vec2 railExit;

	/**
	 * Rail effects keyed by path id text; handleEvent looks them up with a rail entrance's linkId.
	 */
	public Hashtable rails;

	/**
	 * Id of the layer-switch sprite last passed to queueEvent. handleEvent sets it to -1 once it
	 * has moved the ball between layers.
	 */
	public int queuedSwitchId;

	/**
	 * Kind 1 sprites keyed by id text. Touching one may move the ball between layerMask 1 and 2
	 * according to its side.
	 */
	public Hashtable layerSwitches;

	/**
	 * Per sprite id text, an Object[trigger][event][] of action lists built by readSection;
	 * runScript runs the lists named in matchedLists.
	 */
	public Hashtable actionLists;

	// condition lists per sprite id, indexed by trigger
	public Hashtable conditionLists;

	/**
	 * Kind 2 sprites keyed by id text. Touching one starts the ball on the rail named by its
	 * linkId.
	 */
	public Hashtable railEntrances;

	/**
	 * Trigger index for contact scripts, which handleEvent runs.
	 */
	public static byte hitTrigger;

	/**
	 * Trigger index for per-frame scripts; readSection adds sprites with such events to
	 * tickSprites.
	 */
	public static byte tickTrigger;

	/**
	 * One slot per trigger. Its length of three is how many event groups readSection reads for
	 * every sprite and path.
	 */
	private static byte[] triggers;

	/**
	 * Screen that was current before the last setScreen call; cancel keys and the confirm dialog
	 * go back to it.
	 */
	public byte previousScreen;

	/**
	 * Top-level screen read by paint and keyPressed: 0 play, 1 in-game menu, 2 and 6 main menu, 3
	 * confirm dialog, 4 loading, 5 logos, 7 help, 8 about, 9 intro, 10 high-score table, 11
	 * credits.
	 */
	public byte screenState = 0;

	/**
	 * Turn phase read by conditions 0 and 15 and set through setTurnState; code paths here handle
	 * values 0, 1, 3 and 4.
	 */
	public byte turnState;

	/**
	 * Script counter compared by conditions 9 and 16 and set by opcode 15; setTurnState clears it.
	 */
	public byte bumperCount;

	/**
	 * Script counter compared by conditions 10 and 17 and set by opcode 16; setTurnState clears
	 * it.
	 */
	public byte mode;

	/**
	 * Script counter compared by conditions 13 and 19, set by opcode 20 and by the challenge
	 * starts of opcode 33.
	 */
	public byte nextStep;

	/**
	 * Script counter compared by conditions 12 and 18 and set by opcode 21.
	 */
	public byte rank;

	/**
	 * Script counter compared by conditions 14 and 20 and set by opcode 22.
	 */
	public byte dropCount;

	/**
	 * What the confirm dialog asks: 0 quit, 1 restart. Key 6 then acts on it in handleConfirmKey.
	 */
	public byte confirmAction;

	/**
	 * Board phase inside screen 0, read by paintScreen and keyPressed: 0 play, 1 waiting to
	 * launch, 2 game over, 3 name entry, 4 match spin, 5 bonus count, 6 replay animation, 7 race,
	 * 8 score pages, 9 attract, 10 roulette.
	 */
	public byte playState;

	/**
	 * Name-entry phase: 0 title, 1 score, 2 letter editing.
	 */
	public byte nameEntryStep;

	/**
	 * Roulette phase, 0 to 6, stepped by tickRoulette and drawn by paintRoulette.
	 */
	public byte rouletteState;

	/**
	 * Script value set by opcode 6 and compared by condition 1.
	 */
	public byte level2;

	// As a short, this caps a list at 32767 entries.
	// просто счетчик в цикле обработки инструкций
	private short conditionIndex;

	/**
	 * Current game score, capped at 99999999 by addScore and zeroed by resetGame.
	 */
	public int score;

	/**
	 * Number that step 36 shows in place of the score.
	 */
	public int shownValue;

	// действия из элементов
	public Vector matchedLists = new Vector();

	/**
	 * Sprites with trigger-1 events; runTickScripts enables each one and runs its scripts once per
	 * game frame.
	 */
	public Vector tickSprites;

	/**
	 * Milliseconds counted toward timerDuration by tickTimer; opcode 19 moves it back.
	 */
	public long timerElapsed;

	/**
	 * Length in milliseconds of the running timer, set by startTimer.
	 */
	public long timerDuration;

	/**
	 * Measured length of the last run() iteration, including its 50 ms sleep; tickTimer adds it to
	 * timerElapsed.
	 */
	public long frameTime;

	/**
	 * While set, tickTimer adds frameTime; it clears itself when the time runs out.
	 */
	public boolean timerRunning;

	/**
	 * Wrapper around the Graphics of the current paint, used where images are drawn flipped
	 * horizontally.
	 */
	public static DirectGraphics directGraphics;

	/**
	 * Strip of ten equal digit glyphs in order 0 to 9, cut up by drawDigits.
	 */
	public Image digitsImage;

	/**
	 * Separator image drawn between digit groups; its width is commaWidth.
	 */
	public Image commaImage;

	/**
	 * Width of one glyph: the digit strip width divided by ten.
	 */
	public int digitWidth;

	public int digitHeight;

	public int commaWidth;

	/**
	 * Set to 350 when turnState becomes 1 and lowered by opcode 34 without going below 0. Step 26
	 * shows it and condition 7 tests it.
	 */
	public int countdown;

	/**
	 * Debug drag mode toggled by code 77: updateGame pins the ball to cheatX, cheatY and the held
	 * arrow key moves that point. pushBall also needs it.
	 */
	public boolean cheatActive;

	/**
	 * Forced ball x in pixels, moved 6 per frame by the held arrow key.
	 */
	public int cheatX;

	/**
	 * Forced ball y in pixels, moved like cheatX.
	 */
	public int cheatY;

	/**
	 * Master sound switch; the title listener's play checks it before starting.
	 */
	public boolean soundOn = true;

	/**
	 * Highlighted entry of the in-game menu, 0 to 3.
	 */
	public byte menuIndex;

	/**
	 * True from startBall until onRoundEnd. Camera tracking, ball drawing and the launcher display
	 * depend on it.
	 */
	public boolean ballInPlay;

	/**
	 * Position along the current cityCodes row, -1 when none is marked. Opcodes 17, 31 to 33, 35
	 * and 37 to 42 end the script while it is -1.
	 */
	public byte cityIndex = -1;

	/**
	 * Two rows of names set by the constructor; the length of the row picked by cityRow bounds
	 * cityIndex.
	 */
	public static String[][] cityNames;

	// One row per cityRow and one code per city slot, indexed by cityIndex. changeCity bounds cityIndex
	// by the cityNames rows, so those rows must not be longer than 9.
	public final int[][] cityCodes = {{1190095261, -1165111511, -286470785, -735833243, -330242164, -1415672893,
			-2021585952, 224405452, -1075242311},
			{1190095261, 374524773, -690211188, 1172781069, -2101708451, -1794722448, 490866399, -819889847,
			-1075242311}};

	/**
	 * Row of cityNames and cityCodes used in this game, 0 or 1, chosen at random by resetGame.
	 */
	public int cityRow;

	/**
	 * Two images drawn at the left and right ends of the status strip by drawBanner.
	 */
	public Image[] bannerImages;

	/**
	 * Splash images shown one after the other, set to null once both have shown.
	 */
	private Image[] logos;

	/**
	 * Frames each splash image waits before the next one.
	 */
	private int[] logoFrames;

	/**
	 * Index of the splash image on screen; a key press skips to the next.
	 */
	private byte logoIndex;

	/**
	 * Frames the current splash image has been shown.
	 */
	private byte logoTicks;

	/**
	 * True from startLoading until finishLoading; the repaint thread stops once it clears.
	 */
	public boolean loading;

	/**
	 * What runLoading loads and where finishLoading goes: 0 the game then screen 0, 1 menus then
	 * screen 2, 2 menus then the intro screen 9.
	 */
	public byte loadTarget;

	/**
	 * Full-screen image drawn behind the main menu; releaseImages drops it.
	 */
	public Image coverImage;

	/**
	 * Backdrop for help, about and the high-score table; plain black is drawn when it is missing.
	 */
	public Image menuBackImage;

	/**
	 * Arrow frames, loaded on first use by drawArrow.
	 */
	public Image arrowImage;

	/**
	 * Soft-button image, loaded on first use by drawButtons.
	 */
	public Image buttonImage;

	/**
	 * Selected main-menu entry, 0 to 6.
	 */
	public byte menuEntry;

	/**
	 * Scroll position kept for the screen 6 ticker; drawMainMenu lowers it by 2 a frame and puts
	 * it back to 240 once it is 50 pixels past the text width.
	 */
	public int tickerX = 240;

	/**
	 * Extra distance of the menu arrows from the entry, bouncing between 0 and 5.
	 */
	public int arrowOffset;

	/**
	 * Direction of the arrow bounce.
	 */
	public boolean arrowMoveRight;

	/**
	 * Paged text of the help or about screen; keys page it while screen 7 or 8 is shown.
	 */
	public TextBlock pageText;

	/**
	 * Header image of the help screen; its height decides where pageText starts.
	 */
	public Image helpImage;

	/**
	 * Header image of the about screen.
	 */
	public Image aboutImage;

	/**
	 * Header image of the high-score table; drawHighScoreTable draws no rows without it.
	 */
	public Image highScoreImage;

	/**
	 * Left and right inset for text screens, in pixels.
	 */
	public int margin = 12;

	/**
	 * Balls remaining. A new game gives 3, a lost ball takes one, and a won match spin or a
	 * roulette prize adds one.
	 */
	public int ballsLeft = 0;

	/**
	 * Match spin phase: 0 prompt, 1 rolling, 2 result.
	 */
	public byte spinState;

	/**
	 * Bonus count phase, 0 to 6.
	 */
	public byte bonusStep;

	/**
	 * The two rolled digits of the match spin, as text.
	 */
	public String matchDigits;

	/**
	 * Frame counter for the paintSpin phases.
	 */
	public int spinTicks;

	/**
	 * Frame counter for the paintBonusCount phases.
	 */
	public int bonusCountTicks;

	/**
	 * Alternates frame by frame in the spin result so a win blinks.
	 */
	public boolean blinkOn = true;

	/**
	 * Set when the rolled pair occurs in the score; a win gives an extra ball.
	 */
	public boolean matchWon;

	/**
	 * Frames the ball saver has run.
	 */
	public int ballSaverTicks;

	/**
	 * Flash image drawn over a flipper for one frame after its contact id is reported.
	 */
	public Image flipperImage;

	/**
	 * Set by handleEvent for one sprite id; drawBoard shows the flash once and clears it.
	 */
	public boolean leftFlipperHit;

	/**
	 * Right-hand counterpart of leftFlipperHit, drawn mirrored.
	 */
	public boolean rightFlipperHit;

	/**
	 * First table row on the current score page, stepping by 2.
	 */
	public int highScorePage;

	/**
	 * Frame counter for drawHighScores.
	 */
	public int highScoreTicks;

	/**
	 * Score page phase: 0 title, 1 rows.
	 */
	public int highScoreStep;

	/**
	 * Bonus counts saved when the ball saver replays a ball; paintScreen case 6 copies these five
	 * values onto the new ball.
	 */
	public int savedTenThousandBonuses;

	public int savedTwentyThousandBonuses;

	public int savedThirtyThousandBonuses;

	public int savedMultiplier;

	public int savedHundredThousandBonuses;

	/**
	 * Extra lives, kept at most 5 by addLife; UP in turnState 4 spends one through useLife.
	 */
	public int lives;

	/**
	 * Frames the hint has been shown.
	 */
	public int hintTicks;

	/**
	 * True while a hint runs; updateHint counts only then.
	 */
	public boolean hintShown;

	/**
	 * Starting restitution of every sprite, the raw fixed-point int as text, keyed by id text;
	 * restoreRestitution writes these back.
	 */
	public Hashtable initialRestitution;

	/**
	 * Current leg of the attract pan in panView.
	 */
	public byte panLeg;

	/**
	 * Calls spent waiting at the end of a pan leg.
	 */
	public int panWait;

	/**
	 * Counter for the launcher digit blink, swinging between 0 and 15.
	 */
	public int gaugeBlinkTimer;

	/**
	 * Whether the launcher digit shows on this frame.
	 */
	public boolean gaugeBlinkOn = true;

	/**
	 * Calls spent on the current status page; paintMessage also resets it.
	 */
	public int statusPageTicks;

	/**
	 * Calls spent on the message started by useLife.
	 */
	public int messageTicks;

	/**
	 * Main entity whose previous state is put back when a held ball is released; opcode 17 sets
	 * it.
	 */
	public int holeEntityId;

	/**
	 * Set once launcher animation 5 finishes. FIRE starts a ball only while it is set and no ball
	 * is in play.
	 */
	public boolean launcherReady;

	/**
	 * Number of the current ball, shown on status page 0; starts at 1 and rises with each lost
	 * ball.
	 */
	public int ballNumber = 1;

	/**
	 * Sprite whose restitution opcode 17 sets to -1 and the gate restore sets back to 1;
	 * cursorWidget and rightTile are handled the same way.
	 */
	public Sprite playerWidget;

	public Sprite cursorWidget;

	public Sprite rightTile;

	/**
	 * Set when a held ball is released; updateGame then restores the three widgets after six
	 * calls.
	 */
	public boolean gatesRestoring;

	public int gateRestoreTicks;

	/**
	 * Set when a flipper key is released; while chainCount is below 8, updateGame counts frames.
	 */
	public boolean flipActive;

	/**
	 * Frames since the last flipper release while flipActive is set, stopping at 8.
	 */
	public int chainCount;

	/**
	 * Four sprites found by fixed ids after loading; opcode 17 sets them to state 1 and the rearm
	 * count in updateGame returns them to 0.
	 */
	public Sprite[] holeSprites;

	/**
	 * Calls counted before the holes rearm.
	 */
	public int rearmTicks;

	/**
	 * Set together with gatesRestoring when a held ball is released.
	 */
	public boolean holesRearming;

	/**
	 * Paints the credits screen has been shown.
	 */
	public int creditsTicks;

	/**
	 * Debug points drawn by drawTrail, in pixels.
	 */
	public Vector startPoints = new Vector();

	/**
	 * Offsets paired by index with startPoints, in fixed point.
	 */
	public Vector endPoints = new Vector();

	/**
	 * Debug trail of 20 fixed-point x values that drawTrail joins into a polyline.
	 */
	public int[] trailX = new int[20];

	/**
	 * Fixed-point y values paired with trailX.
	 */
	public int[] trailY = new int[20];

	/**
	 * Every body read by loadTables, in read order; findSprite searches it linearly.
	 */
	public Sprite[] allSprites;

	/**
	 * Whether the in-game menu is open; play does not advance while it is set.
	 */
	public boolean menuOpen;

	/**
	 * Ball speed as text, refreshed every game frame.
	 */
	public String speedText;

	/**
	 * Digits typed in the current five-second code window.
	 */
	public StringBuffer cheatDigits = new StringBuffer();

	/**
	 * Time at which the current code window opened.
	 */
	public long codeStartTime = 0L;

	/**
	 * Arrow key states during play; in cheat mode the held one moves the forced ball point.
	 */
	public boolean upHeld;

	public boolean downHeld;

	public boolean leftHeld;

	public boolean rightHeld;

	/**
	 * True while a code window is open.
	 */
	public boolean codeTiming;

	/**
	 * Set by keyPressed and cleared by keyReleased, so a press while another key is down is
	 * ignored.
	 */
	public boolean keyDown;

	/**
	 * Fill colour of the status strip and its variants.
	 */
	public int stripColor = 0;

	/**
	 * Left shift of the main-menu ticker text, advanced 2 per paint by drawTicker.
	 */
	private int tickerScroll = 0;

	/**
	 * Car animation on the loading screen, built on the first loading paint and dropped by
	 * releaseLoading.
	 */
	public BallModel loadingCar;

	/**
	 * Two loading bar images: [0] is half of the frame and [1] is the fill tile.
	 */
	public Image[] loadingBarImages;

	/**
	 * Filled width of the loading bar in pixels, loadStage tenths of loadingBarWidth.
	 */
	public int loadingFill;

	public int loadingBarWidth;

	/**
	 * x of the loading car; it follows loadingFill while the car still fits before the bar's right
	 * end.
	 */
	public int loadingCarX;

	/**
	 * Progress of the current load, 0 to 10. drawLoading fills the bar from it, and 10 ends the
	 * load.
	 */
	public int loadStage;

	/**
	 * First row shown in the high-score table.
	 */
	public byte highScoreScroll;

	/**
	 * Eight scores in descending order, saved under "point0" to "point7".
	 */
	public int[] highScores = new int[8];

	/**
	 * Names paired with highScores, saved under "name0" to "name7".
	 */
	public String[] highScoreNames = new String[8];

	/**
	 * Rows that fit on the high-score screen, recomputed on each paint.
	 */
	public int visibleRows;

	// Descending, one per slot; resetHighScores copies them into highScores, so these arrays and
	// highScoreNames all keep 8 entries.
	public final int[] defaultScores = {50000000, 20000000, 10000000, 7000000, 5000000, 3000000, 2000000,
			1000000};

	/**
	 * Set by checkNewHighScore when the score beats a table entry; insertHighScore writes only
	 * while it is set.
	 */
	public boolean newHighScore;

	/**
	 * 1-based rank where the new score goes.
	 */
	public int newScorePosition;

	// starts as three copies of the first letter
	public StringBuffer nameBuffer = new StringBuffer(new StringBuffer()
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).toString());

	/**
	 * Letter position, 0 to 2, being edited.
	 */
	public int nameCursor;

	/**
	 * Index in the alphabet string of the letter under the cursor.
	 */
	public int letterIndex;

	/**
	 * Character found under the cursor after a move.
	 */
	public int currentLetter;

	/**
	 * Blink counter for the letter under the cursor.
	 */
	public int caretTimer;

	public boolean caretVisible = true;

	/**
	 * Value of the MIDlet property read by loadUrlFlag; menu entry 4 passes it to platformRequest.
	 */
	public static String appUrl;

	/**
	 * Whether main-menu entry 4 can be selected.
	 */
	private boolean moreGamesEnabled;

	/**
	 * The two race cars.
	 */
	public Flipper[] raceCars;

	/**
	 * Player object of the race; its phase and finished flag steer updateRace and paintRace.
	 */
	public PlayerState racePlayer;

	/**
	 * Animation built by initRace from /res/blast.dat.
	 */
	public BallModel blastAnimation;

	/**
	 * Cars passed in the race; 10 ends it with the ram bonus.
	 */
	public int carsPassed;

	/**
	 * Cars rammed; the ram bonus is 7000 per car.
	 */
	public int carsRammed;

	/**
	 * Race phase: 0 start title, 1 racing, 2 finished, 3 bonus.
	 */
	public byte raceState;

	/**
	 * Frame counter for the race titles.
	 */
	public int raceTicks;

	/**
	 * Race backdrop animation.
	 */
	public BallModel raceBackground;

	/**
	 * Left roulette option; LEFT picks it.
	 */
	public TextBlock leftChoiceText;

	/**
	 * Right roulette option; RIGHT picks it.
	 */
	public TextBlock rightChoiceText;

	/**
	 * Gap in pixels between the two choice texts.
	 */
	public int choiceGap = 4;

	/**
	 * Multipurpose roulette counter for paging, reveal pacing and pulses.
	 */
	public int rouletteTicks;

	/**
	 * Calls counted before the roulette resolves the choice.
	 */
	public int rollTicks;

	/**
	 * Pulse level, 0 to 6, for the choice and result blinking.
	 */
	public int pulseStep;

	/**
	 * Calls counted before a bonus draw settles.
	 */
	public int drawTicks;

	/**
	 * Player's roulette choice: 0 symbols, 1 bonus.
	 */
	public byte choice;

	/**
	 * Current blink direction; while it is false, some texts are hidden.
	 */
	public boolean pulseUp = true;

	/**
	 * Index into Strings.bonusLabels of the drawn bonus.
	 */
	public int rewardIndex;

	/**
	 * Shared generator for the roulette rolls.
	 */
	public Random random = new Random();

	/**
	 * Nine symbol texts; rolled values 0 to 8 index them.
	 */
	public final String[] symbols = {"J", "Q", "K", "JJ", "QQ", "KK", "JJJ", "QQQ", "KKK"};

	/**
	 * Six rolled symbol indexes.
	 */
	public int[] rolledSymbols;

	/**
	 * How many rolled symbols are revealed.
	 */
	public int symbolsShown = 1;

	/**
	 * Index of a symbol that occurs three times, found by hasDuplicateSymbols.
	 */
	public int tripleIndex;

	/**
	 * Calls spent pulsing after a triple.
	 */
	public int pulseTicks;

	/**
	 * Menu music. loadTitleMusic builds it once, and it is replayed with loop count -1.
	 */
	public ScoreListener titleMusic;

	/**
	 * Sound for flipper presses. Like the other listeners below except currentSound, it is played
	 * only when non-null.
	 */
	public ScoreListener flipperSound;

	public ScoreListener readySound;

	public ScoreListener launchSound;

	public ScoreListener ballLostSound;

	/**
	 * Listener now playing; a listener's play stops it first and then replaces it.
	 */
	public ScoreListener currentSound;

	public ScoreListener captureSound;

	public ScoreListener alertSound;

	public ScoreListener ramSound;

	/**
	 * Sounds that opcode 40 plays by index when the array is set.
	 */
	public ScoreListener[] scriptSounds;

	/**
	 * Position in the sweep group lists, 0 to 10.
	 */
	public int sweepIndex;

	/**
	 * Calls spent pausing at either end of the sweep.
	 */
	public int sweepPause;

	/**
	 * Calls since the last sweep step.
	 */
	public int sweepWait;

	/**
	 * Direction of the sweep.
	 */
	public boolean sweepForward = true;

	static {
		// Limits is constructed only for its side effects; the instance is discarded.
		new Limits();
		hitTrigger = 0;
		tickTrigger = 1;
		// triggers has three entries, so readSection reads three event groups per sprite. Index 0
		// is the hit trigger that handleEvent runs, and 1 the tick trigger that runTickScripts
		// runs.
		triggers = new byte[] { hitTrigger, tickTrigger, 2 };
		cityNames = new String[2][];
		appUrl = null;
	}

	public GameCanvas() {
		// The font is static, so only the first canvas reads the resource; later canvases reuse it
		// and keep the font height already stored.
		if (bitmapFont == null) {
			bitmapFont = new BitmapFont(new DataInputStream(
					getClass().getResourceAsStream("/res/font.ssf")));

			UiConstants.fontHeight = bitmapFont.lineHeight + bitmapFont.spacing;
		}

		// The in-game menu panel is eleven text lines tall.
		UiConstants.menuPanelHeight = 11 * UiConstants.fontHeight;

		// loadLogo also sets screenState to 5, so the canvas starts on the logo screen.
		loadLogo();
		loadHighScores();

		// The two rows refer to the Strings arrays themselves. With cityRow chosen at random from
		// 0 or 1 in resetGame, whichever row is picked bounds cityIndex.
		cityNames[0] = Strings.modeNames;
		cityNames[1] = Strings.modeLabels;

		// Decides whether main-menu entry 4 can be chosen.
		loadUrlFlag();

		stripColor = 0;
	}

	// debug overlay: ball trail, playfield arc and start/end vectors
	private void drawTrail(Graphics g) {

		// Trail points are fixed-point and are converted with FixedMath.toPixels. Start points are
		// plain pixels, and end points are fixed-point offsets from their start point.
		g.setClip(0, 0, 240, 320);

		// The trail is magenta and joins consecutive points, so 20 points give 19 segments.
		g.setColor(0xff00ff);
		for (int i = 0; i < trailX.length - 1; i++) {
			g.drawLine(this.offsetX + FixedMath.toPixels(trailX[i]), this.offsetY
					+ FixedMath.toPixels(trailY[i]), this.offsetX
					+ FixedMath.toPixels(trailX[i + 1]), this.offsetY
					+ FixedMath.toPixels(trailY[i + 1]));
		}

		// A fixed circle 158 pixels across with its box at table position (39, 244), shifted by
		// the view offset.
		g.drawArc(39 + this.offsetX, 109 + 135 + this.offsetY, 141 + 17, 141 + 17, 0, 360);

		// Each start point gets a 4-pixel square and a line to its start plus the paired end
		// offset.
		for (int i = 0; i < startPoints.size(); i++) {
			Vec2 p1 = (Vec2) startPoints.elementAt(i);
			g.fillRect(p1.x + this.offsetX - 2, p1.y + this.offsetY - 2, 4, 4);
			Vec2 p2 = (Vec2) endPoints.elementAt(i);

			g.drawLine(p1.x + this.offsetX, p1.y + this.offsetY, p1.x
					+ FixedMath.toPixels(p2.x) + this.offsetX, p1.y + FixedMath.toPixels(p2.y)
					+ this.offsetY);
		}
	}


	/**
	 * Game logic for the board advances inside paintScreen, so each paint of screen 0 is one game
	 * frame. repaint calls come from run() and, while loading, from the helper thread.
	 */
	public final void paint(Graphics g) {
		// Fetched anew on each paint because it wraps this paint's Graphics; drawBoard and
		// drawLoading use it for horizontal flips.
		directGraphics = DirectUtils.getDirectGraphics(g);

		try {
			// Cases 7 and 8 share drawOptions, and 2 and 6 share drawMainMenu; a screenState not
			// listed draws nothing.
			switch (screenState) {
			case 0:
				paintScreen(g);
				if (UiConstants.debug) {
					g.setColor(0xccea28);
					String dbg = "Mode " + turnState;
					// The value is appended with no separator, so turnState 1 with mode 3 shows "Mode
					// 13". A turnState outside 0 to 4 shows only "Mode n".
					switch (turnState) {
					case 0:
						dbg = dbg + "" + bumperCount;
						break;
					case 1:
						dbg = dbg + "" + mode;
						break;
					case 2:
						dbg = dbg + "" + rank;
						break;
					case 3:
						dbg = dbg + "" + nextStep;
						break;
					case 4:
						dbg = dbg + "" + dropCount;
					}
					g.drawString(dbg, 0, 0, 0);
				}
				break;
			case 1:
				drawBoard(g);
				drawOptionsMenu(g);
				break;

			case 2:
			case 6:

				drawMainMenu(g);

				break;
			case 3:
				drawConfirmDialog(g);
				break;
			case 4:
				drawLoading(g);
				break;

			case 5:
				drawSplash(g);
				break;
			case 7:
			case 8:
				drawOptions(g);
				break;

			case 9:
				// The intro text is wrapped on every paint and centred vertically; keys 6 and 7 in
				// keyPressed leave this screen.
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				TextBlock intro = new TextBlock(Strings.intro, 240
						- (margin << 1), UiConstants.fontHeight, 10,
						UiConstants.font, true);
				intro.setStyle((byte) 3, 0xffffff, 0, 0);
				intro.draw(g, margin, (320 - (UiConstants.fontHeight * intro.lines.length)) / 2);
				drawButtons(g, "", "", 3, 217, 300);
				break;

			case 10:
				drawHighScoreTable(g);
				break;

			case 11:
				g.setColor(0);
				TextBlock credits = new TextBlock(Strings.credits, 160,
						UiConstants.fontHeight, 10, UiConstants.font, true);
				credits.setStyle((byte) 3, 0xffffff, 0, 0);
				g.fillRect(0, 0, 240, 320);
				credits.draw(g, 40, (320 - (UiConstants.fontHeight * credits.lines.length)) / 2);

				// The credits stay up for one paint per step until creditsTicks reaches 50, then
				// switch to screen 2. The counter is not reset here, so the time shown depends on
				// its value on entry.
				if (creditsTicks < 50) {
					creditsTicks++;
				} else {
					startLoading((byte) 2);
				}
				break;
			}

			// Every branch ends with the full-screen clip restored.
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			logMessage("paint error!!!");
			e.printStackTrace();
		}
	}

	private void initResources() throws Exception {

		// loadStage records how far loading has got. It jumps from 2 to 7 and ends at 9 once
		// everything below has loaded.
		loadStage = 1;

		// resetGame runs before loadTables rebuilds the tables, so its state setters act on
		// whatever tables an earlier load left; each of them checks for null first.
		resetGame();

		loadStage = 2;
		// loadTables moves loadStage through 3 to 6 itself, so the bar keeps advancing during the
		// table read.
		loadTables();
		loadStage = 7;
		resetSpriteStates();
		// buildFlipperPaths needs the flipper lists that loadTables has just filled.
		buildFlipperPaths();
		loadDisplay();
		// ballInPlay is false after resetGame, so clampCamera pins the view to the table's right
		// and bottom limits.
		clampCamera();
		loadStage = 8;
		digitsImage = Image.createImage("/res/num.png");

		commaImage = Image.createImage("/res/comma.png");

		ballAnimation = new BallModel("/res/ball.dat", "/res/ball.png");
		// The strip holds ten equal glyphs side by side, so one digit is a tenth of its width.
		digitWidth = digitsImage.getWidth() / 10;
		digitHeight = digitsImage.getHeight();
		commaWidth = commaImage.getWidth();

		bannerImages = new Image[2];
		bannerImages[0] = Image.createImage("/res/car0.png");
		bannerImages[1] = Image.createImage("/res/car1.png");

		flipperImage = Image.createImage("/res/25.png");

		// The main title may take three lines; setTitle gives other texts two.
		setTitle(Strings.title);

		// playState 9 is the attract phase: paintScreen pans the view and sweeps highlight groups
		// until FIRE is pressed.
		playState = 9;
		panLeg = 0;

		ballsLeft = 3;
		loadStage = 9;

		sweepIndex = 0;
		sweepPause = 0;
		sweepWait = 0;
		sweepForward = true;

		// All quaternary entities and two main entities get state 5, which the draw methods render
		// animated.
		setAllQuaternaryStates((byte) 5);
		setMainEntityState(41842300, (byte) 5);
		setMainEntityState(-2129484401, (byte) 5);
		flipActive = false;
		chainCount = 0;
	}

	/**
	 * Drops images, the animation atlases and the view of every entity so they can be
	 * collected. Each table is null-checked because this may run before they were built.
	 */
	private void releaseResources() {
		// Only references are dropped here; the garbage collector call at the end is what gives
		// the memory back.
		digitsImage = null;
		bannerImages = null;
		// The ball animation's atlas is dropped before ball itself is dropped; afterwards it can
		// no longer be reached.
		if (ball != null)
			ball.animation.model.image = null;
		ball = null;
		if (displayAnimation != null)
			displayAnimation.model.image = null;
		displayAnimation = null;
		displayImage = null;

		// Only each view is dropped; the entities stay in their tables until loadTables replaces
		// them.
		if (entities != null) {
			for (int i = 0; i < entities.size(); i++) {
				Entity s = (Entity) entities.elementAt(i);
				s.view = null;
			}
		}
		if (mainEntities != null) {
			Enumeration k = mainEntities.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) mainEntities.get(k.nextElement());
				tmpE.view = null;
			}
		}
		if (secondaryEntities != null) {
			Enumeration k = secondaryEntities.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) secondaryEntities.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (tertiaryEntities != null) {
			Enumeration k = tertiaryEntities.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) tertiaryEntities.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (quaternaryEntities != null) {
			Enumeration k = quaternaryEntities.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) quaternaryEntities.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		// Collection is requested, then the thread yields before the next load allocates.
		System.gc();
		Thread.yield();
	}

    private void loadTables() {
        try {
            // All tables are recreated so a reload starts empty; displayScripts is cleared in
            // place instead of replaced.
            allSprites = null;
            entities = new Vector();
            tickSprites = new Vector();
            world = new PhysicsWorld();
            layerSwitches = new Hashtable();
            actionLists = new Hashtable();
            conditionLists = new Hashtable();
            railEntrances = new Hashtable();
            rails = new Hashtable();
            mainEntities = new Hashtable();
            secondaryEntities = new Hashtable();
            tertiaryEntities = new Hashtable();
            quaternaryEntities = new Hashtable();
            displayScripts.removeAllElements();
            initialRestitution = new Hashtable();
            // Gravity, step count and iteration count are set through static setters before any
            // body is added.
            PhysicsWorld.setGravity(
                    FixedMath.fromInt(0),
                    FixedMath.fromInt(100),
                    FixedMath.fromInt(0));
            PhysicsWorld.setStepCount(FixedMath.fromInt(33));
            PhysicsWorld.setIterations(6);
            rightFlippers.removeAllElements();
            leftFlippers.removeAllElements();
            // The stream holds, in order: a sprite total, the image list, entities with their
            // bodies, then paths. The reads below must keep this order.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/table.cdb"));
            loadStage = 3;
            // The leading int sizes allSprites, so it must be at least the sum of all bodyCount
            // values or the store at the end of the body loop fails.
            allSprites = new Sprite[stream.readInt()];
            int spriteIndex = 0;
            // Each image entry is a type byte and a file name. Each distinct name is loaded once,
            // so entities naming the same file share one Image.
            byte[] imageTypes = new byte[stream.readShort()];
            String[] imageNames = new String[imageTypes.length];
            Hashtable images = new Hashtable();
            for (int n = 0; n < imageTypes.length; ++n) {
                imageTypes[n] = stream.readByte();
                imageNames[n] = stream.readUTF();
                // Entries naming 2.png are loaded from 1.png instead.
                if (imageNames[n].equals("2.png")) {
                    imageNames[n] = "1.png";
                }
                if (!images.containsKey(imageNames[n])) {
                    images.put(imageNames[n], Image.createImage("/res/" + imageNames[n]));
                }
            }
            System.gc();
            Thread.yield();
            loadStage = 4;
            // Each entity record: id, image index, layer shift, x, y, then its bodies.
            short entityCount = stream.readShort();
            for (int n = 0; n < entityCount; ++n) {
                int entityId = stream.readInt();
                byte imageIndex = stream.readByte();
                // The image index must be below the image count read above; the entity takes that
                // entry's type and image.
                Entity entity = new Entity(entityId, imageTypes[imageIndex], (Image) images.get(imageNames[imageIndex]));
                if (n == 0) {
                    // tableHeight takes the height and tableWidth the width of the first entity's image.
                    tableHeight = entity.view.getHeight();
                    tableWidth = entity.view.getWidth();

                    // the first entity gets its own mutable copy of the image
                    Image copy = Image.createImage(tableWidth, tableHeight);
                    Graphics copyGraphics = copy.getGraphics();
                    copyGraphics.drawImage(entity.view, 0, 0, 0);
                    entity.view = copy;
                }
                // The stored byte is a shift, so layer is a one-bit mask. Only 1, 2 and 4 match
                // drawLayerBase, drawLayerMiddle and drawLayerTop; other values are never drawn by
                // those loops.
                entity.layer = (1 << stream.readByte());
                short x = stream.readShort();
                int y = stream.readShort();
                // The first entity is placed 66 pixels lower, the same 66 that clampCamera and
                // panView subtract from the lower view limit.
                if (n == 0) {
                    y += 66;
                }
                entity.place(x, y, entity.layer);
                // Each body record: sprite id, shape byte, shape data, kind byte, kind data, then
                // an event block.
                byte bodyCount = stream.readByte();
                for (int b = 0; b < bodyCount; b++) {
                    int spriteId = stream.readInt();
                    byte shapeType = stream.readByte();
                    Sprite sprite = new Sprite(spriteId, this);
                    // Each body starts on its entity's layer; the kind switch below may widen it
                    // to 3 or move it.
                    sprite.layerMask = (byte) entity.layer;
                    switch (shapeType) {
                        // Shape 0 is a segment from (v1, v2) to (v3, v4), stored as shape type 1.
                        case 0: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            int v3 = stream.readShort();
                            int v4 = stream.readShort();
                            sprite.setShape((byte) 1,
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v1), SHAPE_SCALE), FixedMath.div(FixedMath.fromInt(v2), SHAPE_SCALE)),
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v3), SHAPE_SCALE), FixedMath.div(FixedMath.fromInt(v4), SHAPE_SCALE)), 0);
                            break;
                        }

                        // Shape 1 is a circle centred at (v1, v2). Its third value is halved
                        // before it becomes the radius, e.g. 20 gives 10. Any other shape byte
                        // reads no data and sets no shape.
                        case 1: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            int v3 = stream.readShort() >> 1;
                            sprite.setShape((byte) 3,
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v1), SHAPE_SCALE), FixedMath.div(FixedMath.fromInt(v2), SHAPE_SCALE)),
                                    new Vec2(0, 0),
                                    FixedMath.div(FixedMath.fromInt(v3), SHAPE_SCALE));
                            break;
                        }
                    }
                    sprite.kind = stream.readByte();
                    // Extra data per kind: kind 0 reads two numbers and a flag, 1 reads a side
                    // byte, and 2 reads a link id as text. Other kinds read nothing more.
                    switch (sprite.kind) {
                        case 0: {
                            // Kind 0 restitution and limit are read as decimal text and parsed
                            // into fixed point.
                            sprite.restitution = FixedMath.parse(stream.readUTF());
                            sprite.maxValue = FixedMath.parse(stream.readUTF());
                            if (stream.readByte() == 0) {
                                sprite.layerMask = 3;
                            }
                            break;
                        }

                        case 1: {
                            sprite.restitution = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            sprite.side = stream.readByte();
                            sprite.layerMask = 3;
                            // Kind 1 and kind 2 sprites are indexed by id as a string. Kind 0
                            // sprites are found only through their entity and allSprites.
                            layerSwitches.put(sprite.id + "", sprite);
                            break;
                        }

                        case 2: {
                            // The link id is the path id that rails is keyed by, so handleEvent
                            // can find the rail this entrance starts.
                            sprite.linkId = Integer.parseInt(stream.readUTF());
                            sprite.restitution = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            sprite.layerMask = 2;
                            if (sprite.id == 1709364487) {
                                sprite.layerMask = 1;
                            }
                            railEntrances.put(sprite.id + "", sprite);
                            break;
                        }
                    }
                    // The event block is read even when empty, keeping the stream aligned for the
                    // next body.
                    readSection(sprite, stream);
                    entity.attach(sprite);
                    world.addBody(sprite);
                    // Each sprite's starting restitution is recorded as text, keyed by its id.
                    initialRestitution.put(sprite.id + "", sprite.restitution + "");
                    allSprites[spriteIndex] = sprite;
                    ++spriteIndex;
                }
                // Types 0, 8, 9 and 10 are kept only in their own tables and never enter entities,
                // so the layer loops never draw them. All other types, including 4 and 5, are
                // drawn.
                switch (entity.type) {
                    case 0: {
                        // Kept-out entity types all get mode 2; drawn types keep the mode the
                        // constructor gave them.
                        entity.mode = 2;
                        mainEntities.put(entity.id + "", entity);
                        break;
                    }

                    case 8: {
                        entity.mode = 2;
                        tertiaryEntities.put(entity.id + "", entity);
                        break;
                    }

                    case 9:
                        entity.mode = 2;
                        secondaryEntities.put(entity.id + "", entity);
                        break;

                    case 10:
                        entity.mode = 2;
                        quaternaryEntities.put(entity.id + "", entity);
                        break;
                    default:
                        addSprite(entity);
                        break;
                }
                // Types 4 and 5 are also listed here so that buildFlipperPaths can find their
                // sprites.
                if (entity.type == 4) {
                    rightFlippers.addElement(entity);
                }
                if (entity.type == 5) {
                    leftFlippers.addElement(entity);
                }
            }
            loadStage = 5;
            System.gc();
            Thread.yield();
            // The free-memory figure is read and not kept.
            final Runtime runtime = Runtime.getRuntime();
            runtime.freeMemory();
            short pathCount = stream.readShort();
            // per path: [0] = id, link flag and up to 8 linked path ids; [1] = point coordinates
            int[][][] paths = new int[pathCount][2][];
            for (int n = 0; n < pathCount; n++) {
                paths[n][0] = new int[10];
                int pathId = stream.readInt();
                paths[n][0][0] = pathId;
                // One byte of each path record is read and skipped.
                stream.readByte();
                byte linkFlag = stream.readByte();
                // Only a link flag of 0 keeps the links. Any other value marks the path with -1,
                // which also keeps it out of rails below.
                paths[n][0][1] = (linkFlag == 0) ? linkFlag : -1;
                // Exactly eight link texts are always read, so the stream stays aligned whether or
                // not they are used.
                for (int link = 0; link < 8; ++link) {
                    if (paths[n][0][1] == 0) {
                        paths[n][0][link + 2] = Integer.parseInt(stream.readUTF());
                    } else {
                        paths[n][0][link + 2] = -1;
                        stream.readUTF();
                    }
                }
                // Paths carry an event block too; passing null reads it without storing anything.
                readSection(null, stream);
                int pointCount = stream.readInt();
                // long point lists keep only every fifth point
                paths[n][1] = new int[(pointCount > 20 ? pointCount / 5 : pointCount) * 2];
                int coordIndex = 0;
                for (int point = 0; point < pointCount; ++point) {
                    if (pointCount > 20 && (point % 5 != 0 || coordIndex + 1 >= paths[n][1].length)) {
                        stream.readShort();
                        stream.readShort();
                    } else {
                        paths[n][1][coordIndex++] = FixedMath.fromInt(stream.readShort());
                        paths[n][1][coordIndex++] = FixedMath.fromInt(stream.readShort());
                    }
                }
            }
            loadStage = 6;
            // Each linked path becomes one rail whose points are its own followed by those of
            // every linked path, in link order.
            for (int n = 0; n < paths.length; ++n) {
                int count = 0;
                // merged holds up to 100 ints, so own and linked points together must stay within
                // 50 points; -1 marks unused slots.
                final int[] merged = new int[100];
                for (int k = 0; k < merged.length; ++k) {
                    merged[k] = -1;
                }
                if (paths[n][0][1] == 0) {
                    for (int k = 0; k < paths[n][1].length; ++k) {
                        merged[count++] = paths[n][1][k];
                    }
                    // append the points of every linked path
                    for (int link = 0; link < 8; ++link) {
                        if (paths[n][0][link + 2] != -1) {
                            for (int other = 0; other < paths.length; ++other) {
                                if (paths[other][0][0] == paths[n][0][link + 2]) {
                                    for (int k = 0; k < paths[other][1].length; ++k) {
                                        merged[count++] = paths[other][1][k];
                                    }
                                }
                            }
                        }
                    }
                    Effect effect = new Effect(paths[n][0][0]);
                    // The length is the count of slots that are not -1; the copy takes that many
                    // slots from the start, where they were filled contiguously.
                    int used = 0;
                    for (int k = 0; k < merged.length; ++k) {
                        if (merged[k] != -1) {
                            ++used;
                        }
                    }
                    final int[] points = new int[used];
                    for (int k = 0; k < points.length; ++k) {
                        points[k] = merged[k];
                    }
                    // setPoints receives the flat x, y list; drawRails later reads rail.points as
                    // Vec2 entries.
                    effect.setPoints(points);
                    world.addListener(effect);
                    // rails is keyed by path id text, the same text handleEvent builds from a
                    // sprite's linkId.
                    rails.put(effect.id + "", effect);
                }
            }
            stream.close();
            // These lookups run after every body is in allSprites; an id not in the table leaves
            // the field null, which the users of these fields check.
            playerWidget = findSprite(-1267346286);
            cursorWidget = findSprite(414998363);
            rightTile = findSprite(-960183416);
            holeSprites = new Sprite[4];
            final int[] buttonIds = new int[]{-1669908746, -1263613789, -1981960918, -1698465452};
            for (int n = 0; n < holeSprites.length; ++n) {
                holeSprites[n] = findSprite(buttonIds[n]);
            }
        } catch (Exception e) {
            logMessage("initTable error");
            e.printStackTrace();
            e.getMessage();
        }
        System.gc();
        Thread.yield();
    }

    private void spawnBall() {
        // Ball is given -1 for its first two arguments. The layer loops skip any entity whose id
        // is -1, and drawBoard draws the ball itself.
        ball = new Ball(-1, -1, (byte) 7, this);
        // Being in entities also puts the ball within reach of findEntity, resetHits,
        // clearHitCounts and clearTimers.
        entities.addElement(ball);
    }

    /**
     * For every sprite of every flipper entity, precomputes 24 positions swung around the segment
     * start, so the flipper moves by table lookup instead of rotation each frame. Right flippers
     * turn by positive angles and left ones by negative.
     */
    private void buildFlipperPaths() {
        rightFlipperSteps = new Hashtable();
        rightFlipperCentres = new Hashtable();
        leftFlipperAxes = new Hashtable();
        rightFlipperAxes = new Hashtable();
        leftFlipperSteps = new Hashtable();
        leftFlipperCentres = new Hashtable();
        if (rightFlippers != null) {
            for (int i = 0; i < rightFlippers.size(); i++) {
                Entity entity;
                if ((entity = (Entity) rightFlippers.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {

                            // Every sprite starts at step 0, its resting sample.
                            rightFlipperSteps.put(sprite.getKey() + "", "0");

                            Vec2 start = ((MotionModel) sprite.model).getStart();
                            Vec2 end = ((MotionModel) sprite.model).getEnd();

                            // 24 samples rotated step by step around the segment start
                            Vec2[] centres = new Vec2[24];
                            Vec2[] axes = new Vec2[24];

                            for (int n = 0; n < centres.length; ++n) {
                                centres[n] = new Vec2();
                                axes[n] = new Vec2();
                            }

                            // Sample 0 is the segment midpoint. The offset from the start to the
                            // midpoint is then rotated around the start by n * 2 for n = 1..23, so
                            // sample 23 uses fromInt(46).
                            centres[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);

                            // axes[0] is the sprite's current axis.
                            axes[0].set(sprite.model.axis);

                            Vec2 offset = new Vec2(centres[0]);
                            offset.subtract(start);
                            Vec2 centre = new Vec2();
                            Vec2 axis = new Vec2();
                            for (int n = 1; n < centres.length; ++n) {
                                centre.set(offset);
                                centre.rotate(FixedMath.fromInt(n * 0x2));
                                centre.add(start);
                                centres[n].set(centre);

                                // Each axis is rotated by the same amount as its centre, so
                                // axes[n] pairs with centres[n].
                                axis.set(axes[0]);
                                axis.rotate(FixedMath.fromInt(n * 0x2));
                                axes[n].set(axis);
                            }
                            // Centres go to rightFlipperCentres and axes to rightFlipperAxes, both keyed by
                            // the sprite key.
                            rightFlipperCentres.put(sprite.getKey() + "", centres);
                            rightFlipperAxes.put(sprite.getKey() + "", axes);
                        }
                    }
                }
            }
        }

        if (leftFlippers != null) {
            for (int i = 0; i < leftFlippers.size(); i++) {
                Entity entity;
                if ((entity = (Entity) leftFlippers.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {
                            leftFlipperSteps.put(sprite.getKey() + "", "0");

                            Vec2 start = ((MotionModel) sprite.model).getStart();
                            Vec2 end = ((MotionModel) sprite.model).getEnd();

                            // same as above, rotated the other way
                            Vec2[] centres = new Vec2[24];
                            Vec2[] axes = new Vec2[24];

                            for (int n = 0; n < centres.length; ++n) {
                                centres[n] = new Vec2();
                                axes[n] = new Vec2();
                            }
                            centres[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);
                            axes[0].set(sprite.model.axis);
                            Vec2 offset = new Vec2(centres[0]);
                            offset.subtract(start);
                            Vec2 centre = new Vec2();
                            Vec2 axis = new Vec2();
                            for (int n = 1; n < centres.length; ++n) {
                                centre.set(offset);
                                centre.rotate(-FixedMath.fromInt(n * 0x2));
                                centre.add(start);
                                centres[n].set(centre);
                                axis.set(axes[0]);
                                axis.rotate(-FixedMath.fromInt(n * 0x2));
                                axes[n].set(axis);
                            }
                            // In this block the centres go to leftFlipperCentres and the axes to
                            // leftFlipperAxes.
                            leftFlipperCentres.put(sprite.getKey() + "", centres);
                            leftFlipperAxes.put(sprite.getKey() + "", axes);
                        }
                    }
                }
            }
        }
    }

    private void stepBoard() {
        // Physics advances only while no hole holds the ball.
        if (!ball.held) {
            // One step of UiConstants.TIME_STEP per game frame; nothing here scales it by
            // frameTime.
            world.step(UiConstants.TIME_STEP);
        }
    }

    private void addSprite(Entity entity) {
        if (entity != null) {
            // Null is ignored, so entities never holds null from this path.
            entities.addElement(entity);
        }
    }

    private void drawLayerBase(Graphics graphics, int x, int y) {
        // The base pass clears the whole screen to black before drawing layer 1.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, 240, 320);

        for (int i = 0; i < entities.size(); i++) {
            Entity entity;
            // Entities with id -1, which includes the Ball, are skipped here.
            if ((entity = (Entity) entities.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x1) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerMiddle(Graphics graphics, int x, int y) {
        // Layer 2 is drawn after the main, quaternary and secondary tables and the lower ball.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity;
            if ((entity = (Entity) entities.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x2) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerTop(Graphics graphics, int x, int y) {
        // Layer 4 is drawn last of the table layers, above the upper ball.
        for (int i = 0; i < entities.size(); i++) {
            Entity entity;
            if ((entity = (Entity) entities.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x4) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    public final void run() {
        try {
            while (running) {
                // Start of the frame, used below to measure frameTime.
                long timeUpdate = System.currentTimeMillis();
                switch (screenState) {
                    case 0x0:
                        // In cheat mode the held direction moves the forced ball point 6 pixels
                        // per frame, one direction at a time with up checked first.
                        if (cheatActive) {
                            if (upHeld) {
                                cheatY -= 0x6;
                            } else if (downHeld) {
                                cheatY += 0x6;
                            } else if (leftHeld) {
                                cheatX -= 0x6;
                            } else if (rightHeld) {
                                cheatX += 0x6;
                            }
                        }
                        break;
                    case 0x4:
                        // runLoading performs the whole load in this iteration; the helper thread
                        // keeps repainting meanwhile.
                        runLoading();
                        break;
                }
                repaint();
                // 50 ms between frames; the real frame length is measured into frameTime.
                Thread.sleep(0x32);
                frameTime = System.currentTimeMillis() - timeUpdate;
                // A code window lapses after 5000 ms even if no further key is pressed.
                if (codeTiming) {
                    if ((System.currentTimeMillis() - codeStartTime) > 0x1388) {
                        codeTiming = false;
                    }
                }
            }
        } catch (Exception e) {
            logMessage("run error!!!");
            e.printStackTrace();
        }
    }

    private void updateGame() {
        if (ball != null) {
            if (gatesRestoring) {
                // gateRestoreTicks counts 0 to 4 over five calls. The sixth call resets it and sets the
                // three widgets' restitution back to 1; rearmTicks follows the same count below.
                if (gateRestoreTicks < 0x5) {
                    ++gateRestoreTicks;
                } else {
                    gateRestoreTicks = 0x0;
                    gatesRestoring = false;
                    if (playerWidget != null) {
                        playerWidget.restitution = FixedMath.parse("1");
                    }
                    if (cursorWidget != null) {
                        cursorWidget.restitution = FixedMath.parse("1");
                    }
                    if (rightTile != null) {
                        rightTile.restitution = FixedMath.parse("1");
                    }
                }
            }

            if (holesRearming) {
                if (rearmTicks < 0x5) {
                    ++rearmTicks;
                } else {
                    rearmTicks = 0x0;
                    holesRearming = false;
                    if (holeSprites != null) {
                        for (int n = 0x0; n < holeSprites.length; ++n) {
                            holeSprites[n].state = 0x0;
                        }
                    }
                }
            }

            // The cheat position is applied before the physics step, so the ball starts each step
            // from it.
            if (cheatActive) {
                ball.setPosition(cheatX, cheatY);
            }

            stepBoard();
            ball.update();
            // The view follows the ball right after it moves.
            clampCamera();

            // Flippers move after the physics step, so a flipper kick is applied to the ball's new
            // position.
            updateFlippers();
            runTickScripts();

            // ball is checked again because the calls above run with it in use.
            if (ball != null && !ball.held) {
                tickTimer();
            }

            if (ball != null) {
                // The speed text is refreshed every frame even when it is not logged.
                speedText = FixedMath.format(ball.sprite.velocity.length());
                // The speed text is logged only when the speed exceeds fromInt(33).
                if (ball.sprite.velocity.length() > FixedMath.fromInt(33)) {
                    logMessage(speedText);
                }
            }
        }

        // chainCount counts frames after a flipper release, capped at 8; handlePlayKey clears
        // flipActive once it reaches 8.
        if (flipActive && chainCount < 0x8) {
            ++chainCount;
        }

        // The script step and hint counters advance even when there is no ball.
        tickScript();
        updateHint();
    }

    public final void hideNotify() {
        if (screenState == 0x0) {
            // Hiding the canvas during play opens the in-game menu, so play stays stopped on
            // return.
            menuOpen = true;
            setScreen((byte) 1);
        }
        if (soundOn) {
            if (currentSound != null) {
                if (currentSound.player != null) {
                    // The sound is paused only while its player is started.
                    if (currentSound.player.getState() == Player.STARTED) {
                        currentSound.stop();
                    }
                }
            }
        }
    }

    public final void showNotify() {
        // Because && binds tighter than ||, state 3 resumes sound only when previousScreen is 2.
        if (soundOn && (screenState == 0x2 || screenState == 0x6 || screenState == 0x8 || screenState == 0x7 || screenState == 0xA || screenState == 0x3 && previousScreen == 0x2) && titleMusic != null) {
            titleMusic.play(-0x1);
        }
    }

    /**
     * Replaces the platform mapping. keyPressed and keyReleased pass absolute key codes; codes 7
     * and 11 give 7, which no caller's switch handles, and unlisted codes give 10000.
     */
    public final int getGameAction(int keyCode) {
        // The low codes and the digit key codes 50, 56, 52, 54 and 53 ('2', '8', '4', '6', '5')
        // give the game actions UP, DOWN, LEFT, RIGHT and FIRE.
        switch (keyCode) {
            case 1:
            case 50:
                return UP;

            case 2:
            case 56:
                return DOWN;

            case 3:
            case 52:
                return LEFT;

            case 4:
            case 54:
                return RIGHT;

            case 5:
            case 6:
            case 53:
                return FIRE;

            case 7:
            case 11:
                return 7;

            default:
                return 10000;
        }
    }

      public final void keyReleased(int keyCode)
    {
        // Cleared first so the next press is accepted.
        keyDown = false;
        // Releases are handled only on screen 0; other screens ignore them.
        int action = getGameAction(Math.abs(keyCode));
        switch(screenState)
        {
        default:
            break;

        case 0: // '\0'
            // Outside playState 0 every state in both lists is forced to 0, whatever its value.
            // lowerFlippers resets only states at 1.
            if(playState == 0)
                handleKeyRelease(action);
            else
            if(rightFlippers != null && leftFlippers != null)
            {
                for(int j = 0; j < leftFlippers.size(); j++)
                    ((Entity)leftFlippers.elementAt(j)).state = 0;

                for(int k = 0; k < rightFlippers.size(); k++)
                    ((Entity)rightFlippers.elementAt(k)).state = 0;

            }
            break;
        }
    }

    private void handlePlayKey(int keyCode, int action)
    {
        // In cheat mode key 7 switches the display to the MIDlet's entry form.
        if(keyCode == 7 && cheatActive)
        {
            Pinball.instance.display.setCurrent(Pinball.instance.entryForm);
            return;
        }
        // Key 6 toggles menuOpen, switching between mode 1 when locked and mode 0 when not.
        if(keyCode == 6)
        {
            if(menuOpen)
            {
                menuOpen = false;
                setScreen((byte)0);
            } else
            {
                menuOpen = true;
                setScreen((byte)1);
            }
            return;
        }
        // Once eight frames have passed since the last release, the chain flag ends before the new
        // press is handled.
        if(flipActive && chainCount >= 8)
            flipActive = false;
        switch(action)
        {
        default:
            return;

        case UP:
            upHeld = true;
            // UP during turnState 4 spends a life through useLife.
            if(turnState == 4)
                useLife();
            return;

        case LEFT:
            leftHeld = true;
            // true selects leftFlippers.
            raiseFlippers(true);
            if(flipperSound == null)
                return;
            break;

        case RIGHT:
            rightHeld = true;
            raiseFlippers(false);
            if(flipperSound == null)
                return;
            break;

        case DOWN:
            downHeld = true;
            return;

        case FIRE:
            // While no ball is in play and launcherReady is set, FIRE starts the ball instead of
            // raising flippers.
            if(!ballInPlay && launcherReady)
            {
                startBall();
                return;
            }
            // Otherwise FIRE raises both lists together.
            raiseFlippers(true);
            raiseFlippers(false);
            if(flipperSound == null)
                return;
            break;
        }
        // Reached only for LEFT, RIGHT and FIRE with flipperSound non-null, because the earlier
        // returns cover the null case.
        flipperSound.play(1);
    }

    /**
     * Clears the held flag for the released arrow and lowers flippers; LEFT and RIGHT lower only
     * when every flipper on that side has left state 0.
     */
    private void handleKeyRelease(int action)
    {
        boolean flag;
        switch(action)
        {
        case UP:
            upHeld = false;
            return;

        case LEFT:
            leftHeld = false;
            // The release completes only when no entity in leftFlippers is still at 0. An empty
            // list counts as complete.
            for(int j = 0; j < leftFlippers.size(); j++)
                if(((Entity)leftFlippers.elementAt(j)).state == 0)
                    return;

            // flag selects the side passed to lowerFlippers: true for leftFlippers, false for
            // rightFlippers.
            flag = true;
            break;

        case DOWN:
            downHeld = false;
            return;

        case RIGHT:
            rightHeld = false;
            for(int l = 0; l < rightFlippers.size(); l++)
                if(((Entity)rightFlippers.elementAt(l)).state == 0)
                    return;

            flag = false;
            break;

        case FIRE:
            // FIRE lowers both lists: leftFlippers here, rightFlippers through the common call
            // below.
            lowerFlippers(true);
            flag = false;
            break;

        default:
            return;
        }
        lowerFlippers(flag);
        // Starts the eight-frame chain count that updateGame advances.
        flipActive = true;
        chainCount = 0;
    }

    /**
     * Moves states from 0 to 1 only. true picks leftFlippers and false picks rightFlippers; entities in
     * any other state are left as they are.
     */
    private void raiseFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < leftFlippers.size(); i++)
            {
                Entity entity = (Entity)leftFlippers.elementAt(i);
                if(entity.state == 0)
                    entity.state = 1;
            }

        } else
        {
            for(int j = 0; j < rightFlippers.size(); j++)
            {
                Entity entity = (Entity)rightFlippers.elementAt(j);
                if(entity.state == 0)
                    entity.state = 1;
            }

        }
    }

    /**
     * The reverse of raiseFlippers: states at 1 go back to 0, and other values are untouched.
     */
    private void lowerFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < leftFlippers.size(); i++)
            {
                Entity entity = (Entity)leftFlippers.elementAt(i);
                if(entity.state == 1)
                    entity.state = 0;
            }

        } else
        {
            for(int j = 0; j < rightFlippers.size(); j++)
            {
                Entity entity = (Entity)rightFlippers.elementAt(j);
                if(entity.state == 1)
                    entity.state = 0;
            }

        }
    }

    /**
     * Debug overlay: outlines the shape of every sprite of every drawn entity.
     */
    private void drawLinks(Graphics g)
    {
        if(entities != null)
        {
            for(int i = 0; i < entities.size(); i++)
            {
                Entity entity = (Entity)entities.elementAt(i);
                if(entity != null)
                {
                    for(Enumeration keys = entity.spriteTable.keys(); keys.hasMoreElements();)
                    {
                        Object key = keys.nextElement();
                        Sprite sprite = (Sprite)entity.spriteTable.get(key);
                        if(sprite != null)
                            drawShape(g, sprite);
                    }

                }
            }

        }
    }

    /**
     * Colour encodes state: green by default, red for state 2, white for state 3. Shape types other
     * than 1 to 3 draw nothing.
     */
    private void drawShape(Graphics g, Sprite sprite)
    {
        // 0xff00 is green.
        g.setColor(0xff00);
        if(sprite.state == 2)
            g.setColor(255, 0, 0);
        if(sprite.state == 3)
            g.setColor(0xffffff);
        g.setStrokeStyle(0);
        switch(sprite.shapeType)
        {
        default:
            break;

        case 1: // '\001'
            // Segment shapes draw start to end, shifted by the view offset.
            g.drawLine(offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getStart().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getStart().y), offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().y));
            break;

        case 2: // '\002'
            // Box shapes span centre plus and minus each half size; abs keeps the width positive.
            int left = offsetX + FixedMath.toPixels(sprite.model.centre.x - ((QuadBody)sprite.model).getHalfSize(0));
            int top = offsetY + FixedMath.toPixels(sprite.model.centre.y - ((QuadBody)sprite.model).getHalfSize(1));
            int right = offsetX + FixedMath.toPixels(sprite.model.centre.x + ((QuadBody)sprite.model).getHalfSize(0));
            int bottom = offsetY + FixedMath.toPixels(sprite.model.centre.y + ((QuadBody)sprite.model).getHalfSize(1));
            g.drawRect(left, top, Math.abs(right - left), Math.abs(bottom - top));
            break;

        case 3: // '\003'
            int cx = offsetX + FixedMath.toPixels(sprite.model.centre.x);
            int cy = offsetY + FixedMath.toPixels(sprite.model.centre.y);
            // Circle shapes use the SquareBody radius.
            int radius = FixedMath.toPixels(((SquareBody)sprite.model).radius);
            g.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
            break;
        }
    }

    /**
     * Debug overlay: draws every rail as a yellow polyline in table coordinates shifted by the
     * view.
     */
    private void drawRails(Graphics g)
    {
        g.setColor(0xffff00);
        for(Enumeration keys = rails.keys(); keys.hasMoreElements();)
        {
            Object key = keys.nextElement();
            Effect rail = (Effect)rails.get(key);
            // Each point is joined to the next; an array of fewer than two points draws nothing.
            for(int i = 0; i < rail.points.length - 1; i++)
            {
                int x1 = FixedMath.toPixels(rail.points[i].x);
                int y1 = FixedMath.toPixels(rail.points[i].y);
                int x2 = FixedMath.toPixels(rail.points[i + 1].x);
                int y2 = FixedMath.toPixels(rail.points[i + 1].y);
                g.drawLine(offsetX + x1, offsetY + y1, offsetX + x2, offsetY + y2);
            }

        }

    }

    /**
     * Scrolls the view to follow the ball, or pins it to the start corner when the ball is not in play.
     */
    private void clampCamera()
    {
        if(ballInPlay)
        {
            if(ball == null)
                return;
            // The view scrolls so the ball sits at screen x 120, but never past 240 - tableWidth.
            // With tableWidth 300, offsetX 0 and posX 200, the shift would give -80, so it stops
            // at -60.
            if(offsetX + ball.posX > 120)
            {
                if(offsetX - (ball.posX + offsetX - 120) > 240 - tableWidth)
                    offsetX -= ball.posX + offsetX - 120;
                else
                    offsetX = 240 - tableWidth;
            }
            // With posX 10 and offsetX -50, the ball is at -40 on screen, so offsetX gains 160 to
            // reach 110 and is then capped at 0.
            if(offsetX + ball.posX < 120)
            {
                if(offsetX < 0)
                    offsetX += 120 - (offsetX + ball.posX);
                if(offsetX > 0)
                    offsetX = 0;
            }
            // Vertically the ball is kept at screen y 160, between the lower limit 320 -
            // tableHeight - 66 and the upper limit -39.
            if(offsetY + ball.posY > 160)
            {
                if(offsetY > 320 - tableHeight - 66)
                    offsetY -= (offsetY + ball.posY) - 160;
                if(offsetY < 320 - tableHeight - 66)
                    offsetY = 320 - tableHeight - 66;
            }
            if(offsetY + ball.posY < 160)
            {
                if(offsetY < -39)
                    offsetY += 160 - (offsetY + ball.posY);
                if(offsetY > -39)
                    offsetY = -39;
            }
        } else
        {
            // With no ball in play the view shows the table's right and bottom edges, where
            // drawBoard puts the launcher.
            offsetX = 240 - tableWidth;
            offsetY = 320 - tableHeight - 66;
        }
    }

    /**
     * Steps the entity's sprites along their paths and kicks the ball away on the first contact.
     */
    private void advanceLeftFlipper(Entity entity)
    {
        if(entity == null || ball == null)
        {
            return;
        }
        // While the ball is frozen no flipper moves and the stored step stays as it is.
        if(ball.sprite.frozen)
        {
            return;
        }
        Enumeration keys = entity.spriteTable.keys();
        
        // ended stops the walk after the first sprite that touches the ball; the entity's later
        // sprites skip this frame.
        boolean ended = false;
        
        while( keys.hasMoreElements())
        {
            if(ended)
            {
                return;
            }
            
            Object key = keys.nextElement();
            Sprite sprite = (Sprite)entity.spriteTable.get(key);
            if(sprite == null)
            {
                continue;
            }
            
            Vec2 centres[] = (Vec2[])leftFlipperCentres.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
            Vec2 axes[] = (Vec2[])leftFlipperAxes.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
            Vec2 start = ((MotionModel)sprite.model).getStart();
            // A sprite is stepped only when both its centre and axis tables exist. Otherwise
            // its index is left untouched.
            if(centres != null && axes != null)
            {
                // The path index is kept in leftFlipperSteps as a decimal string under the same key as
                // the centre and axis tables. A missing or non-numeric entry makes parseInt
                // throw.
                int i = Integer.parseInt((String)leftFlipperSteps.get((new StringBuffer()).append("").append(sprite.getKey()).toString()));
                do
                {
                    // The index climbs by 2 to at most 46 and reads the arrays at i / 2. Each
                    // centre table therefore needs 23 entries, and each axis table 24 once the
                    // capped look-ahead below is counted.
                    if(i >= 46)
                        break;
                    sprite.model.setCentre(centres[i / 2]);
                    sprite.model.setAxis(axes[i / 2]);
                    sprite.model.step();
                    i += 2;
                    if(!Body.collides((QuadBody)sprite.model, (SquareBody)ball.sprite.model))
                        continue;
                    ended = true;
                    Vector vector = new Vector();
                    Body.collide((QuadBody)sprite.model, (SquareBody)ball.sprite.model, vector);
                    // The first contact point gives the lever length measured from the pivot at
                    // the segment start.
                    BoundsPair hit = (BoundsPair)vector.elementAt(0);
                    Vec2 push = new Vec2(hit.point);
                    Vec2 origin = new Vec2(start.x, start.y);
                    push.subtract(origin);
                    int strength = push.length();
                    // Two particular entities halve the kick.
                    if(entity.id == 2028997330 || entity.id == -1841199380)
                        strength /= 2;
                    // Strength falls linearly with progress; at i 10 the factor is 36/46.
                    strength *= 46 - i;
                    strength /= 46;
                    // The direction comes from the axis three samples ahead, capped at sample 23.
                    push.set(axes[i / 2 + 3 <= 23 ? i / 2 + 3 : 23]);
                    push.normalize();
                    push.scale(-FixedMath.fromInt(2));
                    push.scale(strength);
                    Vec2 impulse = new Vec2();
                    impulse.add(push);
                    // The impulse is three times the scaled push.
                    impulse.scale(FixedMath.fromInt(3));
                    ball.sprite.applyImpulse(impulse.x, impulse.y);
                    // The ball is set on the line from the pivot through its centre, at distance
                    // 46 - i from the pivot, so it is not left inside the flipper.
                    Vec2 correction = new Vec2(ball.sprite.model.centre);
                    correction.subtract(origin);
                    correction.setLength(FixedMath.fromInt(46 - i));
                    correction.add(origin);
                    ball.sprite.model.centre.set(correction);
                    ball.update();
                    break;
                } while(true);
                // Stored back even after a hit, so the next call resumes from this index. Once the
                // index reaches 46 the sprite no longer moves until resetLeftFlipper sets it to 0.
                leftFlipperSteps.put((new StringBuffer()).append("").append(sprite.getKey()).toString(), (new StringBuffer()).append("").append(i).toString());
            }
        }
    }

    /**
     * Returns each moved sprite to sample 0 in a single step. A sprite already at 0 is not moved,
     * but its step text is written again.
     */
    private void resetLeftFlipper(Entity entity)
    {
        if(entity != null)
        {
            // A frozen ball keeps every flipper where it is.
            if(ball != null && ball.sprite.frozen)
                return;
            for(Enumeration keys = entity.spriteTable.keys(); keys.hasMoreElements();)
            {
                Object key = keys.nextElement();
                Sprite sprite = (Sprite)entity.spriteTable.get(key);
                if(sprite != null)
                {
                    int i = Integer.parseInt((String)leftFlipperSteps.get((new StringBuffer()).append("").append(sprite.getKey()).toString()));
                    if(i > 0)
                    {
                        i = 0;
                        Vec2 centres[] = (Vec2[])leftFlipperCentres.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
                        Vec2 axes[] = (Vec2[])leftFlipperAxes.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
                        sprite.model.setCentre(centres[0]);
                        sprite.model.setAxis(axes[0]);
                        sprite.model.step();
                    }
                    leftFlipperSteps.put((new StringBuffer()).append("").append(sprite.getKey()).toString(), (new StringBuffer()).append("").append(i).toString());
                }
            }

        }
    }

    public final void keyPressed(int keyCode)
    {
        // Only one key is handled until keyReleased clears keyDown, so a second key pressed
        // meanwhile is ignored.
        if(keyDown)
            return;
        keyDown = true;
        // Negative key codes are folded to positive before mapping.
        keyCode = Math.abs(keyCode);
        int action = getGameAction(keyCode);
        
        switch(screenState)
        {
        default:
            break;

        case 5: // '\005'
            // Each key press advances logoIndex and restarts logoTicks at 0.
            logoIndex++;
            logoTicks = 0;
            break;

        case 9: // '\t'
            // Key 6 or 7 picks sound on or off. Both then go to mode 6 and notify titleMusic
            // with -1.
            if(keyCode == 6)
            {
                soundOn = true;
                setScreen((byte)6);
                if(titleMusic != null)
                    titleMusic.play(-1);
            } else
            if(keyCode == 7)
            {
                soundOn = false;
                setScreen((byte)6);
                if(titleMusic != null)
                    titleMusic.play(-1);
            }
            break;

        // The high-score table scrolls with UP and DOWN and closes with 7.
        case 10: // '\n'
            scrollList(keyCode, action);
            break;

        case 11: // '\013'
            // On the credits screen FIRE skips straight to loading the menus.
            if(action == FIRE)
                startLoading((byte)2);
            break;

        case 1: // '\001'
            handleMenuKey(keyCode, action);
            break;

        case 2: // '\002'
            handleMainMenuKey(action);
            break;

        case 6: // '\006'
            // On screen 6 key 6 returns at once, skipping the code check below.
            if(keyCode == 6)
                return;
            if(action == FIRE)
            {
                setScreen((byte)2);
                tickerScroll = 0;
            }
            break;

        case 7: // '\007'
        case 8: // '\b'
            if(keyCode == 7)
            {
                // Key 7 returns to the mode saved in previousScreen without passing the key on.
                setScreen(previousScreen);
                return;
            }
            // pageText pages with the key; the last argument is 1.
            if(pageText != null)
                pageText.onKey(keyCode, action, (byte)1);
            break;

        case 3: // '\003'
            handleConfirmKey(keyCode);
            break;

        case 0: // '\0'
            switch(playState)
            {
            case 0: // '\0'
                // Normal play: flippers, launch, menu and cheats go through handlePlayKey.
                handlePlayKey(keyCode, action);
                break;

            case 1: // '\001'
            case 8: // '\b'
                if(keyCode == 6)
                {
                    if(menuOpen)
                    {
                        menuOpen = false;
                        setScreen((byte)0);
                    } else
                    {
                        menuOpen = true;
                        setScreen((byte)1);
                    }
                    return;
                }
                // Leaving this phase requires no ball in play and launcherReady. playState goes back
                // to 0 before startBall runs.
                if(action == FIRE && !ballInPlay && launcherReady)
                {
                    playState = 0;
                    setScriptIndex((byte)-1);
                    startBall();
                }
                break;

            case 3: // '\003'
                if(keyCode == 6)
                {
                    if(menuOpen)
                    {
                        menuOpen = false;
                        setScreen((byte)0);
                    } else
                    {
                        menuOpen = true;
                        setScreen((byte)1);
                    }
                    return;
                }
                // Name entry letters are handled by handleNameKey.
                handleNameKey(action);
                break;

            case 9: // '\t'
                if(keyCode == 6)
                {
                    if(menuOpen)
                    {
                        menuOpen = false;
                        setScreen((byte)0);
                    } else
                    {
                        menuOpen = true;
                        setScreen((byte)1);
                    }
                    return;
                }
                if(action == FIRE)
                {
                    setAllQuaternaryStates((byte)2);
                    setAllMainStates((byte)2);
                    setScriptIndex((byte)5);
                    // playState is set to 1 before clampCamera, so the next FIRE press is handled
                    // by the playState 1 branch.
                    playState = 1;
                    clampCamera();
                    if(readySound != null)
                        readySound.play(1);
                }
                break;

            case 7: // '\007'
                if(keyCode == 6)
                {
                    if(menuOpen)
                    {
                        menuOpen = false;
                        setScreen((byte)0);
                    } else
                    {
                        menuOpen = true;
                        setScreen((byte)1);
                    }
                    return;
                }
                if(racePlayer != null)
                    racePlayer.handleKey(action);
                break;

            case 10: // '\n'
                handleRouletteKey(keyCode, action);
                break;

            default:
                if(keyCode == 6)
                {
                    if(menuOpen)
                    {
                        menuOpen = false;
                        setScreen((byte)0);
                    } else
                    {
                        menuOpen = true;
                        setScreen((byte)1);
                    }
                    return;
                }
                break;
            }
            break;
        }
        // Digits typed within five seconds are collected and checked against the cheat codes below.
        if(!codeTiming)
        {
            codeTiming = true;
            codeStartTime = System.currentTimeMillis();
            cheatDigits = new StringBuffer();
        }
        // Only digit keys add to the code buffer; other keys still open or extend the window.
        switch(keyCode)
        {
        default:
            break;

        case 48: // '0'
            cheatDigits.append("0");
            break;

        case 49: // '1'
            cheatDigits.append("1");
            break;

        case 50: // '2'
            cheatDigits.append("2");
            break;

        case 51: // '3'
            cheatDigits.append("3");
            break;

        case 52: // '4'
            cheatDigits.append("4");
            break;

        case 53: // '5'
            cheatDigits.append("5");
            break;

        case 54: // '6'
            cheatDigits.append("6");
            break;

        case 55: // '7'
            cheatDigits.append("7");
            break;

        case 56: // '8'
            cheatDigits.append("8");
            break;

        case 57: // '9'
            cheatDigits.append("9");
            break;
        }
        // The window is checked after the append, so a digit typed after 5000 ms is thrown away
        // with the rest of the buffer.
        if(System.currentTimeMillis() - codeStartTime > 5000L)
        {
            codeTiming = false;
            cheatDigits = new StringBuffer();
        }
        // This code turns debug on and sets lives to 999; resetGame turns debug off again.
        if(cheatDigits.toString().equals("13799731"))
        {
            UiConstants.debug = true;
            lives = 999;
        }
        // Every code below works only once UiConstants.debug is set.
        if(!UiConstants.debug)
            return;
        if(cheatDigits.toString().equals("77"))
        {
            // Turning on records the ball's pixel position. With ball null nothing toggles, but
            // the buffer is still cleared.
            if(!cheatActive && ball != null)
            {
                cheatActive = true;
                cheatX = FixedMath.toPixels(ball.sprite.model.centre.x);
                cheatY = FixedMath.toPixels(ball.sprite.model.centre.y);
            } else
            if(cheatActive && ball != null)
            {
                cheatActive = false;
            }
            cheatDigits = new StringBuffer();
            codeTiming = false;
        }
        // Single-digit codes such as "9" and "8" fire on the first digit of a fresh buffer, and
        // "1" below does the same when turnState is 1.
        if(turnState == 0 && bumperCount == 0)
        {
            if(cheatDigits.toString().equals("9"))
            {
                changeCity(true);
                cheatDigits = new StringBuffer();
                codeTiming = false;
                return;
            }
            // Codes 321, 213 and 312 set the same entities, timer, nextStep and script as choices
            // 0, 1 and 4 of opcode 33. Codes 132 and 231 match choices 2 and 3 except that they
            // set the target sprite's state to 0 instead of its blockTimer. Each of these also
            // moves to turnState 3 first.
            if(cheatDigits.toString().equals("123"))
            {
                setAllMainStates((byte)2);
                setMainEntityState(-342701976, (byte)3);
                setTurnState((byte)1);
                setScriptIndex((byte)4);
                setSecondaryEntityState(997565133, (byte)3);
                cheatDigits = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(cheatDigits.toString().equals("321"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllMainStates((byte)2);
                setScriptIndex((byte)6);
                setMainEntityState(-1975016202, (byte)4);
                setMainEntityState(-1772968300, (byte)4);
                startTimer(30000L);
                nextStep = 1;
                cheatDigits = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(cheatDigits.toString().equals("213"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllMainStates((byte)2);
                setScriptIndex((byte)10);
                setMainEntityState(1610963651, (byte)4);
                setMainEntityState(1860627295, (byte)4);
                startTimer(30000L);
                nextStep = 11;
                cheatDigits = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(cheatDigits.toString().equals("132"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllMainStates((byte)2);
                setScriptIndex((byte)14);
                setMainEntityState(824485276, (byte)4);
                startTimer(30000L);
                nextStep = 31;
                Sprite target;
                if((target = findSprite(-279726673)) != null)
                {
                    target.state = 0;
                }
				// Codes 132, 231 and 312 return without clearing cheatDigits, so later digits
				// append to them until the window lapses.
				return;
            }
			if(cheatDigits.toString().equals("231"))
			{
				clearTimers();
				setTurnState((byte)3);
				setAllMainStates((byte)2);
				setMainEntityState(-1772968300, (byte)4);
				startTimer(10000L);
				nextStep = 21;
				setScriptIndex((byte)22);
				Sprite target = findSprite(-1470348462);
				if(target != null)
					target.state = 0;
				return;
			}
			if(cheatDigits.toString().equals("312"))
			{
				clearTimers();
				setTurnState((byte)3);
				setAllMainStates((byte)2);
				setMainEntityState(1610963651, (byte)4);
				startTimer(20000L);
				nextStep = 41;
				setScriptIndex((byte)26);
				return;
			}
			if(cheatDigits.toString().equals("8"))
			{
				// Code 8 sets bumperCount 22, several main entities, a 40-second timer and script
				// 12, without changing turnState.
				bumperCount = 22;
				setMainEntityState(-1975016202, (byte)2);
				setMainEntityState(1555059781, (byte)4);
				setMainEntityState(-1975016202, (byte)4);
				setMainEntityState(-1772968300, (byte)4);
				setMainEntityState(1860627295, (byte)2);
				startTimer(40000L);
				setScriptIndex((byte)12);
				cheatDigits = new StringBuffer();
				codeTiming = false;
			}
        } else
        if(turnState == 1 && mode == 0)
        {
            if(cheatDigits.toString().equals("1"))
            {
                countdown = 0;
                cheatDigits = new StringBuffer();
                codeTiming = false;
            } else
            if(cheatDigits.toString().equals("2"))
            {
                countdown = 0;
                setTurnState((byte)0);
                setMainEntityState(-1975016202, (byte)2);
                setMainEntityState(-932629294, (byte)3);
                setMainEntityState(-342701976, (byte)2);
                setMainEntityState(1860627295, (byte)4);
                setScriptIndex((byte)0);
                clearTimers();
                cheatDigits = new StringBuffer();
                codeTiming = false;
            }
        }
    }

	/**
	 * Mirror of advanceLeftFlipper using the right-hand tables. Two entities divide the kick by 2
	 * and 4, and the axis push is scaled by -fromInt(-2), the opposite sign of the left side, so
	 * the ball is thrown the other way.
	 */
	private void advanceRightFlipper (Entity entity)
	{
		if (entity != null)
		{
			if (ball != null)
			{
				// A frozen ball keeps every flipper where it is.
				if (this.ball.sprite.frozen)
				{
					return;
				}

				Enumeration keys = entity.spriteTable.keys ();
				// Set once a sprite touches the ball; the entity's remaining sprites wait for the
				// next frame.
				boolean ended = false;

				while (keys.hasMoreElements ())
				{
					if (ended)
					{
						return;
					}

					Object key = keys.nextElement ();
					Sprite sprite;
					if ((sprite = (Sprite)entity.spriteTable.get (key)) != null)
					{
						Vec2[] centres = (Vec2[])this.rightFlipperCentres.get (
								new StringBuffer ().append ("").append (sprite.getKey ()).toString ());
						Vec2[] axes = (Vec2[])this.rightFlipperAxes.get (
								new StringBuffer ().append ("").append (sprite.getKey ()).toString ());

						MotionModel segment = (MotionModel)sprite.model;
						Vec2 start = segment.getStart ();

						if (centres != null && axes != null)
						{
							// rightFlipperSteps holds each sprite's path step as a decimal string
							// from 0 to 46. A missing entry makes parseInt throw.
							int step = Integer.parseInt ((String)this.rightFlipperSteps.get (
									new StringBuffer ().append ("").append (sprite.getKey ()).toString ()));

							// step the sprite along its path until it hits the ball
							while (step < 46)
							{
								// step advances by 2 and indexes the tables at step / 2, so a full
								// swing takes 23 frames.
								sprite.model.setCentre (centres[step / 2]);
								sprite.model.setAxis (axes[step / 2]);
								sprite.model.step ();
								step += 2;

								if (Body.collides ((QuadBody)sprite.model,
										(SquareBody)this.ball.sprite.model))
								{
									ended = true;

									Vector contacts = new Vector ();
									Body.collide ((QuadBody)sprite.model,
											(SquareBody)this.ball.sprite.model,
											contacts);
									BoundsPair hit = (BoundsPair)contacts
											.elementAt (0);
									Vec2 push = new Vec2 (hit.point);
									Vec2 origin = new Vec2 (start.x,
											start.y);
									push.subtract (origin);

									int offset = push.length ();
									if (entity.id == -2134082004)
									{
										offset /= 2;
									}
									else if (entity.id == -1733051872)
									{
										offset /= 4;
									}

									// The kick fades with progress: hitting at step 20 keeps 26/46
									// of the length.
									offset = offset * (46 - step) / 46;
									push.set (axes[step / 2 + 3 > 23
											? 23
											: step / 2 + 3]);
									push.normalize ();
									push.scale (-FixedMath.fromInt (-2));
									push.scale (offset);
									Vec2 impulse = new Vec2 ();
									impulse.add (push);
									impulse.scale (FixedMath.fromInt (3));
									this.ball.sprite.applyImpulse (impulse.x, impulse.y);
									Vec2 correction = new Vec2 (
											this.ball.sprite.model.centre);
									correction.subtract (origin);
									correction.setLength (FixedMath.fromInt (46 - step));
									correction.add (origin);
									this.ball.sprite.model.centre.set (correction);
									this.ball.update ();
									break;
								}
							}

							// The step is stored even after a hit, so the next frame continues
							// from it.
							this.rightFlipperSteps.put (
									new StringBuffer ().append ("").append (
											sprite.getKey ()).toString (),
									new StringBuffer ().append ("").append (step).toString ());
						}
					}
				}
			}
		}
	}

	/**
	 * Same as resetLeftFlipper, for the right-hand tables.
	 */
	private void resetRightFlipper (Entity entity)
	{
		if (entity != null)
		{
			if (this.ball != null && this.ball.sprite.frozen)
			{
				return;
			}

			Enumeration keys = entity.spriteTable.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Sprite sprite;
				if ((sprite = (Sprite)entity.spriteTable.get (key)) != null)
				{
					int step = Integer.parseInt ((String)this.rightFlipperSteps.get (
							new StringBuffer ().append ("").append (sprite.getKey ()).toString ()));

					if (step > 0)
					{
						step = 0;

						Vec2[] centres = (Vec2[])this.rightFlipperCentres.get (
								new StringBuffer ().append ("").append (sprite.getKey ()).toString ());
						Vec2[] axes = (Vec2[])this.rightFlipperAxes.get (
								new StringBuffer ().append ("").append (sprite.getKey ()).toString ());

						sprite.model.setCentre (centres[0]);
						sprite.model.setAxis (axes[0]);
						sprite.model.step ();
					}

					this.rightFlipperSteps.put (
							new StringBuffer ().append ("").append (sprite.getKey ()).toString (),
							new StringBuffer ().append ("").append (step).toString ());
				}
			}
		}
	}

	/**
	 * Entities in state 1 advance along their path and those in state 0 return to its start.
	 * Nothing moves while ball is null.
	 */
	private void updateFlippers ()
	{
		if (leftFlippers != null)
		{
			for (int i = 0; i < leftFlippers.size (); ++i)
			{
				Entity entity;
				if ((entity = (Entity)leftFlippers.elementAt (i)) != null)
				{
					if (this.ball != null)
					{
						if (entity.state == 1)
						{
							advanceLeftFlipper (entity);
						}
						else if (entity.state == 0)
						{
							resetLeftFlipper (entity);
						}
					}
				}
			}
		}

		if (rightFlippers != null)
		{
			for (int i = 0; i < rightFlippers.size (); ++i)
			{
				Entity entity;
				if ((entity = (Entity)rightFlippers.elementAt (i)) != null)
				{
					if (this.ball != null)
					{
						if (entity.state == 1)
						{
							advanceRightFlipper (entity);
						}
						else if (entity.state == 0)
						{
							resetRightFlipper (entity);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws main entities by state: 3 still, 4 or 5 animated, and any other state skipped.
	 */
	private void drawMainEntities (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.mainEntities != null)
		{
			Enumeration keys = this.mainEntities.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.mainEntities.get (key)) != null)
				{
					if (entity.state == 3)
					{
						entity.draw (graphics, x, y);
					}
					else if (entity.state == 4 || entity.state == 5)
					{
						entity.drawAnimated (graphics, x, y);
					}
				}
			}
		}
	}

	/**
	 * Tertiary entities appear only in state 3.
	 */
	private void drawTertiaryEntities (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.tertiaryEntities != null)
		{
			Enumeration keys = this.tertiaryEntities.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.tertiaryEntities.get (key)) != null)
				{
					if (entity.state == 3)
					{
						entity.draw (graphics, x, y);
					}
				}
			}
		}
	}

	/**
	 * Quaternary entities are drawn like main ones: 3 still, 4 or 5 animated.
	 */
	private void drawQuaternaryEntities (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.quaternaryEntities != null)
		{
			Enumeration keys = this.quaternaryEntities.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.quaternaryEntities.get (key)) != null)
				{
					if (entity.state == 3)
					{
						entity.draw (graphics, x, y);
					}
					else if (entity.state == 4 || entity.state == 5)
					{
						entity.drawAnimated (graphics, x, y);
					}
				}
			}
		}
	}

	/**
	 * Secondary entities appear only in state 3.
	 */
	private void drawSecondaryEntities (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.secondaryEntities != null)
		{
			Enumeration keys = this.secondaryEntities.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.secondaryEntities.get (key)) != null)
				{
					if (entity.state == 3)
					{
						entity.draw (graphics, x, y);
					}
				}
			}
		}
	}

	private void loadDisplay ()
	{
		try
		{
			// If the image fails to load, displayImage keeps its earlier value (null the first
			// time) and the renderer is still built with it.
			this.displayImage = Image.createImage ("/res/display.png");
		}
		catch (IOException e)
		{

		}

		// The renderer reads its frames from /res/display.dat and draws them from displayImage.
		this.displayAnimation = new BallModel ("/res/display.dat", this.displayImage);
	}

	/**
	 * Draws the 27-pixel strip at the top from displayStep: -99 status pages, -98 a message, 23
	 * animation, 24 title, 25 animation and timer, 26 animation and countdown, 27 or 36 a number.
	 */
	private void drawStatusBar (Graphics g)
	{
		// Everything in the strip is clipped to its 27 rows.
		g.setClip (0, 0, 240, 0 + 27);
		g.setColor (this.stripColor);
		g.fillRect (0, 0, 240, 27);
		// A negative scriptIndex skips the step content, but the banner and scanlines are always
		// drawn.
		if (this.scriptIndex >= 0)
		{
			switch (this.displayStep)
			{
				case -99:
				{
					paintStatusPages (g);
					break;
				}
				case -98:
				{
					paintMessage (g);
					break;
				}
				case 23:
				{
					drawStepAnimation (g);
					break;
				}
				case 24:
				{
					drawTitle (g);
					break;
				}
				case 25:
				{
					drawStepAnimation (g);
					drawTimer (g);
					break;
				}
				case 26:
				{
					drawStepAnimation (g);
					drawCountdown (g);
					break;
				}
				case 27:
				case 36:
				{
					drawScoreCounter (g);
					break;
				}
			}
		}
		drawBanner (g);
		drawScanlines (g);
	}

	/**
	 * previousScriptIndex records the script being left so that script 20 can return to it. The first step
	 * runs at once.
	 */
	private void setScriptIndex (byte ph)
	{
		previousScriptIndex = scriptIndex;
		scriptIndex = ph;
		scriptPos = 0;

		runDisplayStep ();
	}

	/**
	 * Reads the next step of the current script and applies it. When the script is used up,
	 * scripts 16, 7 and 20 move on as handled below and any other restarts.
	 */
	private void runDisplayStep ()
	{
		if (scriptIndex >= 0)
		{
			if (displayScripts != null)
			{
				if (displayAnimation != null)
				{
					if (displayScripts.size () > 0)
					{
						// Each displayScripts entry is one script: a flat array of pairs, a step code
						// as a string followed by its arguments. The arguments are int[][] for
						// step 36 and byte[][] for every other step. scriptIndex indexes this
						// vector.
						Object[] script = (Object[])displayScripts.elementAt (scriptIndex);
						// Every step restarts the counters that tickScript and drawStepAnimation
						// use.
						waitTicks = 0;
						stepWait = 0;
						stepAnimationDone = false;
						titleDone = false;

						if (script != null)
						{
							if (scriptPos < script.length)
							{
								// The step code is stored as text; Byte.parseByte throws on
								// anything else, which the caller does not catch.
								displayStep = Byte.parseByte ((String)nextScriptArg (script));
								byte bytes[][] = null;
								int ints[][] = null;

								if (displayStep != 36)
								{
									bytes = (byte[][])nextScriptArg (script);
								}
								else
								{
									ints = (int[][])nextScriptArg (script);
								}

								switch (displayStep)
								{
									case 23:
									{
										// Step 23 arguments: [0][0] animation number, [0][1] wait
										// ticks.
										byte value = bytes[0][0];
										stepWait = bytes[0][1];

										if (displayAnimation != null)
										{
											displayAnimation.setAnimation (value);
										}
										break;
									}

									case 24:
									{
										// Step 24 arguments: [0][0] title number, 0 meaning the
										// current city, and [0][1] wait ticks.
										byte value = bytes[0][0];
										stepWait = bytes[0][1];

										if (value == 0)
										{
											// This needs cityRow and cityIndex to be valid indexes
											// into cityNames. Nonzero values index titles from 1.
											setTitle (Strings.cityLabel + " "
													+ cityNames[cityRow][cityIndex]);
										}
										else
										{
											setTitle (Strings.titles[value - 1]);
										}
										break;
									}

									case 25:
									case 26:
									case 27:
										// Steps 25 to 27 carry only their wait ticks.
										stepWait = bytes[0][0];
										break;

									case 36:
										if (ints != null)
										{
											// Step 36 arguments are ints: the value to show and
											// the wait ticks.
											shownValue = ints[0][0];
											stepWait = ints[0][1];
										}
										break;

									case 28:
									{
										// Step 28 jumps to script n, or restarts the current
										// script when n is negative; setScriptIndex then runs that
										// script's first step at once.
										byte n = bytes[0][0];
										byte ph = (byte)(n >= 0 ? n : scriptIndex);
										setScriptIndex (ph);
										break;
									}
								}
							}
							else
							{
								// Script 16 ends in status pages, 7 continues with 46, 20 returns
								// to the script it was entered from, and any other restarts from
								// its first step.
								if (scriptIndex == 16)
								{
									this.displayStep = -99;
									this.statusPageTicks = 0;
									this.statusPage = 0;
								}
								else if (scriptIndex == 7)
								{
									setScriptIndex ((byte)46);
								}
								else if (scriptIndex == 20)
								{
									setScriptIndex (previousScriptIndex);
								}
								else
								{
									setScriptIndex (scriptIndex);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * waitTicks counts ticks against stepWait, and a negative stepWait holds the step forever.
	 * With stepWait 3, the step advances on the fourth tick.
	 */
	private void tickScript ()
	{
		switch (displayStep)
		{
			case 23:
			{
				// Step 23 starts counting only once drawStepAnimation reports the renderer finished.
				if (this.stepAnimationDone)
				{
					// A negative wait keeps step 23 on screen until another script is set.
					if (stepWait >= 0)
					{
						if (waitTicks >= stepWait)
						{
							runDisplayStep ();
						}
						else
						{
							++waitTicks;
						}
					}
				}
				break;
			}

			case 24:
			{
				if (titleDone)
				{
					if (stepWait >= 0)
					{
						if (waitTicks >= stepWait)
						{
							runDisplayStep ();
						}
						else
						{
							++waitTicks;
						}
					}
				}
				else if (titleBlock != null)
				{
					// A multi-line title turns pages every 51 ticks, and titleDone takes the
					// result of nextPage, so counting starts only once nextPage returns true.
					if (titleBlock.lines.length > 1)
					{
						if (this.titlePageTicks < 50)
						{
							++this.titlePageTicks;
						}
						else
						{
							titleDone = titleBlock.pager.nextPage ();
							this.titlePageTicks = 0;
						}
					}
					else
					{
						titleDone = true;
					}
				}
				break;
			}

			case 25:
			case 26:
			case 27:
			case 36:
			{
				// Steps 25 to 27 and 36 count from the moment the step starts.
				if (stepWait >= 0)
				{
					if (waitTicks >= stepWait)
					{
						runDisplayStep ();
					}
					else
					{
						++waitTicks;
					}
				}
				break;
			}
		}
	}

	/**
	 * Returns the element at scriptPos and moves past it; runDisplayStep reads a step code and
	 * then its argument.
	 */
	private Object nextScriptArg (Object[] script)
	{
		Object value;
		value = script[scriptPos];
		++scriptPos;
		return value;
	}

	private void drawTitle (Graphics g)
	{
		if (this.titleBlock != null)
		{
			// In the race the title area is 51 pixels high, otherwise 27; text is drawn from x 32
			// and clipped at x 176.
			int height = this.playState == 7 ? 51 : 27;
			g.setClip (0, 0, 176, height);
			if (this.titleBlock.lines.length > 1 && this.titleBlock.lines.length < 3)
			{
				if (this.playState == 7)
				{
					this.titleBlock.draw (g, 32, 13);
				}
				else
				{
					this.titleBlock.draw (g, 32, 1);
				}
			}
			else if (this.titleBlock.lines.length >= 3)
			{
				// Three or more lines are centred as a block; a single line is centred on its own,
				// e.g. fontHeight 12 in a 27-pixel strip gives y 8.
				this.titleBlock.draw (g, 32, 1 + (height - this.titleBlock.lines.length * UiConstants.fontHeight) / 2);
			}
			else
			{
				this.titleBlock.draw (g, 32, 1 + (height - UiConstants.fontHeight) / 2);
			}
			g.setClip (0, 0, 240, 320);
		}
	}

	/**
	 * Centres the score, or shownValue for step 36, in the 176 pixels after x 32.
	 */
	private void drawScoreCounter (Graphics graphics)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.digitsImage != null)
		{
			String scoreStr = null;

			int digitsWidth = 0;
			if (this.displayStep == 36)
			{
				// Step 36 shows shownValue in place of score.
				digitsWidth = this.digitsWidth (this.shownValue, 2);

				scoreStr = new StringBuffer ().append ("").append (this.shownValue).toString ();
			}
			else
			{
				digitsWidth = this.digitsWidth (this.score, 2);

				scoreStr = new StringBuffer ().append ("").append (this.score).toString ();
			}
			// For a 5-digit value with digitWidth 10 and one comma of width 4, the width is 5 * 12
			// + 4 = 64, so x is 32 + 56 = 88.
			this.drawDigits (graphics, this.digitsImage, scoreStr, 32 + (176 - digitsWidth) / 2,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
		}
	}

	/**
	 * Shows countdown twice, starting at x 32 and ending at x 208.
	 */
	private void drawCountdown (Graphics graphics)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.digitsImage != null)
		{
			int digitsWidth = this.digitsWidth (this.countdown, 2);
			String number = new StringBuffer ().append ("").append (this.countdown).toString ();

			// left
			this.drawDigits (graphics, this.digitsImage, number, 32,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
			// right
			this.drawDigits (graphics, this.digitsImage, number, 208 - digitsWidth,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
		}
	}

	/**
	 * Plays the strip animation and reports whether it has finished. With no renderer it counts as
	 * finished at once and shows the status pages instead, except in script 5.
	 */
	private boolean drawStepAnimation (Graphics graphics)
	{
		graphics.setClip (0, 0, 176, 27);
		if (this.displayAnimation != null)
		{
			this.stepAnimationDone = this.displayAnimation.draw (graphics, 120, 0);
		}
		else
		{
			this.stepAnimationDone = true;
			if (this.scriptIndex != 5)
			{
				paintStatusPages (graphics);
			}
		}
		if (this.stepAnimationDone && this.scriptIndex == 5)
		{
			this.playState = 8;
			this.highScorePage = 0;
			this.highScoreTicks = 0;
			this.highScoreStep = 0;
			setTitle (Strings.bonusMessage);
		}
		return this.stepAnimationDone;
	}

	/**
	 * Shows the whole seconds left twice, as drawCountdown does; 29500 ms left shows 29.
	 */
	private void drawTimer (Graphics g)
	{
		g.setClip (0, 0, 240, 320);

		if (this.digitsImage != null)
		{
			int digitsWidth = digitsWidth ((int)((this.timerDuration - this.timerElapsed) / 1000L), 2);
			String number = new StringBuffer ().append ("")
					.append ((this.timerDuration - this.timerElapsed) / 1000L).toString ();

			// left
			drawDigits (g, this.digitsImage, number, 32, (27 - this.digitHeight) / 2, this.digitWidth,
					this.digitHeight, 2);

			// right
			drawDigits (g, this.digitsImage, number, 208 - digitsWidth, (27 - this.digitHeight) / 2,
					this.digitWidth, this.digitHeight, 2);
		}
	}

	/**
	 * Draws a non-negative number from the digit strip. Each glyph is cut out by shifting the
	 * strip left by width times the digit and clipping to one cell, e.g. digit 2 with width 10
	 * shifts the strip 20 pixels.
	 */
	private void drawDigits (Graphics g, Image strip, String numString, int anchorX, int anchorY,
			int offsetX, int offsetY, int digitGap)
	{
		// Negative numbers draw nothing, which also hides a timer that has run past its end.
		if (numString.startsWith ("-"))
		{
			return;
		}

		int x = anchorX;
		int spriteoffsetX = offsetX;
		int spriteoffsetY = offsetY;

		int comma = 1;
		int stringLength = numString.length ();
		int groupingStartIndex = groupingStartIndex (numString);

		// A lone 0 draws the first glyph without going through the loop.
		if (numString.equals ("0"))
		{
			g.setClip (anchorX, anchorY, spriteoffsetX, spriteoffsetY);
			g.drawImage (strip, anchorX, anchorY, 0);
		}
		else
			for (int i = 0; i < stringLength; i++)
			{
				// comma tracks i + 1, so substring(i, comma) is the single digit at i.
				int digit = Integer.parseInt (numString.substring (i, comma));

				int px = x - spriteoffsetX * digit;

				g.setClip (px + spriteoffsetX * digit, anchorY, spriteoffsetX, spriteoffsetY);
				g.drawImage (strip, px, anchorY, 0);

				comma += 1;
				// Each digit advances by digitGap + width - 1; with width 10 and gap 2 that is 11
				// pixels.
				x += digitGap + spriteoffsetX - 1;

				// A separator follows the leading group and every three digits after it: 1234567
				// draws as 1,234,567.
				if (i + 1 < stringLength && i + 1 >= groupingStartIndex)
				{
					if ((i + 1 - groupingStartIndex) % 3 == 0)
					{
						g.setClip (0, 0, 240, 320);
						g.drawImage (this.commaImage, x,
								anchorY + this.digitHeight - this.commaWidth, 0);

						x += this.commaWidth;
					}
				}
			}

		g.setClip (0, 0, 240, 320);
	}

	/**
	 * Width that drawDigits is expected to need: digitWidth + gap per digit plus one separator per
	 * group boundary, e.g. 1234567 has 7 digits and 2 separators.
	 */
	private int digitsWidth (int i, int digitGap)
	{
		String string = new StringBuffer ().append ("").append (i).toString ();
		int length = string.length ();

		int result;

		if (length > 3)
		{
			int b = 0;
			if (length % 3 == 0)
			{
				b = (length / 3) - 1;
			}
			else
			{
				b = length / 3;
			}

			result = length * (this.digitWidth + digitGap) + b * this.commaWidth;
		}
		else
		{
			result = length * (this.digitWidth + digitGap);
		}

		return result;
	}

	/**
	 * Length of the leading digit group, 1 to 3: "1234" gives 1 and "123456" gives 3.
	 */
	private static int groupingStartIndex (String text)
	{
		int len = text.length ();
		int r = len % 3;

		if (r == 0)
		{
			return 3;
		}
		else
		{
			return r;
		}
	}

	private static void logMessage (String message)
	{
		System.out.println (message);
	}

	/**
	 * Called with the actor that touched a sprite. It activates the linked sprite when idle, flags
	 * flipper flashes for two ids, runs the hit scripts, then starts a rail ride or flips the
	 * ball's layer.
	 */
	public final void handleEvent (Actor sp)
	{
		int value = sp.id;
		// Only a linked sprite in state 0 is activated.
		if (sp.linkedSprite != null && sp.linkedSprite.state == 0)
		{
			sp.linkedSprite.activate ();
		}

		if (value == -1209005715)
		{
			this.leftFlipperHit = true;
		}

		if (value == -1214345623)
		{
			this.rightFlipperHit = true;
		}

		// Trigger 0 scripts run for the linked sprite.
		refreshMatches (sp.linkedSprite, 0, sp);

		// Hashtable.contains searches values, so this asks whether the linked sprite is a rail
		// entrance.
		if (this.railEntrances.contains (sp.linkedSprite))
		{
			Sprite sprite = sp.linkedSprite;
			Effect effect = (Effect)this.rails.get (new StringBuffer ().append ("").append (
					sprite.linkId).toString ());
			int translation = 0;

			int g = FixedMath.add (PhysicsWorld.gravity.length (), this.ball.sprite.mass);
			// The effect's translation is (|gravity| + mass) * 0.05 in fixed point.
			translation = FixedMath.mul (g, FixedMath.parse ("0.05"));

			// The ride starts at the ball's current speed, with the translation computed above.
			this.ball.sprite.startEffect (effect, this.ball.sprite.velocity.length (), translation);

			// The exit direction is taken now, from the rail's last segment.
			setRailExit (effect);
		}
		else if (this.layerSwitches.contains (sp.linkedSprite))
		{
			// A switch needs an id from queueEvent that is itself a layer-switch key; -1 means
			// none is queued.
			if (this.queuedSwitchId != -1)
			{
				// queuedSwitchId holds the sprite id queued by queueEvent, not a count. Clearing it to -1
				// allows one mode switch per queued id.
				if (this.layerSwitches.containsKey (new StringBuffer ().append ("").append (this.queuedSwitchId)
						.toString ()))
				{
					if (sp.linkedSprite != null)
					{
						// Side 0 switches the ball from layerMask 1 to 2, and side 1 switches it back.
						if (sp.linkedSprite.side == 0)
						{
							if (this.ball.sprite.layerMask == 1)
							{
								this.ball.sprite.layerMask = 2;

								this.queuedSwitchId = -1;
							}
						}
						else if (sp.linkedSprite.side == 1)
						{
							if (this.ball.sprite.layerMask == 2)
							{
								this.ball.sprite.layerMask = 1;
								this.queuedSwitchId = -1;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This relaunches the actor along railExit at its current speed. setRailExit
	 * must have set railExit first.
	 */
	public final void endRailRide (Actor sprite)
	{
		sprite.reset ();
		int dist = sprite.velocity.length ();
		// The exit direction is normalized and scaled in place to the speed measured after reset.
		railExit.toUnit ();
		railExit.scale (dist);
		sprite.push (railExit.x, railExit.y, 0);
		// The ball always leaves a rail on layer 1.
		sprite.layerMask = 1;
	}

	/**
	 * Records a pending layer switch before handleEvent runs and marks the linked sprite
	 * triggered; runScript clears triggered after a complete run.
	 */
	public final void queueEvent (Actor sp)
	{
		int value = sp.id;

		// Only ids that are layer-switch keys are queued.
		if (this.layerSwitches.containsKey (new StringBuffer ().append ("").append (value).toString ()))
		{
			this.queuedSwitchId = value;
		}

		sp.linkedSprite.triggered = true;
	}

	/**
	 * railExit becomes the direction of the last path segment, so the path needs at least two
	 * points.
	 */
	private void setRailExit (Observer path)
	{
		Vec2[] points = path.points;
		railExit = null;
		railExit = new Vec2 (FixedMath.sub (points[points.length - 1].x, points[points.length - 2].x),
				FixedMath.sub (points[points.length - 1].y, points[points.length - 2].y));
	}

	/**
	 * Reads one event block: for each of the three triggers, a count and then that many events,
	 * each an action list followed by a condition list.
	 */
	private void readSection (Sprite sprite, DataInputStream in)
	{
		try
		{
			if (sprite != null)
			{
				// Arrays are indexed [trigger][event]; a trigger with no events keeps a null row.
				Object[][][] spriteActions = new Object[triggers.length][][];
				Object[][][] spriteConditions = new Object[triggers.length][][];
				boolean empty = true;

				for (int i = 0; i < triggers.length; i++)
				{
					int eventCount = in.readShort ();
					// A count of 0 or less reads nothing more for that trigger.
					if (eventCount <= 0)
					{
						spriteActions[i] = null;
						spriteConditions[i] = null;
					}
					else
					{
						empty = false;

						if (eventCount > 0)
						{
							Object[][] eventActions = new Object[eventCount][];
							Object[][] eventConditions = new Object[eventCount][];

							for (int j = 0; j < eventCount; j++)
							{
								// For this event id, the first list becomes a script in displayScripts
								// and the second is read only to keep the stream aligned. The
								// stored slots stay null.
								if (sprite.id != -1470348462)
								{
									eventActions[j] = readActions (in);
									eventConditions[j] = readActions (in);
								}
								else
								{
									// this sprite's events feed the script queue instead
									Object[] scriptEvents = readActions (in);
									displayScripts.addElement (scriptEvents);

									readActions (in);
								}
							}

							spriteActions[i] = eventActions;
							spriteConditions[i] = eventConditions;
							// Sprites with events for mode index 1 are also added to tickSprites.
							if (i == 1 && eventCount > 0)
							{
								tickSprites.addElement (sprite);
							}
						}
					}
				}
				// A sprite with no events at all is not stored, so runScript and collectMatches
				// find nothing for it.
				if (empty)
				{
					spriteActions = null;
					spriteConditions = null;
				}
				if (spriteActions != null)
				{
					this.actionLists.put (
							new StringBuffer ().append ("").append (sprite.id).toString (),
							spriteActions);
				}
				if (spriteConditions != null)
				{
					this.conditionLists.put (
							new StringBuffer ().append ("").append (sprite.id).toString (),
							spriteConditions);
				}
			}
			else
			{
				// With no sprite the block is read and thrown away, keeping the stream aligned.
				for (int i = 0; i < triggers.length; i++)
				{
					int eventCount = in.readShort ();
					for (int j = 0; j < eventCount; j++)
					{
						readActions (in);
						readActions (in);
					}
				}
			}
		}
		catch (Exception e)
		{
			logMessage ("readEvent error");
			e.printStackTrace ();
		}
	}

	// Reads key/value pairs: a key byte, then a data type (0 bytes, 1 numbers as text,
	// 2 ints, 3 shorts, 4 no data) with row and column counts.
	private Object[] readActions(DataInputStream in) {
		try {
			byte[][] byteRows = null;
			int[][] intRows = null;
			short[][] shortRows = null;
			byte entryCount = in.readByte();
			// A count of 0 or less means no list and gives null.
			if (entryCount <= 0)
				return null;
			// Keys sit at even slots as text and values at odd slots. For example key 2, type 2, 1
			// row, 2 columns gives {"2", int[1][2]}; a type 4 entry leaves its value null.
			Object[] entries = new Object[entryCount * 2];
			// The byte index limits a list to 127 entries.
			for (byte i = 0; i < entryCount; i++) {
				byte key = in.readByte();
				entries[i * 2] = "" + key;
				byte dataType = in.readByte();
				// Type 4 has no row or column bytes.
				if (dataType != 4) {
					byte rows = in.readByte();
					byte columns = in.readByte();
					switch (dataType) {
					case 0:
						// Type 0 rows are read whole with readBytes.
						byteRows = new byte[rows][];
						for (byte row = 0; row < rows; row++)
							byteRows[row] = readBytes(in, columns);
						entries[i * 2 + 1] = byteRows;
						break;
					case 1:
						// Type 1 values are text parsed with Integer.parseInt, so a non-numeric
						// value fails the whole list.
						intRows = new int[rows][columns];
						for (byte row = 0; row < rows; row++) {
							for (byte col = 0; col < columns; col++) {
								String text = in.readUTF();
								intRows[row][col] = Integer.parseInt(text);
							}
						}
						entries[i * 2 + 1] = intRows;
						break;
					case 2:
						intRows = new int[rows][];
						for (byte row = 0; row < rows; row++) {
							int[] intRow = new int[columns];
							for (byte col = 0; col < columns; col++)
								intRow[col] = in.readInt();
							intRows[row] = intRow;
						}
						entries[i * 2 + 1] = intRows;
						break;
					case 3:
						shortRows = new short[rows][];
						for (byte row = 0; row < rows; row++) {
							short[] shortRow = new short[columns];
							for (byte col = 0; col < columns; col++)
								shortRow[col] = in.readShort();
							shortRows[row] = shortRow;
						}
						entries[i * 2 + 1] = shortRows;
						break;
					}
				}
			}
			return entries;
		} catch (Exception exception) {
			logMessage("readAction error");
			exception.printStackTrace();
			return null;
		}
	}

	/**
	 * readFully blocks until length bytes arrive or throws EOFException at the end of the stream.
	 */
	public static final byte[] readBytes(DataInputStream in, int length) throws Exception {
		byte[] bytes = new byte[length];
		in.readFully(bytes, 0, length);
		return bytes;
	}

	// Collects the indices of all condition sets that currently hold for the sprite and trigger
	private void collectMatches(Sprite mainSprite, int index, Actor actor) {
		Sprite sprite = null;
		// The actor's linked sprite takes precedence over mainSprite.
		if (actor != null) {
			sprite = actor.linkedSprite;
		} else {
			sprite = mainSprite;
		}
		// Condition lists are looked up by the sprite's getKey as text.
		int key = sprite.getKey();
		Object[][][] table = null;
		Object[][] conditionSets = null;
		// Only sprites in state 0 are checked; any other state adds nothing to matchedLists.
		if (sprite.state != 0)
			return;
		table = (Object[][][]) this.conditionLists.get("" + key);
		if (table != null)
			conditionSets = table[index];
		if (conditionSets != null) {
			int count = conditionSets.length;
			// Event indexes are stored as text in matchedLists; an event without conditions always
			// matches.
			for (byte i = 0; i < count; i++) {
				Object[] conditions = conditionSets[i];
				if (conditions != null) {
					if (!matchConditions(conditions))
						continue;
					this.matchedLists.addElement("" + i);
				} else {
					this.matchedLists.addElement("" + i);
				}
			}
		}
	}

	// Conditions come as pairs of a type string and its data; all must hold
	private boolean matchConditions(Object[] content) {
		// conditionIndex is a field, and runScript resets it for its own lists, so all matching
		// finishes before any list runs. Example: {"0", {{1}}, "9", {{3}}} passes only with
		// turnState 1 and bumperCount 3.
		for (this.conditionIndex = 0; this.conditionIndex < content.length;) {
			int value = 0;
			int id = 0;
			int[][] ints = null;
			Sprite widget;
			Entity entity;
			byte conditionType = Byte.parseByte((String) content[this.conditionIndex++]);
			byte[][] bytes;
			switch (conditionType) {
			case 0:
				bytes = (byte[][]) content[this.conditionIndex++];
				// Byte conditions compare one value held at [0][0].
				value = bytes[0][0];
				if (this.turnState == value)
					continue;
				return false;
			case 1:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.level2 == value)
					continue;
				return false;
			case 2:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				// Type 2 rows are a main entity id and a listed state; listed states 0 to 3 stand
				// for entity states 2 to 5.
				for (byte i = 0; i < ints.length; i++) {
					id = ints[i][0];
					value = (byte) ints[i][1];
					switch (value) {
					case 0:
						value = 2;
						break;
					case 1:
						value = 3;
						break;
					case 2:
						value = 4;
						break;
					case 3:
						value = 5;
						break;
					}
					entity = findMainEntity(id);
					if (entity.state == value)
						continue;
					return false;
				}
				continue;
			case 3:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					// Type 3 rows need the sprite's state to equal the value; a missing sprite
					// fails the list.
					widget = findSprite(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					if (value == widget.state)
						continue;
					return false;
				}
				continue;
			case 4:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					widget = findSprite(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					// Passes when the widget's hit count is at least the listed value.
					if (value <= widget.hits)
						continue;
					return false;
				}
				continue;
			case 5:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					// Type 5 compares an entity's value and type 6 its state; both look in
					// entities and fail on a missing id.
					entity = findEntity(ints[i][0]);
					if (entity == null)
						return false;
					value = ints[i][1];
					if (value == entity.value)
						continue;
					return false;
				}
				continue;
			case 6:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					entity = findEntity(ints[i][0]);
					if (entity == null)
						return false;
					value = ints[i][1];
					if (value == entity.state)
						continue;
					return false;
				}
				continue;
			case 7:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					value = ints[i][0];
					switch (value) {
					// Only subtype 1 is checked, and it passes while countdown does not exceed the
					// bound. Other subtypes pass without a check.
					case 1:
						value = ints[i][1];
						if (this.countdown <= value)
							break;
						return false;
					}
				}
				continue;
			case 8:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					// Type 8 compares the sprite's subState, which opcode 11 sets.
					widget = findSprite(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					if (value == widget.subState)
						continue;
					return false;
				}
				continue;
			case 9:
				bytes = (byte[][]) content[this.conditionIndex++];
				// Types 9, 10, 12, 13, 14 and 21 test equality; 15 to 20 and 22 are their
				// not-equal forms for the same variables.
				value = bytes[0][0];
				if (this.bumperCount == value)
					continue;
				return false;
			case 10:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.mode == value)
					continue;
				return false;
			case 11:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				// Type 11 row: [0][0] picks the test and [0][1] is a time in ms or -1.
				value = ints[0][0];
				id = ints[0][1];
				if (value == 0) {
					if (id != -1) {
						// With timerDuration 5000, timerElapsed 3000 and id 2000 the test reads 2000 <=
						// 3000 and passes. It reduces to timerElapsed >= id. An id of -1 instead asks
						// whether timerDuration - timerElapsed is not positive.
						if (this.timerDuration - this.timerElapsed <= (this.timerDuration - id))
							continue;
						return false;
					}
					if (this.timerDuration - this.timerElapsed <= 0L)
						continue;
					return false;
				}
				// For a nonzero selector the tests invert: a given time passes while timerElapsed
				// is below it, and -1 passes while time remains.
				if (id != -1) {
					if (this.timerDuration - this.timerElapsed > (this.timerDuration - id))
						continue;
					return false;
				}
				if (this.timerDuration - this.timerElapsed > 0L)
					continue;
				return false;
			case 12:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.rank == value)
					continue;
				return false;
			case 13:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.nextStep == value)
					continue;
				return false;
			case 14:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.dropCount == value)
					continue;
				return false;
			case 15:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.turnState != value)
					continue;
				return false;
			case 16:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.bumperCount != value)
					continue;
				return false;
			case 17:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.mode != value)
					continue;
				return false;
			case 18:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.rank != value)
					continue;
				return false;
			case 19:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.nextStep != value)
					continue;
				return false;
			case 20:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.dropCount != value)
					continue;
				return false;
			case 21:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				// cityIndex starts at -1, so a listed -1 matches until cityIndex changes.
				if (this.cityIndex == value)
					continue;
				return false;
			case 22:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.cityIndex != value)
					continue;
				return false;
			}
		}
		// All conditions held, or the list was empty.
		return true;
	}

	/**
	 * Refreshes matchedLists, then runs the scripts unless the sprite is missing or disabled.
	 * Matches are gathered before the enabled check, so matchedLists changes even when nothing
	 * runs.
	 */
	private void refreshMatches(Sprite mainSprite, int index, Actor actor) {
		this.matchedLists.removeAllElements();
		collectMatches(mainSprite, index, actor);
		if (actor != null) {
			// A disabled actor sprite still runs its script when the actor has this one id.
			if (actor.linkedSprite == null || !actor.linkedSprite.enabled && actor.id != 1642394776)
				return;
		} else if (mainSprite == null || !mainSprite.enabled) {
			return;
		}
		runScript(mainSprite, index, actor);
	}

	/**
	 * Runs, in order, each action list named in matchedLists for the owner and trigger. Each list
	 * alternates an opcode as text with its argument; e.g. {"2", {{500}}, "5", {{4}}} adds 500
	 * points, then starts script 4.
	 */
	private void runScript(Sprite sprite, int trigger, Actor actor)
	{
		try
		{
			Object list[] = null;
			Sprite owner;
			if (actor != null)
				owner = actor.linkedSprite;
			else
				owner = sprite;
			String s;
			// The owner is the actor's linked sprite when an actor is given, otherwise the sprite
			// passed in.
			int code = owner.getKey();
			s = new StringBuffer().append("").append(code).toString();
			// Scripts are keyed by the owner's code as a decimal string. The action type selects
			// an array of action lists.
			Object triggerLists[][][] = (Object[][][]) actionLists.get(s);
			Object lists[][] = null;
			if (triggerLists != null)
				lists = triggerLists[trigger];
			if (lists != null && lists.length > 0)
			{
				for (int i1 = 0; i1 < this.matchedLists.size(); i1++)
				{
					conditionIndex = 0;
					// Entries in this.matchedLists are decimal strings naming which action lists to
					// run, in order.
					list = lists[Integer.parseInt((String) this.matchedLists.elementAt(i1))];
					if (list != null)
					{
						while (conditionIndex < list.length)
						{
							byte instruction = 0;
							try
							{ 
								instruction = Byte.parseByte((String) (list[conditionIndex]));
								conditionIndex++;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							int target;
							byte targetState;
							Sprite targetWidget;

							switch (instruction)
							{
							case 0:
								byte sub1[][];
								sub1 = ( byte[] [] ) list[conditionIndex];
								conditionIndex = (short) (conditionIndex + 1);
								// Opcode 0 goes through setTurnState, which also zeroes the other
								// turn counters and rearranges the turn widgets.
								setTurnState(sub1[0][0]);
								break;


					case 1:   //добавить бонус времени
						int sub2[][];
						sub2 = ( int[][]) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub2!=null)ball.addTimeBonus(sub2[0][0], sub2[0][1]);
						break;
					case 2:  //Добавить очков
						int sub[][];
						sub = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub!=null)addScore(sub[0][0]);
						break;
					case 3:     // поменять состояние спрайта из одного из списков
						int sub3[][];
						sub3 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub3!=null)
							for(int k=0; k<sub3.length; k++)				
							{
								// Opcode 3 rows are store, id and state; states 0 to 2 become
								// entity states 2 to 4, other values pass through.
								target = sub3[k][1];
								targetState = (byte)sub3[k][2];
								switch(targetState)
								{
								case 0:
									targetState = 2;
									break;						
								case 1:
									targetState = 3;							
									break;				
								case 2:
									targetState = 4;							
									break;				
								}
								// The first column picks the store: 0 tertiaryEntities, 1 secondaryEntities, 2
								// quaternaryEntities, 3 the entities Vector.
								switch(sub3[k][0])
								{
									case 0:								
										setTertiaryEntityState(target, targetState);
										break;					
									case 1:
										setSecondaryEntityState(target, targetState);
										break;
									case 2:
										setQuaternaryEntityState(target, targetState);
										break;
									case 3:
										Entity found = findEntity(target);
										if(found != null) found.state = targetState;
										break;				
								}
							}						
						break;
					case 4:     // поменять состояние спрайта из списка виджетов
						int sub4[][];
						sub4 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub4!=null)
							for(int k=0; k<sub4.length; k++)				
							{						
								// Opcode 4 sets a sprite's state as given, with no mapping.
								targetWidget = findSprite(sub4[k][0]);
								if (targetWidget != null) targetWidget.state = (byte)sub4[k][1];							
							}						
						break;
					case 5:     // поменять индекс скрипта
						byte sub6[][] ;
						sub6 = ( byte[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						// Opcode 5 switches the status-strip script, and its first step runs at
						// once.
						byte newScriptIndex = sub6[0][0];
						setScriptIndex(newScriptIndex);
						break;
					case 6:
						byte sub7[][] ;
						sub7 = ( byte[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						level2 = sub7[0][0];
						break;
					case 7:    // поменять состояние объекта или всех объектов
						int sub8[][] ;
						sub8 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub8!=null)
							for(int k=0; k<sub8.length; k++)
							{					
								// Opcode 7 rows are id and state with the same 0 to 2 mapping; id
								// -1 sets every main entity.
								target = sub8[k][0];
								targetState = (byte)sub8[k][1];
								switch(targetState)
								{
									case 0:
										targetState = 2;
										break;						
									case 1:
										targetState = 3;							
										break;				
									case 2:
										targetState = 4;							
										break;				
								}
								if(target!=-1)setMainEntityState(target, targetState);
								else setAllMainStates(targetState);
								
							}
						break;
					case 8:
						int sub9[][] ;
						sub9 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub9!=null)
							for(int k=0; k<sub9.length; k++)
							{					
								targetWidget = findSprite(sub9[k][0]);
								// Opcodes 8 and 9 set a sprite's restitution or maxValue from a
								// whole number.
								if(targetWidget!=null)targetWidget.restitution = FixedMath.fromInt(sub9[k][1]);

							}
						break;
					case 9:
						int sub10[][] ;
						sub10 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub10!=null)
							for(int k=0; k<sub10.length; k++)
							{					
								targetWidget = findSprite(sub10[k][0]);
								if(targetWidget!=null)targetWidget.maxValue = FixedMath.fromInt(sub10[k][1]);
							}
						break;
					case 10:    //Показать анимацию виджета
						int sub11[][] ;
						sub11 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
							for(int k=0; k<sub11.length; k++)
							{					
							   targetWidget = findSprite(sub11[k][0]);
							   // Opcode 10 starts animation n on each listed sprite.
							   if(targetWidget!=null)targetWidget.playAnimation((byte) (sub11[k][1]));
							}

						break; 
				case 11:    //Показать анимацию спрайта
					int sub12[][] ;
						sub12 = ( int[][] ) list[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
							for(int k=0; k<sub12.length; k++)
							{					
								Actor actor2 = findSprite(sub12[k][0]);
								byte t2 = (byte)sub12[k][1];
								// Opcode 11 maps listed sub-states 0 to 2 to 1 to 3, the values
								// condition 8 compares.
								switch(t2)
								{
									case 0:
										t2 = 1;
										break;						
									case 1:
										t2 = 2;							
										break;				
									case 2:
										t2 = 3;							
										break;				
								}
								if(actor2!=null)
									actor2.subState = t2;
							}

						break;
					case 12:    //обнулить время анимации виджета
						sub11 = ( int[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
						for(int k=0; k<sub11.length; k++)
						{				
							targetWidget = findSprite(sub11[k][0]);
							// Opcode 12 restarts each listed sprite's animation.
							if(targetWidget != null) targetWidget.resetAnimation();
						}

						break;
					case 13:    //установить шарик в указанную точку
						sub12 = ( int[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
						{
							// Coordinates pass through their decimal text into FixedMath, e.g. 40
							// becomes "40".
							String xs = new StringBuffer().append("").append(sub12[0][0]).toString();
							String ys = new StringBuffer().append("").append(sub12[0][1]).toString();
							// Opcode 13 moves the ball straight to the given point; it needs a
							// ball.
							ball.sprite.setPosition(new Vec2(FixedMath.parse(xs),FixedMath.parse(ys)));
						}
				break;
					case 14:    //начать отсчет
						sub11 = ( int[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
							startTimer(sub11[0][0]*1000);
					break;
					case 15:    //установить/снять 
						sub7 = ( byte[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						// Opcodes 15 and 16 set bumperCount and mode.
						bumperCount = sub7[0][0];
						break;
					case 16:    //установить/снять 
						sub7 = ( byte[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						mode = sub7[0][0];
						break;
					case 17:   
						// Opcode 17 hands the ball to ball.release with a target point picked by
						// the owner's code, opens certain widgets by setting restitution -1, and
						// sets the four hole sprites to state 1 until updateGame rearms them.
						if(cityIndex == -1)
						{
							conditionIndex++;
							// For every cityIndex-gated opcode, return leaves the whole method, not
							// just this list. The remaining instructions and later lists are
							// skipped, and triggered stays set.
							return;
						}
						
						sub12 = ( int[][] ) list[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
						{
							// кидаем шарик
							int script = sub12[0][0];
							// Operand layout: script, fallX, fallY, x, y, holeEntityId, hold.
							int fallX = sub12[0][1];
							int fallY = sub12[0][2];
							String xs = new StringBuffer().append("").append(sub12[0][3]).toString();
							String ys = new StringBuffer().append("").append(sub12[0][4]).toString();
							holeEntityId = sub12[0][5];
							int hold = sub12[0][6];

							// releaseVelocity is what drawBoard sends the ball off with once the
							// release animation finishes.
							ball.releaseVelocity = new Vec2(FixedMath.parse(xs),FixedMath.parse(ys));

							// Only script -1 or higher changes the script index. Lower values
							// keep the current one.
							if(script>=-1)
								setScriptIndex((byte)script);
							Actor targetTile = null;
							int tX = 0;
							int tY = 0;
							// The target point depends on the owner's code. A code not listed
							// here launches toward 0,0.
							switch(code)
							{
							case 1424022587:
								tX = 180;
								tY = 260;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.restitution = FixedMath.parse("-1");
								}							
								break;
							case 1633502098:
								tX = 32;
								tY = 219;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.restitution = FixedMath.parse("-1");
								}
								break;
							case -1263613789:
								tX = 155;
								tY = 120;
								if(cursorWidget!=null)
								{
									cursorWidget.restitution = FixedMath.parse("-1");
								}
								break;
							case 169783816:
								tX = 27;
								tY = 292;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.restitution = FixedMath.parse("-1");
								}
								break;

							case -1981960918:
								tX = 4;
								tY = 262;
								break;

							case -1698465452:
								tX = 191;
								tY = 311;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.restitution = FixedMath.parse("-1");
								}					
								break;
							case -1669908746:
								tX = 79;
								tY = 170;
								if(playerWidget!=null)
								{
									targetTile = playerWidget;
									targetTile.restitution = FixedMath.parse("-1");
								}
								break;
							}
							// Argument order is hold, fall point, then target point.
							ball.release(hold, fallX, fallY, tX, tY);					
							if(holeSprites!=null)				
							{
								for(int k=0; k<holeSprites.length; k++)				
								{
									holeSprites[k].state = 1;
								}
							}
						}

						break;
				case 18:    //обнулить время анимации шарика
					sub12 = ( int[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub12!=null)
						ball.resetAnimation();
					break;
				case 19:    //Отнять время из оставшегося
					sub11 = ( int[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub11!=null)
					{
						// Moves timerElapsed back by whole seconds, e.g. 3 shifts it by 3000 ms.
						long inc = sub11[0][0]*1000;
						timerElapsed -= inc;
					}
					break;
				case 20:    //установить нужный шаг
					sub7 = ( byte[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					// Opcodes 20 to 22 set nextStep, rank and dropCount.
					nextStep = sub7[0][0];
					break;
				case 21:    //Ранг
					sub7 = ( byte[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					rank = sub7[0][0];
					break;
				case 22:    //Выпало объектов
					sub7 = ( byte[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					dropCount = sub7[0][0];
					break;
				case 29:    //сбросить время блокировки таймера у виджета
					sub4 = ( int[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub4!=null)
					{
						for(int k=0; k<sub4.length; k++)				
						{
							int spriteCode =sub4[k][0];
							// Opcode 29 rows are sprite ids; -1 clears the blockTimer of every
							// sprite in entities.
							if(spriteCode!=-1)
							{
								Sprite widget = findSprite(spriteCode);
								if(widget!=null)widget.blockTimer = 0;
							}
							else
							{
								clearTimers();
							}
						}
					}
					break;
				case 30:    //сбросить время блокировки таймера попаданий у виджета
					sub4 = ( int[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub4!=null)
					{
						for(int k=0; k<sub4.length; k++)				
						{
							int spriteCode =sub4[k][0];
							// Opcode 30 does the same for hit counts; -1 clears them all.
							if(spriteCode!=-1)
							{
								Sprite widget = findSprite(spriteCode);
								if(widget!=null)widget.hits = 0;
							}
							else
							{
								clearHitCounts();
							}
						}
					}
					break;
				case 31:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// Opcode 31 adds one 10,000 bonus to the ball; the bonus count pays it out at
					// the end of the ball.
					if (ball!=null)
						ball.tenThousandBonuses++;
					break;
				case 32:    //добавить бонусы в класс шарика
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// multiplier is capped at 10.
					if (ball!=null && ball.multiplier<10)
					{
						ball.multiplier++;
					}
					break;
				case 33:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					byte N[][];
					N = ( byte[] [] ) list[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					// Opcode 33 starts one of five challenges: a non-negative argument picks it
					// directly, a negative one picks at random, and values above 4 do nothing.
					byte  entityType = N[0][0];
					Random random = new Random();
					int r = 0;
					if(entityType>=0)
						r = entityType;					
					else
					{
						r = random.nextInt();
						// The remainder is folded positive, so the pick is 0 to 4.
						r =  Math.abs(r%5);
					}
					switch(r)
					{
					case 0:
						setScriptIndex((byte)6);
						setMainEntityState(-1975016202, (byte)4);
						setMainEntityState(-1772968300, (byte)4);
						startTimer(30000L);
						nextStep = 1;
						break;
					case 1:
						setScriptIndex((byte)10);
						setMainEntityState(1610963651, (byte)4);
						setMainEntityState(1860627295, (byte)4);
						startTimer(30000L);
						nextStep = 11;
						break;
					case 2:
						setScriptIndex((byte)14);
						setMainEntityState(824485276, (byte)4);
						startTimer(30000L);
						nextStep = 31;
						targetWidget = findSprite(-279726673);
						if(targetWidget!=null) targetWidget.blockTimer = 0;
						break;
					case 3:
						setMainEntityState(-1772968300, (byte)4);
						startTimer(10000L);
						nextStep = 21;
						setScriptIndex((byte)22);
						targetWidget = findSprite(-1470348462);
						if(targetWidget!=null) targetWidget.blockTimer = 0;
						break;
					case 4:
						setMainEntityState(1610963651, (byte)4);
						startTimer(20000L);
						nextStep = 41;
						setScriptIndex((byte)26);
						break;
					}
					break;
				case 34:  
					sub12 = ( int[][] ) list[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub12!=null)
					{
						int points = sub12[0][0];
						// Opcode 34 lowers countdown by the given amount.
						countdown-=points;
						// countdown never drops below zero.
						if(countdown<0)countdown = 0;
					}			
					break;
				
				case 35:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					
					N = ( byte[] [] ) list[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					// Opcode 35: destination 0 starts the race in playState 7, 1 the roulette in
					// playState 10; other values do nothing.
					byte destination = N[0][0];
					switch(destination)
					{
					case 0:
						initRace();
						playState = 7;
						break;
					case 1:
						initRoulette();
						playState = 10;
						break;
					}
					
					break;
				case 37:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// Opcode 37 shows the hint for 600 frames.
					showHint();
					break;
				case 38:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					if(ball!=null)
						ball.twentyThousandBonuses++;
					break;
				case 39:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
			        if(ball!=null)
			        	ball.hundredThousandBonuses++;
					break;
				case 40:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					N = ( byte[] [] ) list[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					byte  buttonIndex = N[0][0];
					// buttonIndex comes straight from the script and must be a valid index into
					// scriptSounds.
					if (scriptSounds!=null)
						scriptSounds[buttonIndex].play(1);
					break;
				case 41:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// Opcode 41 completes a city: turn counters clear, sprites reset, and the
					// marker moves as described below.
					setQuaternaryEntityState(-308403130, (byte) 2);
					turnState = 0;
					bumperCount = 0;
					resetHits();
					// cityIndex is a column into cityCodes[cityRow]. cityCodes has two rows of
					// nine, so cityRow must be 0 or 1 and cityIndex 0..8. The current entry gets
					// state 3, and the next gets 4 only if cityNames[cityRow] has one.
					setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 3);
					if((cityIndex+1)<=(cityNames[cityRow].length-1))setQuaternaryEntityState(cityCodes[cityRow][cityIndex + 1], (byte) 4);					
					break;
				case 42:
					if(cityIndex == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// After this, every cityIndex-gated opcode ends the script at once until cityIndex
					// is set again.
					cityIndex = -1;
					// Opcode 42 also sets every quaternary entity to state 2.
					setAllQuaternaryStates((byte) 2);
					break;
				}
						}
					}
				}

				// triggered is cleared only when every list ran to the end.
				if (owner != null)
					owner.triggered = false;
			}
		}
		catch (Exception e)
		{
			logMessage(new StringBuffer().append("doEvent error ").append(conditionIndex).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Linear search of allSprites by id. Null slots are skipped, and null is returned when
	 * nothing matches or the array is absent.
	 */
	public final Sprite findSprite(int i)
	{
		if (allSprites != null)
			for (int j = 0; j < allSprites.length; j++)
			{
				Sprite p = null;
				if ((p = allSprites[j]) != null && p.id == i)
					return p;
			}
		return null;
	}

	/**
	 * Searches the entities Vector by id. Null is returned if none matches.
	 */
	private Entity findEntity(int i)
	{
		if (entities != null)
			for (int j = 0; j < entities.size(); j++)
			{
				Entity sprite = (Entity) entities.elementAt(j);
				if (sprite.id == i)
					return sprite;
			}

		return null;
	}

	/**
	 * Returns null when the table is missing or has no entry for the id.
	 */
	private Entity findMainEntity(int i)
	{
		if (mainEntities != null)
			return (Entity) mainEntities.get(new StringBuffer().append("").append(i).toString());
		else
			return null;
	}

/**
 * mainEntities must be non-null here. Unlike the other setters, this one keeps the prior state in
 * previousState.
 */
public final void setMainEntityState(int i, byte state)
	{
		Entity sprite = (Entity) mainEntities.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
		{
			sprite.previousState = sprite.state;
			sprite.state = state;
		}
	}

	private Entity findTertiaryEntity(int i)
	{
		if (tertiaryEntities != null)
			return (Entity)  tertiaryEntities.get(new StringBuffer().append("").append(i).toString());
		else
			return null;
	}

	/**
	 * secondaryEntities must be non-null. An unknown id is ignored.
	 */
	private void setSecondaryEntityState(int i, byte state)
	{
		Entity sprite = (Entity) secondaryEntities.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * tertiaryEntities must be non-null. An unknown id is ignored.
	 */
	private void setTertiaryEntityState(int i, byte state)
	{
		Entity sprite = (Entity)  tertiaryEntities.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * quaternaryEntities must be non-null. An unknown id is ignored.
	 */
	private void setQuaternaryEntityState(int i, byte state)
	{
		Entity sprite = (Entity) quaternaryEntities.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * Sets every quaternary entity to the same state; a missing table is ignored.
	 */
	private void setAllQuaternaryStates(byte state)
	{
		if (quaternaryEntities != null)
		{
			for (Enumeration enumeration = quaternaryEntities.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) quaternaryEntities.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}

	/**
	 * Sets every secondary entity to the same state; a missing table is ignored.
	 */
	private void setAllSecondaryStates(byte state)
	{
		if (secondaryEntities != null)
		{
			for (Enumeration enumeration = secondaryEntities.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) secondaryEntities.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}

	/**
	 * Sets every tertiary entity to the same state; a missing table is ignored.
	 */
	private void setAllTertiaryStates(byte state)
	{
		if (tertiaryEntities != null)
		{
			for (Enumeration enumeration = tertiaryEntities.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) tertiaryEntities.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}

    /**
     * Loads the two logo images and starts the logo screen. Each logo waits 90 frames before
     * moving on.
     */
    private void loadLogo()
    {
        try
        {
            // If either image fails to load the array stays null and drawSplash draws nothing.
            logos = (new Image[]{Image.createImage("/res/logo.png"), Image.createImage("/res/logo1.png")});
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        logoFrames = (new int[]{90, 90});
        screenState = 5;
    }

    private void drawSplash(Graphics graphics)
    {
        if(logos == null)
        return;
        // Once both logos have shown, the images are dropped and the credits screen follows.
        if(logoIndex >= logos.length)
        {
            logos = null;
            setScreen((byte)11);
            return;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
        // Each logo is centred on a white screen.
        int i = (240 - logos[logoIndex].getWidth()) / 2;
        int j = (320 - logos[logoIndex].getHeight()) / 2;
        graphics.drawImage(logos[logoIndex], i, j, 0);
        // Each logo stays for logoFrames + 1 frames (91 at 90) before the next one.
        if(logoTicks >= logoFrames[logoIndex])
        {
            logoIndex++;
            logoTicks = 0;
        } else
        {
            logoTicks++;
        }
    }

    /**
     * Starts a load: resets the bar, drops game and menu resources, starts the repaint thread and
     * switches to screen 4. run() calls runLoading on its next frame.
     */
    private void startLoading(byte byte0)
    {
        loadTarget = byte0;
        loadingFill = 0;
        loadingCarX = 0;
        loadStage = 0;
        // Both release calls run before any loading, so the new load starts with only the loading
        // images in memory.
        releaseResources();
        releaseImages();
        // repaints the loading screen until loading is cleared
        (new Thread() {

            // Captured in the initializer so run() can reach the canvas.
            private final GameCanvas canvas;
            public final void run()
            {
                while(canvas.loading)
                    try
                    {
                        canvas.repaint(0,0,240,320);
                        // The thread repaints every 50 ms while run() is busy inside runLoading.
                        Thread.sleep(50L);
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
            }

            {
                canvas = GameCanvas.this;
                // This initializer runs when the thread object is constructed, before start(), so
                // the loop below sees loading true and keeps repainting every 50 ms until
                // finishLoading clears it.
                loading = true;
            }
        }).start();
        // Screen 4 makes run() call runLoading and paint call drawLoading.
        setScreen((byte) 4);
    }

    /**
     * Loads the menu images, then the title music; loadStage climbs from 1 to 5 here and on
     * through 9 in loadTitleMusic.
     */
    private void loadMenuImages()
    {
        loadStage = 1;
        try
        {
            aboutImage = Image.createImage("/res/about.png");
            loadStage = 2;
            helpImage = Image.createImage("/res/help.png");
            loadStage = 3;
            highScoreImage = Image.createImage("/res/hs.png");
            loadStage = 4;
            menuBackImage = Image.createImage("/res/menuBack.png");
            loadStage = 5;
            coverImage = Image.createImage("/res/cover.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        loadTitleMusic();
    }

    /**
     * Drops all menu images so the game load has the memory.
     */
    private void releaseImages()
    {
        coverImage = null;
        menuBackImage = null;
        highScoreImage = null;
        helpImage = null;
        aboutImage = null;
        System.gc();
        Thread.yield();
    }

    private void drawCover(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        if(coverImage != null)
        graphics.drawImage(coverImage, 0, 0, 0);
    }

    /**
     * Screen 2 shows the selected entry between two bouncing arrows; screen 6 scrolls the ticker
     * text.
     */
    private void drawMainMenu(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        String as[] = Strings.menuLabels;
        String s = Strings.soundOnText;
        String s1 = Strings.soundOffText;
        drawCover(graphics);
        String s2 = as[menuEntry];
        // Entry 3 shows the sound setting after its label.
        if(menuEntry == 3)
        s2 = soundOn ? s2 + " " + s : s2 + " " + s1;
        if(screenState == 2)
        {
            drawTicker(graphics, 56, 286, 128, s2);
            drawArrow(graphics, 39 - arrowOffset, 286, 1);
            drawArrow(graphics, 191 + arrowOffset, 286, 0);
            // The arrows move one pixel per paint between 0 and 5, so a full bounce takes about
            // ten paints.
            if(arrowMoveRight)
            {
                if(arrowOffset < 5)
                    arrowOffset++;
                else
                    arrowMoveRight = false;
            } else
            if(arrowOffset > 0)
                arrowOffset--;
            else
                arrowMoveRight = true;
        } else
        if(screenState == 6)
        {
            drawTicker(graphics, 56, 286, 128, Strings.tickerText);
            // The ticker text width plus 50 is how far it may move left before tickerX returns to
            // 240.
            tickerX = tickerX > -(bitmapFont.stringWidth(Strings.tickerText.toCharArray()) + 50) ? tickerX - 2 : 240;
        }
    }

    // draws the text scrolling through a window of width k centred at i; restarts once nothing is visible
    private void drawTicker(Graphics graphics, int i, int j, int k, String s)
    {
        char ac[] = s.toCharArray();
        int i1 = 0;
        char ac2[] = s.toCharArray();
        // These widths are computed and not kept.
        for(int i2 = 0; i2 < ac2.length; i2++)
            if(ac2[i2] != ' ')
                bitmapFont.charWidth(ac2[i2]);

        int drawn = 0;
        for(int j1 = 0; j1 < ac.length; j1++)
        {
            int k1;
            // A character is drawn only when its start lies inside the window from i to i + k; the
            // others go through drawChar with a null Graphics and only their returned width is
            // added.
            if((k1 = i + (k >> 1) - tickerScroll) + i1 > i && k1 + i1 < i + k)
            {
                i1 += bitmapFont.drawChar(graphics, ac[j1], k1 + i1, j + UiConstants.fontHeight / 2) + bitmapFont.kerning;
                drawn++;
            } else
            {
                i1 += bitmapFont.drawChar(null, ac[j1], k1 + i1, j + UiConstants.fontHeight / 2) + bitmapFont.kerning;
            }
        }

        // When nothing was drawn, the scroll restarts 10 pixels past the window centre, e.g. -54
        // for k 128, so the text enters again from the right.
        if(drawn == 0)
            tickerScroll = -(k >> 1) + 10;
        else
            tickerScroll += 2;
        graphics.setClip(0, 0, 240, 320);
    }

    private void handleMainMenuKey(int i)
    {
        switch(i)
        {
        default:
            return;

        // Keys are MIDP game actions: LEFT, RIGHT, FIRE. Menu entries 0..6 wrap in both
        // directions.
        case LEFT:
           if(menuEntry > 0)
                menuEntry--;
            else
                menuEntry = 6;
            // menu entry 4 is skipped unless moreGamesEnabled is set
            if(!moreGamesEnabled)
            if(menuEntry == 4)
                menuEntry = 3;
            break;

        case RIGHT:
           if(menuEntry < 6)
                menuEntry++;
            else
                menuEntry = 0;
            if(!moreGamesEnabled)
            if(menuEntry == 4)
                menuEntry = 5;
            break;

        case FIRE:
            switch(menuEntry)
            {
            default:
                break;

            // Entry 0 loads the game, 1 opens the score table, 2 help, 3 sound, 4 the app link, 5
            // about, 6 the quit dialog.
            case 0:
                startLoading((byte)0);
                break;

            case 1:
                setScreen((byte)10);
                break;

            case 6:
                setScreen((byte)3);
                confirmAction = 0;
                break;

            case 4:
               (new Thread() {

                    public final void run()
                    {
                        if(GameCanvas.appUrl != null)

                            try
                            {
                                Pinball.instance.platformRequest(GameCanvas.appUrl);
                            }
                            catch(ConnectionNotFoundException connectionnotfoundexception)
                            {
                                connectionnotfoundexception.printStackTrace();
                            }
                    }
                }).start();
               Pinball.instance.destroyApp(true);
                break;

            case 2:
                setScreen((byte)7);
                createOptionList((byte)7);
                break;

            case 5:
                setScreen((byte)8);
                createOptionList((byte)8);
                break;

            case 3:
               toggleSound();
                break;
            }
            break;
        }
        // Any handled key restarts the ticker scroll.
        tickerScroll = 0;
    }

    private void drawOptions(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        if(menuBackImage != null)
        graphics.drawImage(menuBackImage, 0, 0, 0);
        else
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        int i = 0;
        // Pages and arrows are drawn only when both header images loaded.
        if(helpImage != null && aboutImage != null)
        {
        switch(screenState)
        {
        case 7:
            graphics.drawImage(helpImage, 5, 5, 0);
            i = helpImage.getHeight();
            break;

        case 8:
           graphics.drawImage(aboutImage, 5, 5, 0);
            i = aboutImage.getHeight();
            break;
        }
        int j = 5 + i + 2;
        if(pageText != null)
        {
           // An arrow above the text marks earlier pages and one at the bottom marks later pages.
           if(pageText.currentPage > 0)
            drawArrow(graphics, 115, j - 9 - 2, 2);
           if(pageText.currentPage < pageText.pageCount - 1)
            drawArrow(graphics, 115, 300, 3);
            pageText.draw(graphics, margin, j);
        }
        }
        // Only the right soft button is drawn here.
        drawButtons(graphics, null, "", 3, 217, 300);
    }

    /**
     * Builds paged text for help (7) or about (8), sized to the space below the header: with
     * header 40 and fontHeight 12, 320 - 47 - 20 - 12 = 241 gives 20 rows.
     */
    private void createOptionList(byte byte0)
    {
        int i = 0;
        int j = 0;
        switch(byte0)
        {
        case 7:
            if(helpImage != null)
            i = helpImage.getHeight();
            j = 320 - (5 + i + 2) - 20 - UiConstants.fontHeight;
            pageText = new TextBlock(Strings.helpLines, 240 - margin * 2, UiConstants.fontHeight, j / UiConstants.fontHeight, UiConstants.font, true);
            break;

        case 8:
           if(aboutImage != null)
            i = aboutImage.getHeight();

            String[] arr = Strings.aboutLines;
            // Writes into the shared Strings.aboutLines array itself, so the array needs at least
            // two entries. getAppProperty returns null when the attribute is absent.
            arr[arr.length - 2] = Pinball.instance.getAppProperty("MIDlet-Version");

            j = 320 - (5 + i + 2) - 20 - UiConstants.fontHeight;
            pageText = new TextBlock(arr, 240 - margin * 2, UiConstants.fontHeight, j / UiConstants.fontHeight, UiConstants.font, true);
            break;
        }
        if(pageText != null)
        pageText.setStyle((byte)3, 0, 0xffffff, 0);
    }

    private void drawLoading(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        // The car and bar images are loaded on the first loading paint; a failed bar image leaves
        // its slot null.
        if(loadingBarImages == null || loadingCar == null)
        {
           loadingBarImages = null;
            loadingCar = new BallModel("/res/loadingCar.dat", "/res/loadingCar.png");
            loadingBarImages = new Image[2];
            for(int i = 0; i < loadingBarImages.length; i++)
                try
                {
                   loadingBarImages[i] = Image.createImage((new StringBuffer()).append("/res/loadingBar").append(i).append(".png").toString());
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }

        }
        if(loadingCar != null && loadingBarImages != null)
        {
            // The bar frame is the left half drawn twice, the second copy flipped horizontally,
            // so the full bar is twice its width.
            int j = loadingBarImages[0].getWidth() << 1;
            int k = (240 - j) / 2;
            int l = loadingBarImages[0].getWidth();
            int i1 = loadingBarImages[1].getWidth();
            int j1 = j / i1 + 1;
            loadingBarWidth = j - 6;
            // The car moves with the fill while 6 + fill + 77 stays inside the bar area.
            if(6 + loadingFill + 77 < 240 - k)
            loadingCarX = loadingFill;
           loadingCar.draw(graphics, 6 + loadingCarX, 240);
            graphics.drawImage(loadingBarImages[0], k, 280, 0);
           directGraphics.drawImage(loadingBarImages[0], k + l, 280, 0, DirectGraphics.FLIP_HORIZONTAL);
            for(int k1 = 0; k1 < j1; k1++)
            {
                // Clipping to loadingFill pixels of width is what limits the tiled fill to the
                // current progress.
                graphics.setClip(k + 3, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2, loadingFill, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2);
                graphics.drawImage(loadingBarImages[1], k + k1 * i1, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2, 0);
            }

        }
       // Fill is loadStage tenths of the bar: stage 5 with a 194-pixel bar gives 97. It is
       // computed after drawing, so the bar lags one paint.
       loadingFill = (loadingBarWidth * loadStage) / 10;
        // Stage 10 comes from runLoading; this paint then calls finishLoading.
        if(loadStage >= 10)
        {
            finishLoading();
        }
    }

    /**
     * Drops the loading images and the car's atlas once the load is done.
     */
    private void releaseLoading()
    {
        if(loadingBarImages != null)
        {
            for(int i = 0; i < loadingBarImages.length; i++)
            loadingBarImages[i] = null;

        }
       loadingBarImages = null;
        if(loadingCar != null)
        {
           loadingCar.model.image = null;
            loadingCar = null;
        }
        loadingCar = null;
        System.gc();
        Thread.yield();
    }

    /**
     * arrow.png holds frames 9 pixels wide, and k picks one. Callers use 1 and 0 to the left and
     * right of a menu entry, 2 above a scrolled list and 3 below one with more to show.
     */
    private void drawArrow(Graphics graphics, int i, int j, int k)
    {
        if(arrowImage == null)
        {
            try
            {
                arrowImage = Image.createImage("/res/arrow.png");
            }
            catch(IOException ioexception) { }
        }
        // The strip is shifted left by k frames so the chosen one falls inside the 9-pixel clip.
        graphics.setClip(i, j, 9, 9);
        graphics.drawImage(arrowImage, i - k * 9, j, 0);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws soft-button graphics, not the strings. For a non-null s the image is shifted left by
     * half its width, so its right half shows at x i; for a non-null s1 its left half shows at x
     * j.
     */
    private void drawButtons(Graphics graphics, String s, String s1, int i, int j, int k)
    {
        if(buttonImage == null)
        {
            try
            {
               buttonImage = Image.createImage("/res/button.png");
            }
            catch(IOException ioexception) { }
        }
        int l = buttonImage.getWidth() / 2;
        int i1 = buttonImage.getHeight();
        if(s != null)
        {
            graphics.setClip(i, k, l, i1);
            graphics.drawImage(buttonImage, i - l, k, 0);
        }
        if(s1 != null)
        {
            graphics.setClip(j, k, l, i1);
            graphics.drawImage(buttonImage, j, k, 0);
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void runLoading()
    {
        switch(loadTarget)
        {
        default:
            break;

        // Target 0 loads the whole game; 1 and 2 load the menu images and title music.
        case 0:
            try
            {
                initResources();
            }
            catch(Exception exception)
            {
                logMessage("load game error");
                exception.printStackTrace();
            }
            break;

        case 1:
           loadMenuImages();
            break;

        case 2:
           loadMenuImages();
            break;
        }
        // Set even if loading threw, so the bar completes and finishLoading still runs.
        loadStage = 10;
    }

    /**
     * Ends a load by switching to the screen its target names, setting the music, clearing loading
     * and dropping the loading images.
     */
    private void finishLoading()
    {
        switch(loadTarget)
        {
        default:
            break;

        case 0:
            setScreen((byte)0);
            // Entering play stops the menu music.
            if(titleMusic != null)
            titleMusic.stop();
            break;

        case 1:
            setScreen((byte)2);
            if(titleMusic != null)
            titleMusic.play(-1);
            break;

        case 2:
           setScreen((byte)9);
            break;
        }
        // Clearing loading ends the repaint thread started in startLoading; the loading images are
        // released only after the next mode is set.
        loading = false;
        releaseLoading();
    }

    /**
     * Draws the saved table over the menu backdrop, with scroll arrows and a right soft button.
     * Nothing but the button is drawn without the header image.
     */
    private void drawHighScoreTable(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        int i = 0;
        if(highScoreImage != null)
        {
        i = highScoreImage.getHeight();
        if(menuBackImage != null)
        graphics.drawImage(menuBackImage, 0, 0, 0);
        else
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        graphics.drawImage(highScoreImage, 5, 5, 0);
        int k = 5 + i + UiConstants.fontHeight;
        // Each row takes 1.5 font heights; with header 40 and fontHeight 12, (320 - 57 - 25) / 18
        // gives 13 rows.
        visibleRows = (320 - k - 20 - 5) / (UiConstants.fontHeight + UiConstants.fontHeight / 2);
        for(int j = 0; j < visibleRows; j++)
            if(j < 8)
            {
                // Rank, dot and name are drawn first at the left margin.
                drawWrappedText(graphics, (new StringBuffer()).append("").append(j + highScoreScroll + 1).append(".").append(highScoreNames[j + highScoreScroll]).append(" ").toString(), margin, k, 0, 240 - margin * 2, 10, UiConstants.font, (byte)0, true);
                String s = "";
                String s1 = (new StringBuffer()).append("").append(highScores[j + highScoreScroll]).toString();
                int i1 = groupingStartIndex(s1);
                // insert a comma after the leading group and every three digits after it
                for(int k1 = 0; k1 < s1.length(); k1++)
                {
                    s = s + s1.substring(k1, k1 + 1);
                    if(k1 + 1 >= i1 && (k1 + 1 - i1) % 3 == 0 && k1 + 1 < s1.length())
                    s = s + ",";
                }

                // l is measured from the rank, dot and formatted score text, and the score is
                // drawn after that width in the remaining space.
                int l = bitmapFont.stringWidth((new StringBuffer()).append("").append(j + highScoreScroll + 1).append(".").append(s).append(" ").toString().toCharArray());
                drawWrappedText(graphics, (new StringBuffer()).append("").append(s).toString(), margin + l, k, 0, 240 - margin * 2 - l, 10, UiConstants.font, (byte)1, true);
                k += UiConstants.fontHeight + UiConstants.fontHeight / 2;
            }

        if(visibleRows + highScoreScroll < 8)
        drawArrow(graphics, 115, 291, 3);
        if(highScoreScroll > 0)
        drawArrow(graphics, 115, 5 + i + UiConstants.fontHeight - 12, 2);
        }
        drawButtons(graphics, null, "", 3, 217, 300);
    }

    private void scrollList(int i, int j)
    {
        // 7 leaves the list and returns to the mode stored in previousScreen. Otherwise UP and DOWN
        // scroll one row.
        if(i == 7)
        {
            setScreen(previousScreen);
            return;
        }
        switch(j)
        {
        case UP:
            // UP stops at the first row.
            if(highScoreScroll > 0)
            highScoreScroll--;
            return;

        case DOWN:
           // Scrolling only while highScoreScroll + visibleRows < 8 keeps j + highScoreScroll below
           // 8 for every drawn row.
           if(highScoreScroll + visibleRows < 8)
            highScoreScroll++;
            break;
        }
    }

    /**
     * Fills all eight slots with the descending default scores and the name AAA.
     */
    private void resetHighScores()
    {
        for(int i = 0; i < highScores.length; i++)
        {
            highScores[i] = defaultScores[i];
            highScoreNames[i] = "AAA";
        }

    }

    /**
     * Finds the first slot whose score is lower. With the defaults, 6000000 first beats 5000000
     * and gets rank 5. newHighScore is not cleared here; paintSpin clears it on a lost spin.
     */
    private void checkNewHighScore()
    {
        // newScorePosition is a 1-based rank. Only a strictly higher score counts, so a tie ranks
        // below the existing entry. newHighScore is cleared when the match spin is lost.
        newScorePosition = 0;
        for(int i = 0; i < highScores.length; i++)
        {
            newScorePosition++;
            if(score > highScores[i])
            {
                newHighScore = true;
                break;
            }
        }

    }

    /**
     * Shifts every entry below the new rank down one slot, dropping the last, then stores the
     * score and name and saves the table.
     */
    private void insertHighScore(String s)
    {
        if(newHighScore)
        {
            for(int i = highScores.length - 1; i > newScorePosition - 1; i--)
            {
                highScores[i] = highScores[i - 1];
                highScoreNames[i] = highScoreNames[i - 1];
            }

            highScores[newScorePosition - 1] = score;
            highScoreNames[newScorePosition - 1] = s;
            saveHighScores();
        }
    }

    /**
     * Writes each score as text under "pointN" and each name under "nameN". Record store errors
     * are ignored, so the table then stays only in memory.
     */
    private void saveHighScores()
    {
        BlockStorage store = new BlockStorage();
        try
        {
            store.open("highScore");
            for(int i = 0; i < highScores.length; i++)
            {
                store.put((new StringBuffer()).append("point").append(i).toString(), (new StringBuffer()).append("").append(highScores[i]).toString());
                store.put((new StringBuffer()).append("name").append(i).toString(), highScoreNames[i]);
            }

            store.close();
            return;
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception) { }
        catch(RecordStoreFullException recordstorefullexception) { }
        catch(RecordStoreException recordstoreexception) { }
    }

    private void drawNameEntry(Graphics graphics)
    {
        // Only the 27-pixel strip is cleared; the board behind it was drawn just before.
        graphics.setClip(0, 0, 240, 27);
        graphics.setColor(stripColor);
        graphics.fillRect(0, 0, 240, 27);
        // Phase 0 shows drawTitle for 21 frames and phase 1 the score counter for 31, then phase 2
        // takes name entry. Only the top 27 rows are redrawn.
        switch(nameEntryStep)
        {
        default:
            break;

        case 0:
           drawTitle(graphics);
            if(waitTicks < 20)
            waitTicks++;
            else
            {
                nameEntryStep = 1;
                waitTicks = 0;
            }
            break;

        case 1:
           drawScoreCounter(graphics);
            if(waitTicks < 30)
            {
                waitTicks++;
                break;
            }
            // The first assignment is overwritten at once; the step moves on to 2.
            nameEntryStep = 1;
            waitTicks = 0;
            nameEntryStep = 2;
            break;

        case 2:
           TextBlock textblock = new TextBlock(Strings.nameEntryTitle, 176 - margin * 2, UiConstants.fontHeight, 1, UiConstants.font, true);
            textblock.setStyle((byte)0, 0, 0xffffff, 0);
           textblock.draw(graphics, 32 + margin, 1);
            // The rank shown is newScorePosition.
            String s = (new StringBuffer()).append(newScorePosition).append(". ").toString();
           drawWrappedText(graphics, s, 120, 1 + UiConstants.fontHeight, 0, 120, 1, UiConstants.font, (byte)0, true);
            int i = 0;
            i += bitmapFont.stringWidth(s.toCharArray());
            for(int j = 0; j < nameBuffer.length(); j++)
            {
                if(j != nameCursor)
                {
                    drawWrappedText(graphics, String.valueOf(nameBuffer.charAt(j)), 120 + i, 1 + UiConstants.fontHeight, 0, 120 - i, 1, UiConstants.font, (byte)0, true);
                } else
                {
                    // the letter under the cursor blinks
                    if(caretVisible)
                    drawWrappedText(graphics, String.valueOf(nameBuffer.charAt(j)), 120 + i, 1 + UiConstants.fontHeight, 0, 120 - i, 1, UiConstants.font, (byte)0, true);
                    // The cursor letter is shown about 11 frames and hidden about 11 frames.
                    if(caretVisible)
                    if(caretTimer < 10)
                        caretTimer++;
                     else
                        caretVisible = false;
                    else
                    if(caretTimer > 0)
                        caretTimer--;
                    else
                        caretVisible = true;
                }
                // Each letter slot is two widths of W wide.
                i += bitmapFont.stringWidth("W".toCharArray()) * 2;
            }

            break;
        }
    }

    /**
     * LEFT cycles the letter under the cursor through A to Z and space, RIGHT moves the cursor
     * with wraparound, and FIRE stores the name and starts a new game.
     */
    private void handleNameKey(int i)
    {
        switch(i)
        {
        case LEFT:
            if(letterIndex < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1)
            letterIndex++;
            else
            letterIndex = 0;
            nameBuffer.setCharAt(nameCursor, "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(letterIndex));
            return;

        case FIRE:
           // The name is saved before resetGame clears the score it records.
           insertHighScore(nameBuffer.toString());
            setScriptIndex((byte)5);
            resetGame();
            return;

        case RIGHT:
            if(nameCursor < nameBuffer.length() - 1)
            nameCursor++;
            else
            nameCursor = 0;
            // letterIndex is resynced to the letter now under the cursor so the next LEFT continues
            // from it. A character outside the alphabet leaves letterIndex unchanged.
            currentLetter = nameBuffer.charAt(nameCursor);
            for(int j = 0; j < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length(); j++)
            {
                if(currentLetter != "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(j))
                    continue;
                letterIndex = j;
                break;
            }

            return;

        case DOWN:
        case UP:
            break;
        }
    }

    /**
     * Back to three copies of the first letter with the cursor on the first slot.
     */
    private void resetName() {
        this.nameBuffer = new StringBuffer(new StringBuffer().append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).toString());
        this.nameCursor = 0;
        this.letterIndex = 0;
    }

    /**
     * Restores the saved table; a missing name0 entry means nothing was saved, so the defaults are
     * used. A record store error leaves the arrays as constructed, with zero scores and null
     * names.
     */
    private void loadHighScores() {
        BlockStorage recordStore = new BlockStorage();
        try {
            recordStore.open("highScore");
            String name;
            if ((name = BlockStorage.readString("name0")) == null) {
                resetHighScores();
            } else {
                for (int i = 0; i < this.highScores.length; i++) {
                    // A missing or bad score reads as 0.
                    this.highScores[i] = BlockStorage.readInt(new StringBuffer().append("point").append(i).toString(), 0);
                    this.highScoreNames[i] = BlockStorage.readString(new StringBuffer().append("name").append(i).toString());
                }
            }
            recordStore.close();
            return;
        } catch (RecordStoreNotFoundException e) {
            return;
        } catch (RecordStoreFullException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        }
    }

    /**
     * The end-of-game match spin: it shows the score, rolls two random digits each frame for 51
     * frames, and wins when the pair appears as adjacent digits in the score.
     */
    private void paintSpin(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.stripColor);
        g.fillRect(0, 0, 240, 27);
        Random random = new Random();
        switch (this.spinState) {
            case 0: {
                paintDigits(g, 34, (27 - this.digitHeight) / 2);
                String label = Strings.spinPrompt;
                int width = GameCanvas.bitmapFont.stringWidth(label.toCharArray());
                drawWrappedText(g, label, 208 - width - 2, 1 + (27 - UiConstants.fontHeight) / 2, 0, 240 - (208 - width - 2), 10, UiConstants.font, (byte) 0, true);
                // The prompt holds for 21 frames (spinTicks 0 to 20) before rolling starts.
                if (this.spinTicks < 20) {
                    ++this.spinTicks;
                } else {
                    this.spinTicks = 0;
                    this.spinState = 1;
                }
                break;
            }
            case 1: {
                // roll two random digits
                String firstDigit = new StringBuffer().append("").append(Math.abs(random.nextInt() % 10)).toString();
                String secondDigit = new StringBuffer().append("").append(Math.abs(random.nextInt() % 10)).toString();
                this.matchDigits = new StringBuffer().append(firstDigit).append(secondDigit).toString();
                paintDigits(g, 34, (27 - this.digitHeight) / 2);
                this.digitsWidth(Integer.parseInt(this.matchDigits), 2);
                final int length = this.matchDigits.length();
                int commaCount;
                if (length % 3 == 0) {
                    commaCount = length / 3 - 1;
                } else {
                    commaCount = length / 3;
                }
                // The same width digitsWidth gives for two digits, so the pair ends 2 pixels
                // before x 208.
                final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                this.drawDigits(g, this.digitsImage, this.matchDigits, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                if (this.spinTicks < 50) {
                    ++this.spinTicks;
                    break;
                }
                this.spinTicks = 0;
                this.spinState = 2;
                // a win when the rolled pair appears anywhere in the score
                String scoreText = new StringBuffer().append("").append(this.score).toString();
                // A window of two characters slides over the score; with score 1234 a roll of 23
                // wins at i 1.
                for (int i = 0; i < scoreText.length() - 1; ++i) {
                    if (this.matchDigits.equals(scoreText.substring(i, i + 2))) {
                        // spinState is already 2 here, so a win moves on to the blinking display
                        // with matchWon set.
                        this.matchWon = true;
                        this.drawBanner(g);
                        this.drawScanlines(g);
                        return;
                    }
                }
                break;
            }
            case 2:
                drawing:
                {
                    if (!this.matchWon) {
                        this.paintDigits(g, 34, (27 - this.digitHeight) / 2);
                        this.digitsWidth(Integer.parseInt(this.matchDigits), 2);
                        final int length = this.matchDigits.length();
                        int commaCount;
                        if (length % 3 == 0) {
                            commaCount = length / 3 - 1;
                        } else {
                            commaCount = length / 3;
                        }
                        final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                        this.drawDigits(g, this.digitsImage, this.matchDigits, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                        break drawing;
                    }
                    if (!this.blinkOn) {
                        break drawing;
                    }
                    this.paintDigits(g, 34, (27 - this.digitHeight) / 2);
                    this.digitsWidth(Integer.parseInt(this.matchDigits), 2);
                    final int length = this.matchDigits.length();
                    int commaCount;
                    if (length % 3 == 0) {
                        commaCount = length / 3 - 1;
                    } else {
                        commaCount = length / 3;
                    }
                    final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                    this.drawDigits(g, this.digitsImage, this.matchDigits, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                }
                if (this.spinTicks < 50) {
                    ++this.spinTicks;
                    // The blink flips on every frame while the result holds.
                    if (this.spinTicks % 2 == 0) {
                        this.blinkOn = false;
                        break;
                    }
                    this.blinkOn = true;
                    break;
                } else {
                    // A win adds one to ballsLeft and returns to playState 0. A loss sets playState 2,
                    // shows the lost title and plays alertSound once when one is set.
                    if (this.matchWon) {
                        ++this.ballsLeft;
                        this.playState = 0;
                        break;
                    }
                    this.playState = 2;
                    this.setTitle(Strings.spinLostTitle);
                    this.waitTicks = 0;
                    this.newHighScore = false;
                    if (this.alertSound != null) {
                        this.alertSound.play(1);
                        break;
                    }
                    break;
                }
            default:
                break;
        }
        this.drawBanner(g);
        this.drawScanlines(g);
    }

    /**
     * Counts the ball's bonuses after it is lost: a title, four tier lines, the multiplier, then
     * the total. Each tier shows its count and value with separators, e.g. 3 ten-thousand bonuses
     * show 30,000.
     */
    private void paintBonusCount(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.stripColor);
        g.fillRect(0, 0, 240, 27);
        String caption = null;
        String grouped = "";
        switch (this.bonusStep) {
            case 0:
                this.drawTitle(g);
                // Phases 0 to 5 each hold for 21 frames (bonusCountTicks 0 to 20). Phase 6 holds for 51
                // frames so the total stays up longer.
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 1;
                return;
            case 1: {
                // Cases 1 to 4 and 6 read this.ball, so bonusStep must be set back to 0 or 5
                // before a phase runs with ball null.
                caption = new StringBuffer().append(this.ball.tenThousandBonuses).append(" ").append(Strings.tenThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.tenThousandBonuses * 10000).toString();
                int leadLength = groupingStartIndex(digits);
                // insert thousands separators
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 2;
                return;
            }
            case 2: {
                caption = new StringBuffer().append(this.ball.twentyThousandBonuses).append(" ").append(Strings.twentyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.twentyThousandBonuses * 20000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 3;
                return;
            }
            case 3: {
                caption = new StringBuffer().append(this.ball.thirtyThousandBonuses).append(" ").append(Strings.thirtyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.thirtyThousandBonuses * 30000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 4;
                return;
            }
            case 4: {
                caption = new StringBuffer().append(this.ball.hundredThousandBonuses).append(" ").append(Strings.hundredThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.hundredThousandBonuses * 100000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 5;
                // The title is set as the tier list ends, just before step 5 draws the title.
                this.setTitle(new StringBuffer().append("X").append(this.ball.multiplier).toString());
                return;
            }
            case 5:
                this.drawTitle(g);
                if (this.bonusCountTicks < 20) {
                    ++this.bonusCountTicks;
                    return;
                }
                this.bonusCountTicks = 0;
                this.bonusStep = 6;
                return;
            case 6: {
                caption = Strings.totalBonusLabel;
                // The total is the tier sum times the multiplier: two 10,000 bonuses and one
                // 100,000 at multiplier 3 give 360,000.
                final String digits = new StringBuffer().append("").append((this.ball.hundredThousandBonuses * 100000 + this.ball.thirtyThousandBonuses * 30000 + this.ball.twentyThousandBonuses * 20000 + this.ball.tenThousandBonuses * 10000) * this.ball.multiplier).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusCountTicks < 50) {
                    ++this.bonusCountTicks;
                    return;
                }
                // The total is added only once, after 51 frames.
                this.addScore((this.ball.hundredThousandBonuses * 100000 + this.ball.thirtyThousandBonuses * 30000 + this.ball.twentyThousandBonuses * 20000 + this.ball.tenThousandBonuses * 10000) * this.ball.multiplier);
                // The ball leaves the physics world before it is dropped.
                this.world.removeBody(this.ball.sprite);
                this.ball = null;
                // With ballsLeft above 0, play returns to playState 0. Otherwise playState 4 runs, with
                // the spin state, its counter and the win flag reset first.
                if (this.ballsLeft > 0) {
                    this.playState = 0;
                    return;
                }
                this.playState = 4;
                this.spinState = 0;
                this.spinTicks = 0;
                this.matchWon = false;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the current score from the digit strip at the given point.
     */
    private void paintDigits(Graphics g, int x, int y) {
        if (this.digitsImage != null) {
            this.drawDigits(g, this.digitsImage, new StringBuffer().append("").append(this.score).toString(), x, y, this.digitWidth, this.digitHeight, 2);
        }
    }

    /**
     * Draws white-style text, up to 10 lines, with alignment 3.
     */
    private void drawText(Graphics g, String text, int x, int y, int width) {
        drawWrappedText(g, text, x, y, 0, width, 10, UiConstants.font, (byte)3, true);
    }

    /**
     * Restarts the animation of every sprite in entities and enables it; hit counts are not
     * touched.
     */
    private void resetHits() {
        if (this.entities != null) {
            for (int i = 0; i < this.entities.size(); ++i) {
                final Entity entity;
                final Enumeration keys = (entity = (Entity) this.entities.elementAt(i)).spriteTable.keys();
                while (keys.hasMoreElements()) {
                    final Object key = keys.nextElement();
                    final Sprite sprite;
                    if ((sprite = (Sprite) entity.spriteTable.get(key)) != null) {
                        sprite.frameIndex = 0;
                        sprite.frameTimer = 0;
                        sprite.enabled = true;
                    }
                }
            }
        }
    }

    /**
     * Puts every play variable back to a new game; it does not rebuild tables. It also runs after
     * name entry and when no high score was set.
     */
    private void resetGame() {
        // Debug mode and its cheats end with each new game.
        UiConstants.debug = false;
        this.ball = null;
        this.ballSaverActive = false;
        this.ballInPlay = false;
        this.paused = false;
        this.score = 0;
        this.shownValue = 0;
        this.ballNumber = 1;
        // A new game starts with ballsLeft 3.
        this.ballsLeft = 3;
        this.matchWon = false;
        this.cheatActive = false;
        this.timerRunning = false;
        this.leftFlipperHit = false;
        this.rightFlipperHit = false;
        this.cityIndex = -1;
        this.turnState = 0;
        this.bumperCount = 0;
        this.mode = 0;
        this.nextStep = 0;
        this.rank = 0;
        this.dropCount = 0;
        // cityRow is 0 or 1.
        this.cityRow = Math.abs(new Random().nextInt() % 2);
        // The script change runs before playState is set to 1.
        this.setScriptIndex((byte)5);
        this.playState = 1;
        this.resetHits();
        this.setAllMainStates((byte)2);
        this.setAllSecondaryStates((byte)2);
        this.setAllQuaternaryStates((byte)2);
        this.setAllTertiaryStates((byte)2);
        this.lives = 0;
        this.hintShown = false;
        this.hintTicks = 0;
        this.resetSpriteStates();
        // Widgets changed by turns, hints and holes get their loaded restitution back.
        this.restoreRestitution();
        this.launcherReady = false;
        this.holesRearming = false;
        this.rearmTicks = 0;
        this.gatesRestoring = false;
        this.gateRestoreTicks = 0;
    }

    private void loadUrlFlag() {
        try {
            if (Pinball.instance != null) {
                // getAppProperty gives null when the attribute is absent, which disables entry 4.
                GameCanvas.appUrl = Pinball.instance.getAppProperty("URL_ECAP_GMG");
            }
            // moreGamesEnabled is true only when the property is present, not empty and not "0". Any
            // exception leaves it false.
            if (GameCanvas.appUrl != null) {
                if (GameCanvas.appUrl.equals("0")) {
                    this.moreGamesEnabled = false;
                } else if (GameCanvas.appUrl.equals("")) {
                    this.moreGamesEnabled = false;
                } else {
                    this.moreGamesEnabled = true;
                }
            } else {
                this.moreGamesEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.moreGamesEnabled = false;
        }
    }

    /**
     * Sets up the race: two cars sharing one player object, with their start stages and fresh
     * counters, the start title and the two race animations.
     */
    private void initRace() {
        this.raceCars = new Flipper[2];
        this.racePlayer = new PlayerState(this);
        for (int i = 0; i < this.raceCars.length; ++i) {
            this.raceCars[i] = new Flipper(this, this.racePlayer);
            this.raceCars[i].reset();
        }
        // The cars start at stages -6 and -4, so they are two stages apart.
        this.raceCars[0].stage = -6;
        this.raceCars[1].stage = -4;
        // Both race animations draw from displayImage.
        this.blastAnimation = new BallModel("/res/blast.dat", this.displayImage);
        this.carsPassed = 0;
        this.carsRammed = 0;
        this.raceState = 0;
        this.raceTicks = 0;
        this.setTitle(Strings.raceStartTitle);
        this.raceBackground = new BallModel("/res/raceBack.dat", this.displayImage);
    }

    private void releaseRace() {
        this.raceCars = null;
        this.racePlayer = null;
        // Image references are cleared before the models are dropped. This requires initRace
        // to have run, otherwise the sprites are null here.
        this.blastAnimation.model.image = null;
        this.blastAnimation = null;
        this.raceBackground.model.image = null;
        this.raceBackground = null;
    }

    /**
     * Clears a 51-pixel strip. State 0 shows the title for 51 frames, 1 the race, 2 and 3 the
     * result title.
     */
    private void paintRace(Graphics g) {
        g.setClip(0, 0, 240, 51);
        g.setColor(0);
        g.fillRect(0, 0, 240, 51);
        g.setClip(0, 0, 240, 320);
        switch (this.raceState) {
            case 0:
                this.drawTitle(g);
                if (this.raceTicks < 50) {
                    ++this.raceTicks;
                    return;
                }
                this.raceTicks = 0;
                this.raceState = 1;
                return;
            case 1:
                if (this.displayAnimation == null || this.raceBackground == null) {
                    break;
                }
                this.raceBackground.draw(g, 120, 0);
                // Cars are hidden while racePlayer.phase is 1. The state object itself is
                // always drawn when present.
                if (this.raceCars != null && this.racePlayer != null && this.racePlayer.phase != 1) {
                    for (int i = 0; i < this.raceCars.length; ++i) {
                        if (this.raceCars[i] != null) {
                            this.raceCars[i].draw(g);
                        }
                    }
                }
                if (this.racePlayer != null) {
                    this.racePlayer.draw(g);
                    break;
                }
                break;
            case 2:
            case 3:
                this.drawTitle(g);
                break;
            default:
                break;
        }
    }

    private void updateRace() {
        if (this.raceState != 1) {
            // Modes 2 and 3 wait 51 frames, then leave through the shared exit below. Mode 3 also
            // adds carsRammed * 7000, matching the title set when it started (carsRammed 3 gives 21000).
            if (this.raceState == 2) {
                if (this.raceTicks < 50) {
                    ++this.raceTicks;
                    return;
                }
                this.raceTicks = 0;
                this.playState = 0;
                this.setScriptIndex((byte)4);
            }
            else if (this.raceState == 3) {
                if (this.raceTicks < 50) {
                    ++this.raceTicks;
                    return;
                }
                this.raceTicks = 0;
                this.playState = 0;
                this.setScriptIndex((byte)4);
                this.addScore(this.carsRammed * 7000);
            } else {
                return;
            }
            // The sprites are released before the ball drains. This needs a non-null ball and
            // sprites created by initRace.
            this.releaseRace();
            this.ball.drain();
            return;
        }
        if (this.racePlayer != null) {
            // Cars are advanced only while racePlayer.phase is 0, though racePlayer
            // itself updates every frame.
            if (this.racePlayer.phase == 0 && this.raceCars != null) {
                for (int i = 0; i < this.raceCars.length; ++i) {
                    if (this.raceCars[i] != null) {
                        this.raceCars[i].tick();
                    }
                }
            }
            this.racePlayer.update();
        }
        // This reads racePlayer without a null check, so mode 1 requires initRace to have
        // run. The carsPassed test comes second, so when both hold in one frame, mode 3 wins.
        if (this.racePlayer.finished) {
            this.raceState = 2;
            this.raceTicks = 0;
            this.setTitle(Strings.resultTitles[1]);
        }
        if (this.carsPassed >= 10) {
            this.raceState = 3;
            this.raceTicks = 0;
            this.setTitle(new StringBuffer().append(Strings.raceBonusTitle).append(" ").append(this.carsRammed * 7000).toString());
        }
    }

    private void initRoulette() {
        // With choiceGap 4 each half is (176 - 2) / 2 = 87 pixels wide. The right half is drawn
        // at 120 + choiceGap.
        this.leftChoiceText = new TextBlock(Strings.choiceLeftText, (176 - this.choiceGap / 2) / 2, UiConstants.fontHeight, 2, UiConstants.font, true);
        this.leftChoiceText.setStyle((byte)3, 16777215, 0, 0);
        this.rightChoiceText = new TextBlock(Strings.choiceRightText, (176 - this.choiceGap / 2) / 2, UiConstants.fontHeight, 2, UiConstants.font, true);
        this.rightChoiceText.setStyle((byte)3, 16777215, 0, 0);
        this.rouletteTicks = 0;
        this.pulseUp = true;
        this.rollTicks = 0;
        this.pulseStep = 0;
        this.drawTicks = 0;
        // Six slots, all 0, so each starts as symbols[0]. Every value stored here must stay
        // below symbols.length (9).
        this.rolledSymbols = new int[6];
        this.symbolsShown = 1;
        this.pulseTicks = 0;
        this.rouletteState = 0;
    }

    private void releaseRoulette() {
        this.leftChoiceText = null;
        this.rightChoiceText = null;
        System.gc();
        Thread.yield();
    }

    private void paintRoulette(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.stripColor);
        g.fillRect(0, 0, 240, 27);
        g.setClip(0, 0, 240, 320);
        switch (this.rouletteState) {
            case 0: {
                // Single-line texts are centred in the 27-pixel strip; two-line ones start near
                // the top.
                final int leftY = (this.leftChoiceText.lines.length > 1) ? 2 : ((27 - UiConstants.fontHeight) / 2 + 1);
                this.leftChoiceText.draw(g, 32, leftY);
                final int rightY = (this.rightChoiceText.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2);
                this.rightChoiceText.draw(g, 120 + this.choiceGap, rightY);
                g.setClip(0, 0, 240, 320);
                final TextBlock textBlock;
                (textBlock = new TextBlock(Strings.choiceHelpText, 152, UiConstants.fontHeight, 10, UiConstants.font, true)).setStyle((byte)3, 16777215, 0, 0);
                final int boxHeight = (textBlock.lines.length + 1) * UiConstants.fontHeight;
                final int boxTop = (320 - boxHeight) / 2;
                g.setColor(4082262);
                g.fillRect(40, boxTop, 160, boxHeight);
                // striped box background
                for (int row = 2; row < boxHeight - 2; ++row) {
                    if (row % 2 == 0) {
                        g.setColor(1251957);
                    }
                    else {
                        g.setColor(0);
                    }
                    g.fillRect(42, boxTop + row, 156, 1);
                }
                textBlock.draw(g, 44, boxTop + UiConstants.fontHeight / 2 + 2);
                break;
            }
            case 1: {
                final int leftY = (this.leftChoiceText.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2 + 1);
                // The left text is hidden only on frames where choice is 0 and pulseUp is
                // false.
                if (this.choice != 0 || this.pulseUp) {
                    this.leftChoiceText.draw(g, 32, leftY);
                }
                final int rightY = (this.rightChoiceText.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2);
                if (this.choice == 1) {
                    if (this.pulseUp) {
                        this.rightChoiceText.draw(g, 120 + this.choiceGap, rightY);
                    }
                    break;
                }
                this.rightChoiceText.draw(g, 120 + this.choiceGap, rightY);
                break;
            }
            case 2:
                // symbolsShown must be at most 6, the length of rolledSymbols. Entries fill two
                // rows of three, at x = 32, 90 and 149 (column * 176 is divided by 3 after
                // multiplying).
                for (int i = 0; i < this.symbolsShown; ++i) {
                    int column;
                    int rowY;
                    if (i < 3) {
                        column = i;
                        rowY = 1;
                    }
                    else {
                        column = i - 3;
                        rowY = 1 + UiConstants.fontHeight;
                    }
                    drawWrappedText(g, this.symbols[this.rolledSymbols[i]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                }
                break;
            case 3:
                for (int j = 0; j < this.rolledSymbols.length; ++j) {
                    int column;
                    int rowY;
                    if (j < 3) {
                        column = j;
                        rowY = 1;
                    }
                    else {
                        column = j - 3;
                        rowY = 1 + UiConstants.fontHeight;
                    }
                    // Every word equal to the one at tripleIndex blinks with pulseUp. The
                    // others stay steady.
                    if (!this.symbols[this.rolledSymbols[this.tripleIndex]].equals(this.symbols[this.rolledSymbols[j]])) {
                        drawWrappedText(g, this.symbols[this.rolledSymbols[j]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                    }
                    else if (this.pulseUp) {
                        drawWrappedText(g, this.symbols[this.rolledSymbols[j]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                    }
                }
                break;
            case 4:
            case 5: {
                final TextBlock textBlock;
                (textBlock = new TextBlock(Strings.bonusLabels[this.rewardIndex], 176, UiConstants.fontHeight, 2, UiConstants.font, true)).setStyle((byte)3, 16777215, 0, 0);
                final int textY = (textBlock.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2 + 1);
                // Phase 4 shows the option text steadily, and phase 5 blinks it with pulseUp.
                if (this.rouletteState == 4) {
                    textBlock.draw(g, 32, textY);
                    break;
                }
                if (this.pulseUp) {
                    textBlock.draw(g, 32, textY);
                    break;
                }
                break;
            }
            // State 6 blinks the million awarded for a triple.
            case 6:
                if (this.digitsImage != null) {
                    final String text = "1000000";
                    final int textWidth = this.digitsWidth(1000000, 2);
                    if (this.pulseUp) {
                        this.drawDigits(g, this.digitsImage, text, 32 + (176 - textWidth) / 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                        break;
                    }
                    break;
                }
                break;
            default:
                break;
        }
        this.drawBanner(g);
        this.drawScanlines(g);
        // Each paint also advances the state through tickRoulette, so painting and stepping are tied to
        // the same frame.
        this.tickRoulette();
    }

    /**
     * Re-enables every tick sprite and runs its trigger-1 scripts, once per game frame.
     */
    private void runTickScripts() {
        if (tickSprites != null) {
            for (int i = 0; i < tickSprites.size(); i++) {
                Sprite sprite = (Sprite) tickSprites.elementAt(i);
                sprite.enabled = true;
                refreshMatches(sprite, 1, null);
            }
        }
    }

    /**
     * Only one step back is remembered; setScreen(previousScreen) swaps the two screens.
     */
    private void setScreen(byte screen) {
        previousScreen = this.screenState;
        this.screenState = screen;
    }

    /**
     * Enters a turn: clears all turn counters, arranges the turn widgets, then advances or steps
     * back the city. findSprite results are used without null checks, so these widgets must exist
     * in the table.
     */
    private void setTurnState(byte state) {
        this.turnState = state;
        bumperCount = 0;
        mode = 0;
        nextStep = 0;
        rank = 0;
        dropCount = 0;
        Actor body;
        String offset;
        // Turn 1 and every other turn set mirror images of each other. The paired entity states 2
        // and 3 are swapped, and each widget restitution is +1 or -1.
        if (this.turnState == 1) {
            setTertiaryEntityState(367536730, (byte) 3);
            setTertiaryEntityState(1623649020, (byte) 2);
            findSprite(1770107767).restitution = FixedMath.parse("1");
            findSprite(1075489242).restitution = FixedMath.parse("-1");
            setTertiaryEntityState(-1519442866, (byte) 2);
            setTertiaryEntityState(1950132099, (byte) 3);
            findSprite(742612779).restitution = FixedMath.parse("-1");
            body = findSprite(-211813308);
            offset = "1";
        } else {
            setTertiaryEntityState(367536730, (byte) 2);
            setTertiaryEntityState(1623649020, (byte) 3);
            findSprite(1770107767).restitution = FixedMath.parse("-1");
            findSprite(1075489242).restitution = FixedMath.parse("1");
            setTertiaryEntityState(-1519442866, (byte) 3);
            setTertiaryEntityState(1950132099, (byte) 2);
            findSprite(742612779).restitution = FixedMath.parse("1");
            body = findSprite(-211813308);
            offset = "-1";
        }
        body.restitution = FixedMath.parse(offset);
        // turnState 0 moves the city on and adds one 30,000 bonus to the ball.
        if (this.turnState == 0) {
            changeCity(true);
            if (ball != null) {
                ball.thirtyThousandBonuses++;
            }
            // last stage of the set reached
            if (cityIndex == cityNames[cityRow].length - 1) {
                this.turnState = 4;
                changeCity(false);
                if (lives > 0) {
                    setQuaternaryEntityState(-308403130, (byte) 4);
                }
                return;
            }
        } else {
            if (this.turnState == 1) {
                // Turn 1 only sets the launch delay. It skips the stage and lives handling.
                countdown = 350;
                return;
            }
            // turnState 4 steps the city back and, with lives left, shows the lives entity in
            // state 4.
            if (this.turnState == 4) {
                changeCity(false);
                if (lives > 0) {
                    setQuaternaryEntityState(-308403130, (byte) 4);
                }
            }
        }
    }

    private void startTimer(long timerDuration) {
        this.timerDuration = timerDuration;
        timerElapsed = 0L;
        // The step starts at 0. Elapsed time grows only after frameTime is given a value.
        frameTime = 0L;
        timerRunning = true;
    }

    private boolean tickTimer() {
        if (timerRunning) {
            timerElapsed += frameTime;
            // The comparison is strict: with timerDuration 100 and step 10, the timer expires on the
            // 11th tick, at 110. It reports true once, then stays stopped.
            if (timerElapsed > timerDuration) {
                timerRunning = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Draws wrapped text and returns its line count. A false forward negates offset; aligns 0, 1
     * and 3 set the style, and other aligns keep the TextBlock defaults.
     */
    private static int drawText(Graphics graphics, String text, int x, int y, int color, int offset, boolean forward,
            int width, int maxLines, Font font, int align, boolean wrap) {
        TextBlock block = new TextBlock(text, width, UiConstants.fontHeight, maxLines, font, wrap);
        if (!forward) {
            offset = -offset;
        }
        switch (align) {
            case 0:
                block.setStyle((byte) 0, offset, color, 0);
                break;
            case 1:
                block.setStyle((byte) 1, offset, color, 0);
                break;
            case 3:
                block.setStyle((byte) 3, offset, color, 0);
                break;
            default:
                break;
        }
        block.draw(graphics, x, y);
        return block.lines.length;
    }

    /**
     * Draws wrapped text with the given style and -1 as its third style value, returning the line
     * count.
     */
    private static int drawWrappedText(Graphics graphics, String text, int x, int y, int offset, int width,
            int maxLines, Font font, byte align, boolean wrap) {
        TextBlock block = new TextBlock(text, width, UiConstants.fontHeight, maxLines, font, wrap);
        block.setStyle(align, offset, -1, 0);
        block.draw(graphics, x, y);
        return block.lines.length;
    }

    /**
     * Styles 0 and 1 both call drawWrappedText with alignment 3 and colors[0] as offset; style 2
     * passes colors[0] and colors[1] as drawText's color and offset. Other styles draw nothing and
     * return 1.
     */
    private int drawLabel(Graphics graphics, String text, int x, int y, byte style, int[] colors, int width,
            int maxLines, boolean wrap) {
        int lineCount = 1;
        switch (style) {
            case 0:
                lineCount = drawWrappedText(graphics, text, x, y, colors[0], width, maxLines, UiConstants.font,
                        (byte) 3, wrap);
                break;
            case 1:
                lineCount = drawWrappedText(graphics, text, x, y, colors[0], width, maxLines, UiConstants.font,
                        (byte) 3, wrap);
                break;
            case 2:
                lineCount = drawText(graphics, text, x, y, colors[0], colors[1], true, width, maxLines,
                        UiConstants.font, 3, wrap);
                break;
            default:
                return lineCount;
        }
        return lineCount;
    }

    /**
     * Clears the hit count of every sprite in entities, which condition 4 reads.
     */
    private void clearHitCounts() {
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = (Entity) entities.elementAt(i);
                Enumeration keys = entity.spriteTable.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Sprite sprite;
                    if ((sprite = (Sprite) entity.spriteTable.get(key)) != null) {
                        sprite.hits = 0;
                    }
                }
            }
        }
    }

    /**
     * Clears the blockTimer of every sprite in entities.
     */
    private void clearTimers() {
        if (entities != null) {
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = (Entity) entities.elementAt(i);
                Enumeration keys = entity.spriteTable.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Sprite sprite;
                    if ((sprite = (Sprite) entity.spriteTable.get(key)) != null) {
                        sprite.blockTimer = 0;
                    }
                }
            }
        }
    }

    /**
     * Sets every main entity to one state without recording previousState.
     */
    private void setAllMainStates(byte state) {
        if (mainEntities != null) {
            Enumeration keys = mainEntities.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Entity entity;
                if ((entity = (Entity) mainEntities.get(key)) != null) {
                    entity.state = state;
                }
            }
        }
    }

    /**
     * Draws the in-game menu over the board: a striped panel, a header, and four options with the
     * selected one highlighted.
     */
    private void drawOptionsMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // The panel is menuPanelHeight tall and centred vertically on the 320-pixel screen.
        int top = (320 - UiConstants.menuPanelHeight) / 2;
        String[] optionLabels = Strings.optionLabels;
        String soundOnText = Strings.soundOnText;
        String soundOffText = Strings.soundOffText;
        graphics.setColor(0x3E4A56);
        graphics.fillRect(0, top, 240, UiConstants.menuPanelHeight);
        for (int line = 2; line < UiConstants.menuPanelHeight - 2; line++) {
            int color;
            if (line % 2 == 0) {
                color = 0x131A75;
            } else {
                color = 0;
            }
            graphics.setColor(color);
            graphics.fillRect(2, top + line, 236, 1);
        }
        int titleY = top + UiConstants.fontHeight / 2;
        drawLabel(graphics, Strings.headerText, 4, titleY, (byte) 2, new int[]{0xFFFFFF, 0}, 232, 10, true);
        // Options start three lines below the title and are two lines apart; the highlight starts
        // 9 pixels above each.
        int contentY = titleY + UiConstants.fontHeight * 3;
        for (int i = 0; i < optionLabels.length; i++) {
            if (i == menuIndex) {
                drawHighlight(graphics, contentY - 9);
            }
            // Option 1 also shows the sound setting.
            if (i != 1) {
                drawLabel(graphics, optionLabels[i], 4, contentY, (byte) 2, new int[]{0xFFFFFF, 0}, 232, 10, true);
            } else {
                drawLabel(graphics, optionLabels[i] + "   " + (soundOn ? soundOnText : soundOffText), 4, contentY,
                        (byte) 2, new int[]{0xFFFFFF, 0}, 232, 10, true);
            }
            contentY += UiConstants.fontHeight * 2;
        }
    }

    /**
     * An orange frame 2 pixels thick around a dark fill, fontHeight + 8 pixels high.
     */
    private static void drawHighlight(Graphics graphics, int y) {
        graphics.setClip(0, 0, 240, 320);
        int height = UiConstants.fontHeight + 2;
        height += 6;
        graphics.setColor(0xFC6B0A);
        graphics.fillRect(5, y, 230, height);
        graphics.setColor(0x04032D);
        graphics.fillRect(7, y + 2, 226, height - 4);
    }

    /**
     * Draws the quit or restart question in a striped box over the screen it was opened from.
     */
    private void drawConfirmDialog(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        String message = "";
        switch (confirmAction) {
            case 0:
                message = Strings.quitPrompt;
                break;
            case 1:
                message = Strings.restartPrompt;
                break;
            default:
                break;
        }
        // the screen the dialog was opened from stays visible behind it
        if (previousScreen == 1) {
            drawBoard(graphics);
        } else if (previousScreen == 2) {
            drawMainMenu(graphics);
        }
        TextBlock block = new TextBlock(message, 152, UiConstants.fontHeight, 10, UiConstants.font, true);
        block.setStyle((byte) 3, 0, 0xFFFFFF, 0);
        // The box is three lines taller than the text.
        int height = (block.lines.length + 3) * UiConstants.fontHeight;
        int top = (320 - height) / 2;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x3E4A56);
        graphics.fillRect(40, top, 160, height);
        for (int line = 2; line < height - 2; line++) {
            int color;
            if (line % 2 == 0) {
                color = 0x131A75;
            } else {
                color = 0;
            }
            graphics.setColor(color);
            graphics.fillRect(42, top + line, 156, 1);
        }
        block.draw(graphics, 44, top + UiConstants.fontHeight * 3 / 2);
        drawButtons(graphics, "", "", 3, 217, 300);
    }

    /**
     * Key 6 confirms and 7 cancels back to previousScreen; other keys are ignored.
     */
    private void handleConfirmKey(int keyCode) {
        switch (keyCode) {
            case 6:
                switch (confirmAction) {
                    case 0:
                        // Quitting destroys the MIDlet at once.
                        Pinball.instance.destroyApp(true);
                        return;
                    case 1:
                        // Restarting reloads the menu images, then finishLoading goes to the main
                        // menu.
                        startLoading((byte) 1);
                        menuOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                setScreen(previousScreen);
                break;
            default:
                break;
        }
    }

    /**
     * Turning sound off stops currentSound; turning it on resumes the title music only on
     * menu-type screens.
     */
    private void toggleSound() {
        soundOn = !soundOn;
        if (!soundOn) {
            if (currentSound != null) {
                currentSound.stop();
                return;
            }
        } else if ((screenState == 2 || screenState == 6 || screenState == 8 || screenState == 7 || screenState == 10)
                && titleMusic != null) {
            titleMusic.play(-1);
        }
    }

    /**
     * Handles the in-game menu: 7 closes it, UP and DOWN move between options 0 and 3, FIRE
     * resumes, toggles sound, or opens the restart or quit dialog.
     */
    private void handleMenuKey(int keyCode, int gameAction) {
        if (keyCode == 7) {
            menuOpen = false;
            setScreen((byte) 0);
            return;
        }
        switch (gameAction) {
            case UP:
                if (menuIndex > 0) {
                    menuIndex--;
                    return;
                }
                break;
            case DOWN:
                if (menuIndex < 3) {
                    menuIndex++;
                    return;
                }
                break;
            case FIRE:
                switch (menuIndex) {
                    case 0:
                        menuOpen = false;
                        setScreen((byte) 0);
                        return;
                    case 1:
                        toggleSound();
                        return;
                    case 2:
                        setScreen((byte) 3);
                        confirmAction = 1;
                        break;
                    case 3:
                        setScreen((byte) 3);
                        confirmAction = 0;
                        break;
                    default:
                        return;
                }
                break;
            default:
                break;
        }
    }

    public final void onRoundEnd() {
        paused = true;
        ballInPlay = false;
        // ball must be non-null here. Both branches below read it.
        world.removeBody(ball.sprite);
        // Without the saver the ball is lost: the counts update and the bonus count runs in
        // playState 5.
        if (!ballSaverActive) {
            ballsLeft--;
            ballNumber++;
            setTitle(Strings.promptText);
            playState = 5;
            bonusStep = 0;
            bonusCountTicks = 0;
        } else {
            // keep the ball's values for the replay after the intro
            savedTenThousandBonuses = ball.tenThousandBonuses;
            savedTwentyThousandBonuses = ball.twentyThousandBonuses;
            savedHundredThousandBonuses = ball.hundredThousandBonuses;
            savedThirtyThousandBonuses = ball.thirtyThousandBonuses;
            savedMultiplier = ball.multiplier;
            ball = null;
            // Step 23 with animation 9 plays before the replay, and playState 6 waits for it.
            displayStep = 23;
            if (displayAnimation != null) {
                displayAnimation.setAnimation(9);
            }
            playState = 6;
        }
        if (ballLostSound != null) {
            ballLostSound.play(1);
        }
        // The launcher has to arm again before the next launch.
        launcherReady = false;
    }

    /**
     * Builds and launches a new ball. The saver starts only when not already active, so a replayed
     * ball keeps the remaining saver time.
     */
    private void startBall() {
        spawnBall();
        ballInPlay = true;
        ball.launch();
        paused = false;
        if (!ballSaverActive) {
            ballSaverTicks = 0;
            ballSaverActive = true;
            // While the saver runs, this main entity shows state 4; paintScreen puts it back to 2.
            setMainEntityState(41842300, (byte) 4);
        }
        if (launchSound != null) {
            launchSound.play(1);
        }
    }

    public final void pushBall(String dx, String dy) {
        // One nudge per grant: cheatActive must be set again before the next push. dx and dy
        // are fixed-point strings.
        if (cheatActive && ball != null) {
            ball.sprite.send(new Vec2(FixedMath.parse(dx), FixedMath.parse(dy)));
            cheatActive = false;
        }
    }

    /**
     * Stores the text and rewraps it in white; the main title may take three lines, any other text
     * two.
     */
    public void setTitle(String titleText) {
        this.titleText = titleText;
        titleBlock = null;
        if (!this.titleText.equals(Strings.title)) {
            titleBlock = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 2, UiConstants.font, true);
        } else {
            titleBlock = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 3, UiConstants.font, true);
        }
        titleBlock.setStyle((byte) 3, 0, 0xFFFFFF, 0);
    }

    /**
     * Draws the two banner images against the strip's left and right edges, 3 pixels in.
     */
    private void drawBanner(Graphics graphics) {
        if (bannerImages != null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bannerImages[0], 3, 0, 0);
            graphics.drawImage(bannerImages[1], 240 - bannerImages[1].getWidth() - 3, 0, 0);
        }
    }

    /**
     * Every even row of the top 27 rows gets a dark red line.
     */
    private static void drawScanlines(Graphics graphics) {
        for (int i = 0; i < 27; i++) {
            if (i % 2 == 0) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x600000);
                graphics.fillRect(0, 0 + i, 240, 1);
            }
        }
    }

    /**
     * Runs and draws the board for the current playState, then draws the arrow frame 3 in the
     * bottom-left corner.
     */
    private void paintScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        switch (playState) {
            case 0:
                if (!menuOpen && !paused) {
                    updateGame();
                    if (ballSaverActive) {
                        // The saver lasts 451 frames of play after startBall.
                        if (ballSaverTicks < 450) {
                            ballSaverTicks++;
                        } else {
                            ballSaverActive = false;
                            setMainEntityState(41842300, (byte) 2);
                        }
                    }
                }
                // The screen is cleared before the board, so nothing from the last frame stays.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawBoard(graphics);
                drawStatusBar(graphics);
                if (showDebugOverlay) {
                    graphics.setClip(0, 0, 240, 320);
                    drawLinks(graphics);
                    drawRails(graphics);
                    drawTrail(graphics);
                }
                break;
            case 1:
                drawBoard(graphics);
                drawStatusBar(graphics);
                break;
            case 2:
                graphics.setClip(0, 0, 240, 27);
                graphics.setColor(stripColor);
                graphics.fillRect(0, 0, 240, 27);
                drawTitle(graphics);
                // The game-over title holds for 51 frames, then the score is checked.
                if (waitTicks < 50) {
                    waitTicks++;
                } else {
                    checkNewHighScore();
                    if (newHighScore) {
                        setTitle(Strings.readyText);
                        nameEntryStep = 0;
                        waitTicks = 0;
                        resetName();
                        playState = 3;
                    } else {
                        resetGame();
                    }
                }
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 3:
                drawBoard(graphics);
                drawNameEntry(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 4:
                drawBoard(graphics);
                paintSpin(graphics);
                break;
            case 5:
                drawBoard(graphics);
                paintBonusCount(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 6:
                drawBoard(graphics);
                graphics.setClip(0, 0, 240, 27);
                graphics.setColor(stripColor);
                graphics.fillRect(0, 0, 240, 27);
                // When the replay animation finishes, the ball saver's ball is relaunched with its
                // saved bonuses.
                if (drawStepAnimation(graphics)) {
                    ballInPlay = true;
                    playState = 0;
                    // The current script restarts from its first step.
                    setScriptIndex(scriptIndex);
                    startBall();
                    // onRoundEnd cleared ball in the bonus case. The saved values can only
                    // be written back after startBall has a ball in place again.
                    ball.tenThousandBonuses = savedTenThousandBonuses;
                    ball.twentyThousandBonuses = savedTwentyThousandBonuses;
                    ball.hundredThousandBonuses = savedHundredThousandBonuses;
                    ball.thirtyThousandBonuses = savedThirtyThousandBonuses;
                    ball.multiplier = savedMultiplier;
                }
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 7:
                // The race advances before it is drawn.
                updateRace();
                drawBoard(graphics);
                paintRace(graphics);
                // The race strip is 51 rows, so its scanlines cover that height.
                for (int i = 0; i < 51; i++) {
                    if (i % 2 == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0x600000);
                        graphics.fillRect(0, 0 + i, 240, 1);
                    }
                }
                break;
            case 8:
                drawBoard(graphics);
                drawHighScores(graphics);
                break;
            case 9:
                drawBoard(graphics);
                graphics.setClip(0, 0, 240, 27);
                graphics.setColor(stripColor);
                graphics.fillRect(0, 0, 240, 27);
                drawTitle(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                // The attract phase pans the view and sweeps highlight groups until FIRE.
                panView();
                updateSweep();
                break;
            case 10:
                drawBoard(graphics);
                paintRoulette(graphics);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
        drawArrow(graphics, 0, 311, 3);
    }

    /**
     * Shows the score table in the strip, two rows at a time, after a title of 51 frames.
     */
    private void drawHighScores(Graphics graphics) {
        graphics.setClip(0, 0, 240, 27);
        graphics.setColor(stripColor);
        graphics.fillRect(0, 0, 240, 27);
        graphics.setClip(0, 0, 240, 320);
        int y = 1;
        switch (highScoreStep) {
            case 0:
                drawTitle(graphics);
                if (highScoreTicks < 50) {
                    highScoreTicks++;
                    break;
                }
                highScoreTicks = 0;
                highScoreStep = 1;
                break;
            case 1:
                // two table rows per page
                for (int row = 0; row < 2; row++) {
                    // The column width is that of the widest expected row, and rows are centred on
                    // it.
                    int columnWidth = bitmapFont.stringWidth("8.MMM 99,999,999".toCharArray());
                    int left = (240 - columnWidth) / 2;
                    // highScorePage + row must stay below highScores.length. The paging limit above
                    // keeps it within the 8 slots.
                    String name = (highScorePage + row + 1) + ". " + highScoreNames[highScorePage + row];
                    String formatted = "";
                    String digits = "" + highScores[highScorePage + row];
                    int firstGroup = groupingStartIndex(digits);
                    for (int i = 0; i < digits.length(); i++) {
                        formatted = formatted + digits.substring(i, i + 1);
                        if (i + 1 >= firstGroup && (i + 1 - firstGroup) % 3 == 0 && i + 1 < digits.length()) {
                            formatted = formatted + ",";
                        }
                    }
                    drawWrappedText(graphics, name, left, y, 0, 240 - left, 10, UiConstants.font, (byte) 0, true);
                    int scoreWidth = bitmapFont.stringWidth(formatted.toCharArray());
                    // The score is right-aligned to the column's right edge.
                    drawWrappedText(graphics, formatted, columnWidth + left - scoreWidth, y, 0,
                            240 - (columnWidth + left - scoreWidth), 10, UiConstants.font, (byte) 0, true);
                    y += UiConstants.fontHeight;
                }
                if (highScoreTicks < 50) {
                    highScoreTicks++;
                    break;
                }
                highScoreTicks = 0;
                // Pages advance two rows at a time while highScorePage is below 5, so they start
                // at 0, 2, 4 and 6; after the last, script 5 restarts and play waits in playState
                // 1.
                if (highScorePage < highScores.length - 3) {
                    highScorePage += 2;
                    break;
                }
                setScriptIndex((byte) 5);
                playState = 1;
                break;
            default:
                break;
        }
        drawBanner(graphics);
        drawScanlines(graphics);
    }

    /**
     * Draws the table in order: base layer, main, quaternary and secondary entities, the lower
     * ball, the middle layer and tertiary entities, the upper ball, the top layer, the launcher
     * and flipper flashes.
     */
    private void drawBoard(Graphics graphics) {
        if (boardVisible) {
            drawLayerBase(graphics, offsetX, offsetY);
            drawMainEntities(graphics, offsetX, offsetY);
            drawQuaternaryEntities(graphics, offsetX, offsetY);
            drawSecondaryEntities(graphics, offsetX, offsetY);
            // A ball whose sprite layerMask is 1 is drawn before the wall and HUD layers, so walls
            // cover it. layerMask 2 is drawn after them below.
            if (ballInPlay && ball != null && !ball.held && ball.sprite.layerMask == 1) {
                ball.draw(graphics, offsetX, offsetY);
            } else if (ballInPlay && ball != null && ball.held && !ball.idle
                    && ball.alive) {
                ballAnimation.setAnimation(1);
                ball.idle = ballAnimation.draw(graphics, ball.startX + offsetX,
                        ball.startY + offsetY);
            } else if (ballInPlay && ball != null && ball.held && ball.idle
                    && !ball.alive) {
                // After capture, 36 frames pass before release animation 2 plays at the release
                // point.
                if (ball.drainTicks < 35) {
                    ball.drainTicks++;
                } else {
                    ballAnimation.setAnimation(2);
                    ball.alive = ballAnimation.draw(graphics, ball.releaseX + offsetX,
                            ball.releaseY + offsetY);
                    // When the release finishes, the ball is sent off with releaseVelocity, gates
                    // and holes start restoring, and the hole entity gets back its earlier state.
                    if (ball.alive) {
                        gatesRestoring = true;
                        holesRearming = true;
                        ball.held = false;
                        ball.sprite.send(ball.releaseVelocity);
                        Entity entity;
                        if ((entity = findMainEntity(holeEntityId)) != null) {
                            entity.state = entity.previousState;
                        }
                    }
                }
            }
            drawLayerMiddle(graphics, offsetX, offsetY);
            drawTertiaryEntities(graphics, offsetX, offsetY);
            if (ballInPlay && ball != null && !ball.held && ball.sprite.layerMask == 2) {
                ball.draw(graphics, offsetX, offsetY);
            }
            drawLayerTop(graphics, offsetX, offsetY);
            // Before launch the launcher plays animation 5 until done, then animation 4 with the
            // blinking gauge.
            if (!ballInPlay && ballAnimation != null && (playState == 0 || playState == 1 || playState == 8)) {
                if (launcherReady) {
                    ballAnimation.setAnimation(4);
                    ballAnimation.draw(graphics, 220 + offsetX, 432 + offsetY);
                    paintLauncherGauge(graphics, 220 + offsetX - 20, 432 + offsetY - digitHeight / 2);
                } else {
                    ballAnimation.setAnimation(5);
                    launcherReady = ballAnimation.draw(graphics, 220 + offsetX - 4, 432 + offsetY - 8);
                }
            }
            // Each flash shows for one frame and its flag is cleared.
            if (leftFlipperHit) {
                graphics.setClip(0, 0, 240, 320);
                if (flipperImage != null) {
                    graphics.drawImage(flipperImage, 66 + offsetX, 348 + offsetY, 0);
                }
                leftFlipperHit = false;
            }
            if (rightFlipperHit) {
                graphics.setClip(0, 0, 240, 320);
                if (flipperImage != null) {
                    // mirrored copy of the left flipper image
                    directGraphics.drawImage(flipperImage, 154 + offsetX, 348 + offsetY, 0, DirectGraphics.FLIP_HORIZONTAL);
                }
                rightFlipperHit = false;
            }
        }
    }

    // Advances the bonus roulette state machine by one frame.
    private void tickRoulette() {
        // State machine on rouletteState. 0 waits for a choice, 1 spins, and 2 reveals the rolled
        // symbols. 3 and 6 pulse after a triple, 4 draws a bonus option, and 5 shows it.
        switchEnd: switch (rouletteState) {
            // State 0 turns the pages of both choice texts every 31 calls until a key picks one.
            case 0:
                if (leftChoiceText != null && rightChoiceText != null) {
                    if (rouletteTicks < 30) {
                        rouletteTicks++;
                        return;
                    }
                    rouletteTicks = 0;
                    if (leftChoiceText.pager.page < leftChoiceText.pager.count - 1) {
                        leftChoiceText.pager.nextPage();
                    } else {
                        leftChoiceText.pager.page = 0;
                    }
                    if (rightChoiceText.pager.page < rightChoiceText.pager.count - 1) {
                        rightChoiceText.pager.nextPage();
                        return;
                    }
                    rightChoiceText.pager.page = 0;
                    return;
                }
                break;
            case 1:
                {
                    if (pulseUp) {
                        if (pulseStep < 6) {
                            pulseStep++;
                        } else {
                            pulseUp = false;
                        }
                    } else if (pulseStep > 0) {
                        pulseStep--;
                    } else {
                        pulseUp = true;
                    }
                    if (leftChoiceText != null && rightChoiceText != null) {
                        if (rouletteTicks < 30) {
                            rouletteTicks++;
                        } else {
                            rouletteTicks = 0;
                            if (leftChoiceText.pager.page < leftChoiceText.pager.count - 1) {
                                leftChoiceText.pager.nextPage();
                            } else {
                                leftChoiceText.pager.page = 0;
                            }
                            if (rightChoiceText.pager.page < rightChoiceText.pager.count - 1) {
                                rightChoiceText.pager.nextPage();
                            } else {
                                rightChoiceText.pager.page = 0;
                            }
                        }
                    }
                    // After 60 calls the round resolves on choice: 0 rolls the symbols (state
                    // 2), 1 draws a bonus (state 4). Any other value stays in state 1 and the wait
                    // restarts, since the counters are reset either way.
                    if (rollTicks < 60) {
                        rollTicks++;
                        return;
                    }
                    if (choice == 0) {
                        for (int i = 0; i < rolledSymbols.length; i++) {
                            // Each symbol is folded positive, 0 to 8, within the symbols array.
                            rolledSymbols[i] = Math.abs(random.nextInt() % 9);
                        }
                        rouletteState = 2;
                    } else if (choice == 1) {
                        rouletteState = 4;
                    }
                    rollTicks = 0;
                    rouletteTicks = 0;
                    pulseStep = 0;
                    drawTicks = 0;
                    return;
                }
            case 2:
                // symbolsShown rises by one every 21 calls until it reaches rolledSymbols.length.
                // After that there is one more 21-call wait before the symbols are judged.
                if (symbolsShown < rolledSymbols.length) {
                    if (rouletteTicks < 20) {
                        rouletteTicks++;
                        return;
                    }
                    rouletteTicks = 0;
                    symbolsShown++;
                    return;
                }
                if (rouletteTicks < 20) {
                    rouletteTicks++;
                    return;
                }
                rouletteTicks = 0;
                if (hasDuplicateSymbols()) {
                    rouletteState = 3;
                    pulseUp = true;
                    return;
                }
                // No triple: play resumes, the roulette texts are dropped and the ball drains.
                playState = 0;
                releaseRoulette();
                if (ball != null) {
                    ball.drain();
                    return;
                }
                break;
            case 3:
                {
                    if (pulseUp) {
                        if (rouletteTicks < 5) {
                            rouletteTicks++;
                        } else {
                            pulseUp = false;
                        }
                    } else if (rouletteTicks > 0) {
                        rouletteTicks--;
                    } else {
                        pulseUp = true;
                    }
                    if (pulseTicks < 50) {
                        pulseTicks++;
                        return;
                    }
                    pulseUp = true;
                    pulseTicks = 0;
                    rouletteTicks = 0;
                    rouletteState = 6;
                    // A triple adds one million after the 51-call pulse, then state 6 shows it.
                    addScore(1000000);
                    return;
                }
            case 4:
                {
                    if (rouletteTicks < 10) {
                        rouletteTicks++;
                    } else {
                        rouletteTicks = 0;
                    }
                    // rewardIndex is rerolled on every even rouletteTicks, so the shown option
                    // flickers. The value left when drawTicks passes 50 is the one applied.
                    // Unless turnState and bumperCount are both 0, the last two labels cannot be
                    // drawn.
                    if (rouletteTicks % 2 == 0) {
                        int rnd;
                        int count;
                        if (turnState == 0 && bumperCount == 0) {
                            rnd = random.nextInt();
                            count = Strings.bonusLabels.length;
                        } else {
                            rnd = random.nextInt();
                            count = Strings.bonusLabels.length - 2;
                        }
                        rewardIndex = Math.abs(rnd % count);
                    }
                    if (drawTicks < 50) {
                        drawTicks++;
                        return;
                    }
                    rouletteState = 5;
                    switch (rewardIndex) {
                        case 0:
                            addLife();
                            break switchEnd;
                        case 1:
                            ballsLeft++;
                            break switchEnd;
                        case 2:
                            showHint();
                            break switchEnd;
                        case 3:
                            addScore(100);
                            break switchEnd;
                        case 4:
                            addScore(1000);
                            break switchEnd;
                        case 5:
                            changeCity(true);
                            break switchEnd;
                        case 6:
                            if (cityIndex >= 1) {
                                if (cityIndex + 1 <= cityNames[cityRow].length - 1) {
                                    setQuaternaryEntityState(cityCodes[cityRow][cityIndex + 1], (byte) 2);
                                }
                                setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 4);
                                cityIndex--;
                                setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 3);
                            }
                            // Prize 6 moves the city marker back one when it is at 1 or more.
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 5:
                // The result stays up for 61 calls while pulseStep swings between 0 and 6. This
                // exit does not call releaseRoulette, whereas states 2 and 6 do.
                if (rouletteTicks < 60) {
                    rouletteTicks++;
                    if (pulseUp) {
                        if (pulseStep < 6) {
                            pulseStep++;
                            return;
                        }
                        pulseUp = false;
                        return;
                    }
                    if (pulseStep > 0) {
                        pulseStep--;
                        return;
                    }
                    pulseUp = true;
                    return;
                }
                playState = 0;
                if (ball != null) {
                    ball.drain();
                    return;
                }
                break;
            case 6:
                {
                    if (pulseUp) {
                        if (rouletteTicks < 5) {
                            rouletteTicks++;
                        } else {
                            pulseUp = false;
                        }
                    } else if (rouletteTicks > 0) {
                        rouletteTicks--;
                    } else {
                        pulseUp = true;
                    }
                    // After another 51 pulse calls the choices are released and play moves to
                    // scriptIndex.
                    if (pulseTicks < 50) {
                        pulseTicks++;
                        return;
                    }
                    playState = 0;
                    releaseRoulette();
                    if (ball != null) {
                        ball.drain();
                    }
                    setScriptIndex(scriptIndex);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Handles keys in the roulette.
     */
    private void handleRouletteKey(int key, int action) {
        // Key 6 toggles menuOpen in every state and passes the new mode on: 1 when locked, 0 when
        // unlocked.
        if (key == 6) {
            if (menuOpen) {
                menuOpen = false;
                setScreen((byte) 0);
            } else {
                menuOpen = true;
                setScreen((byte) 1);
            }
            return;
        }
        // Choices are taken only while the roulette is in state 0. LEFT picks the symbol roll
        // and RIGHT the bonus draw; other actions are ignored.
        switch (rouletteState) {
            case 0:
                {
                    switch (action) {
                        case LEFT:
                            choice = 0;
                            break;
                        case RIGHT:
                            choice = 1;
                            break;
                        default:
                            return;
                    }
                    rouletteState = 1;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * True only when one value occurs at least three times, because count tallies matches other
     * than i and needs two. For {4, 7, 4, 4} it returns at i = 0 with tripleIndex 0. Null, or
     * fewer than three entries, gives false.
     */
    private boolean hasDuplicateSymbols() {
        if (rolledSymbols != null) {
            for (int i = 0; i < rolledSymbols.length; i++) {
                int count = 0;
                for (int j = 0; j < rolledSymbols.length; j++) {
                    if (i != j && rolledSymbols[i] == rolledSymbols[j]) {
                        count++;
                    }
                    if (count >= 2) {
                        tripleIndex = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds points unless the score is already at the cap, then clamps: 99999000 + 5000 stops at
     * 99999999.
     */
    private void addScore(int points) {
        if (score < 99999999) {
            score += points;
            if (score > 99999999) {
                score = 99999999;
            }
        }
    }

    /**
     * Adds a life up to 5; entity -308403130 gets state 3 even at the cap.
     */
    private void addLife() {
        if (lives < 5) {
            lives++;
        }
        setQuaternaryEntityState(-308403130, (byte) 3);
    }

    private void updateHint() {
        // The hint runs for 600 calls. At 510 its sprite switches to state 4, and at 600 hideHint
        // clears hintShown so the count stops.
        if (hintShown) {
            if (hintTicks < 600) {
                hintTicks++;
            } else {
                hideHint();
            }
            if (hintTicks == 510) {
                setMainEntityState(-2129484401, (byte) 4);
            }
        }
    }

    private void showHint() {
        hintShown = true;
        hintTicks = 0;
        setMainEntityState(-2129484401, (byte) 3);
        // The widget restitution is the FixedMath form of 1 here and of -1 in hideHint.
        findSprite(-1526098391).restitution = FixedMath.fromInt(1);
    }

    private void hideHint() {
        hintShown = false;
        setMainEntityState(-2129484401, (byte) 2);
        findSprite(-1526098391).restitution = FixedMath.fromInt(-1);
    }

    /**
     * Gives two tertiary entities state 3 when they exist.
     */
    private void resetSpriteStates() {
        if (tertiaryEntities != null) {
            Entity spriteA;
            if ((spriteA = findTertiaryEntity(367536730)) != null) {
                spriteA.state = 3;
            }
            Entity spriteB;
            if ((spriteB = findTertiaryEntity(1950132099)) != null) {
                spriteB.state = 3;
            }
        }
    }

    /**
     * Writes back, for every sprite still found by id, the starting restitution recorded by
     * loadTables.
     */
    private void restoreRestitution() {
        if (initialRestitution != null) {
            Enumeration enumeration = initialRestitution.keys();
            while (enumeration.hasMoreElements()) {
                Object key;
                Actor actor;
                // Keys and values are decimal text, parsed back to the raw fixed-point int.
                if ((actor = findSprite(Integer.parseInt((String) (key = enumeration.nextElement())))) != null) {
                    actor.restitution = Integer.parseInt((String) initialRestitution.get(key));
                }
            }
        }
    }

    /**
     * true moves the city marker forward, never past the last index of cityNames[cityRow]; from
     * the initial -1 it lands on 0. false moves it back, never below 0, and needs cityIndex of at
     * least 0 on entry.
     */
    private void changeCity(boolean flag) {
        if (flag) {
            if (cityIndex < cityNames[cityRow].length - 1) {
                cityIndex++;
            }
            setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 3);
            if (cityIndex + 1 <= cityNames[cityRow].length - 1) {
                setQuaternaryEntityState(cityCodes[cityRow][cityIndex + 1], (byte) 4);
            }
        } else {
            setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 2);
            if (cityIndex > 0) {
                cityIndex--;
            }
            setQuaternaryEntityState(cityCodes[cityRow][cityIndex], (byte) 4);
        }
        // The new index is logged on every change.
        logMessage(new StringBuffer().append("this.cityIndex=").append(cityIndex).toString());
    }

    private void panView() {
        // panLeg cycles 0, 2, 1, 3, 0. Each leg moves the view 2 pixels per call toward its
        // limit and lands exactly on it, then waits 16 calls before the next leg. A leg that
        // starts already beyond its limit only waits.
        switch (panLeg) {
            case 0:
                if (offsetY < -39) {
                    if (offsetY + 2 < -39) {
                        offsetY += 2;
                        return;
                    }
                    offsetY = -39;
                    return;
                }
                if (panWait < 15) {
                    panWait++;
                    return;
                }
                panWait = 0;
                panLeg = 2;
                break;
            case 1:
                // This limit puts the bottom of an area tableHeight pixels high at y 254; for example,
                // tableHeight 400 gives -146.
                if (offsetY > 320 - tableHeight - 66) {
                    if (offsetY - 2 > 320 - tableHeight - 66) {
                        offsetY -= 2;
                        return;
                    }
                    offsetY = 320 - tableHeight - 66;
                    return;
                }
                if (panWait < 15) {
                    panWait++;
                    return;
                }
                panWait = 0;
                panLeg = 3;
                break;
            case 2:
                if (offsetX < 0) {
                    if (offsetX + 2 < 0) {
                        offsetX += 2;
                        return;
                    }
                    offsetX = 0;
                    return;
                }
                if (panWait < 15) {
                    panWait++;
                    return;
                }
                panWait = 0;
                panLeg = 1;
                break;
            case 3:
                // This limit aligns the right edge of an area tableWidth wide with the 240-pixel
                // screen edge; tableWidth 300 gives -60.
                if (offsetX > 240 - tableWidth) {
                    if (offsetX - 2 > 240 - tableWidth) {
                        offsetX -= 2;
                        return;
                    }
                    offsetX = 240 - tableWidth;
                    return;
                }
                if (panWait < 15) {
                    panWait++;
                    return;
                }
                panWait = 0;
                panLeg = 0;
                break;
            default:
                return;
        }
    }

    /**
     * Spends a life to step the city back one, restart the challenge entities with a 50-second
     * timer and show message animation 7 for 31 frames. Nothing is spent at cityIndex 0.
     */
    private void useLife() {
        if (lives > 0 && cityIndex != 0) {
            lives--;
            changeCity(false);
            resetHits();
            setAllMainStates((byte) 2);
            setMainEntityState(-1975016202, (byte) 4);
            setMainEntityState(1555059781, (byte) 4);
            setMainEntityState(-1772968300, (byte) 4);
            startTimer(50000L);
            // Back at the first city the lives entity is hidden again.
            if (cityIndex == 0) {
                setQuaternaryEntityState(-308403130, (byte) 2);
            }
            displayStep = -98;
            messageTicks = 0;
            if (displayAnimation != null) {
                displayAnimation.setAnimation(7);
            }
        }
        // With no lives left the lives entity shows state 2.
        if (lives <= 0) {
            setQuaternaryEntityState(-308403130, (byte) 2);
        }
    }

    private void paintLauncherGauge(Graphics graphics, int posX, int posY) {
        graphics.setClip(0, 0, 240, 320);
        String text = "5";
        // Digits are drawn only in the on half. gaugeBlinkTimer counts from 0 to 15 and back, so each
        // half lasts 16 calls.
        if (gaugeBlinkOn && digitsImage != null) {
            drawDigits(graphics, digitsImage, text, posX, posY, digitWidth, digitHeight, 2);
        }
        if (gaugeBlinkOn) {
            if (gaugeBlinkTimer < 15) {
                gaugeBlinkTimer++;
                return;
            }
            gaugeBlinkOn = false;
        } else {
            if (gaugeBlinkTimer > 0) {
                gaugeBlinkTimer--;
                return;
            }
            gaugeBlinkOn = true;
        }
    }

    /**
     * Page 0 shows the level title with ballNumber and the score; page 1 shows lives. Each page
     * holds 31 calls; after page 1, script 16 restarts.
     */
    private void paintStatusPages(Graphics graphics) {
        if (statusPage == 0) {
            int index = 0;
            TextBlock title;
            (title = new TextBlock(Strings.levelTitle, 176, UiConstants.fontHeight, 1, UiConstants.font, true)).setStyle((byte) 0, 16777215, 0, 0);
            title.draw(graphics, 33, 1);
            int titleWidth = bitmapFont.stringWidth(Strings.levelTitle.toCharArray());
            TextBlock levelLabel;
            (levelLabel = new TextBlock(new StringBuffer().append("").append(ballNumber).toString(), titleWidth, UiConstants.fontHeight, 1, UiConstants.font, true))
                    .setStyle((byte) 3, 16777215, 0, 0);
            levelLabel.draw(graphics, 33, 1 + UiConstants.fontHeight);
            int scoreWidth = digitsWidth(score, 2);
            drawDigits(graphics, digitsImage, new StringBuffer().append("").append(score).toString(), 33 + titleWidth + (176 - titleWidth - 1 - scoreWidth) / 2,
                    1, digitWidth, digitHeight, 2);
        } else if (statusPage == 1) {
            TextBlock text;
            (text = new TextBlock(new StringBuffer().append(Strings.livesTitle).append("\n").append(lives).toString(), 176, UiConstants.fontHeight, 2, UiConstants.font, true))
                    .setStyle((byte) 3, 16777215, 0, 0);
            text.draw(graphics, 32, 1);
        }
        // During timer or countdown steps the page stays at 0.
        if (displayStep != 26 && displayStep != 25) {
            if (statusPageTicks < 30) {
                statusPageTicks++;
                return;
            }
            statusPageTicks = 0;
            if (statusPage != 0) {
                setScriptIndex((byte) 16);
                return;
            }
            statusPage = 1;
        } else {
            statusPage = 0;
        }
    }

    /**
     * Plays the message animation for 31 calls, then switches to script 46.
     */
    private void paintMessage(Graphics graphics) {
        drawStepAnimation(graphics);
        if (messageTicks < 30) {
            messageTicks++;
            return;
        }
        // Resets the counter paintStatusPages shares, so its 31-call count starts from zero.
        statusPageTicks = 0;
        setScriptIndex((byte) 46);
    }

    private void loadTitleMusic() {
        loadStage = 6;
        // The player is built once and kept in titleMusic, so later calls reuse it.
        if (titleMusic == null) {
            // The anonymous listener loads /res/music/title.mid as a prefetched MIDI player in its
            // initializer; a missing resource leaves player null.
            titleMusic = new ScoreListener() {
                private final GameCanvas canvas;

                {
                    done: {
                        canvas = GameCanvas.this;
                        String path = new StringBuffer().append("/res/music/").append("title").append(".mid").toString();
                        InputStream resourceAsStream = getClass().getResourceAsStream(path);
                        try {
                            if (resourceAsStream != null) {
                                player = Manager.createPlayer(resourceAsStream, "audio/midi");
                                player.prefetch();
                            }
                        } catch (MediaException e) {
                            e.printStackTrace();
                            System.out.println("init error");
                        } catch (IOException e) {
                            e.printStackTrace();
                            System.out.println("init error");
                        }
                        try {
                            if (resourceAsStream != null) {
                                // The stream is closed after the player is created from it.
                                resourceAsStream.close();
                            }
                            break done;
                        } catch (IOException e) {
                            break done;
                        }
                    }
                }

                // Only one listener plays at a time: the one in currentSound is stopped first, and
                // this one replaces it only after start succeeds. In MMAPI, loops of -1 repeats
                // forever and 0 throws IllegalArgumentException.
                public final void play(int loops) {
                    if (canvas.soundOn && player != null) {
                        if (canvas.currentSound != null) {
                            canvas.currentSound.stop();
                        }
                        player.setLoopCount(loops);
                        try {
                            player.setMediaTime(0L);
                            player.start();
                            canvas.currentSound = this;
                            return;
                        } catch (MediaException e) {
                            e.printStackTrace();
                            System.out.println("play error");
                            return;
                        }
                    }
                }

                public final void stop() {
                    try {
                        // Only a started player is stopped.
                        if (player != null && player.getState() == Player.STARTED) {
                            player.stop();
                        }
                        return;
                    } catch (MediaException e) {
                        e.printStackTrace();
                        System.out.println("stop error");
                        return;
                    }
                }

                // Afterwards player is null, so play and stop do nothing; build a new listener
                // instead.
                public final void release() {
                    if (player != null) {
                        player.close();
                    }
                    player = null;
                    System.gc();
                    Thread.yield();
                }
            };
        }
        // Stages 7 to 9 are set one after another with no work between them.
        loadStage = 7;
        loadStage = 8;
        loadStage = 9;
    }

    // Sweeps the highlighted sprite groups forward, then back, pausing at each end.
    private void updateSweep() {
        // groupA and groupB hold the same id groups, groupB shifted two slots later, so dimming
        // lags lighting by two steps.
        int[][] groupA = {{-342701976, 281949324}, {1765548487, 36271941, -1772968300}, {413048332, 312138590},
                {1610963651, 1784995540, 219100934}, {488016007, 824485276}, {1860627295, 174722576, 2123844859},
                {-1975016202, 505449865, -1601953256}, {1555059781, -500821989, 1488327482, -487343069},
                {1787582504, -932629294}, new int[0], new int[0]};
        int[][] groupB = {new int[0], new int[0], {-342701976, 281949324}, {1765548487, 36271941, -1772968300},
                {413048332, 312138590}, {1610963651, 1784995540, 219100934}, {488016007, 824485276},
                {1860627295, 174722576, 2123844859}, {-1975016202, 505449865, -1601953256},
                {1555059781, -500821989, 1488327482, -487343069}, {1787582504, -932629294}};
        int[][] chosen;
        int index;
        // Going forward, the group at sweepIndex is lit. Going back, the group two slots behind is
        // lit, wrapping below 2 to groupA's empty tail; sweepIndex 1 gives groupA[10]. Lighting
        // runs on every call, so a group stays lit until the dimming below reaches it.
        if (sweepForward) {
            chosen = groupA;
            index = sweepIndex;
        } else if (sweepIndex >= 2) {
            chosen = groupA;
            index = sweepIndex - 2;
        } else {
            chosen = groupA;
            index = sweepIndex - 2 + groupA.length;
        }
        int[] ids = chosen[index];
        for (int i = 0; i < ids.length; i++) {
            Entity entity;
            if ((entity = findMainEntity(ids[i])) != null) {
                entity.state = 3;
            }
        }
        // Dimming and stepping happen only on every third call.
        if (sweepWait < 2) {
            sweepWait++;
            return;
        }
        sweepWait = 0;
        int[][] chosen2;
        int index2;
        // Going forward, groupB[sweepIndex] dims groupA[sweepIndex - 2], leaving a trail two groups
        // long. Going back, groupB[sweepIndex + 2] dims groupA[sweepIndex] itself. At sweepIndex 9 or
        // 10 the index wraps to groupB's empty rows 0 and 1.
        if (sweepForward) {
            chosen2 = groupB;
            index2 = sweepIndex;
        } else {
            int offset;
            if (sweepIndex >= groupB.length - 2) {
                chosen2 = groupB;
                offset = sweepIndex - groupB.length;
            } else {
                chosen2 = groupB;
                offset = sweepIndex;
            }
            index2 = offset + 2;
        }
        int[] ids2 = chosen2[index2];
        for (int i = 0; i < ids2.length; i++) {
            Entity entity;
            if ((entity = findMainEntity(ids2[i])) != null) {
                entity.state = 2;
            }
        }
        if (sweepForward) {
            if (sweepIndex < groupA.length - 1) {
                sweepIndex++;
                return;
            }
            // Each end pauses six steps before the sweep turns.
            if (sweepPause < 5) {
                sweepPause++;
                return;
            }
            sweepPause = 0;
            sweepForward = false;
        } else {
            if (sweepIndex > 0) {
                sweepIndex--;
                return;
            }
            if (sweepPause < 5) {
                sweepPause++;
                return;
            }
            sweepPause = 0;
            sweepForward = true;
        }
    }
}
