package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

	public static BitmapFont app;

	public Hashtable items;

	public Hashtable actionTable;

	public Hashtable fieldTable;

	public Hashtable effectTable;

	public Vector sprites;

	public PhysicsWorld board;

	public boolean imageReady;

	public static final int KEY_ID = FixedMath.parse("1");

	public int offsetX;

	public int offsetY;

	public int xOrigin;

	public int cellHeight;

	public Vector effects = new Vector();

	public Vector moveQueue = new Vector();

	public BoardLayer board2;

	public BallModel ball;

	public boolean paused = false;

	public boolean useThread = true;

	public Hashtable imageTable;

	public Hashtable imageTable2;

	public Hashtable objectTable;

	public Hashtable levelTable;

	public Hashtable configTable;

	public Hashtable conditionTable;

	public BallModel bgSprite;

	public Image background2;

	public int lives;

	public int score;

	public Vector pendingEvents = new Vector();

	public int score2;

	public byte lastCommand;

	public byte actionCode;

	public byte fadeState;

	public String currentTitle;

	public TextBlock menu2;

	public int menuDelay;

	public boolean drainFlag;

	public boolean ballLost;

	public boolean cheatActive;

	public int cheatX;

	public boolean isDirty;

	public Vec2 cursor;

	public Hashtable stateTable;

	public int cheatY;

	public Hashtable cacheTable;

	public Hashtable labelTable;

	public Hashtable valueTable;

	public Hashtable flagTable;

	public static byte defaultMode;

	public static byte altMode;

	private static byte[] modeOrder;

	public byte level2;

	public byte screenState = 0;

	public byte phase2;

	public byte bumperCount;

	public byte mode;

	public byte nextStep;

	public byte rank;

	public byte dropCount;

	public byte animPhase2;

	public byte phase3;

	public byte difficulty;

	public byte direction;

	public byte menuIndex;

	private short conditionIndex;

	public int layoutY;

	public int layoutZ;

	public Vector actions = new Vector();

	public Vector actions2;

	public long startTime;

	public long duration;

	public long frameTime;

	public boolean frameReady;

	public static DirectGraphics directGraphics;

	public Image background3;

	public Image commaImage;

	public int digitWidth;

	public int digitHeight;

	public int commaWidth;

	public int displayedScore;

	public boolean arrowMoveRight;

	public int arrowOffset;

	public int scrollX;

	public boolean blinkOn = true;

	public byte animPhase;

	public boolean allCleared;

	public byte selectedIndex = -1;

	public static String[][] cityNames;

	public final int[][] checkCodes = {{1190095261, -1165111511, -286470785, -735833243, -330242164, -1415672893,
			-2021585952, 224405452, -1075242311},
			{1190095261, 374524773, -690211188, 1172781069, -2101708451, -1794722448, 490866399, -819889847,
			-1075242311}};

	public int elapsed;

	public Image[] bannerImages;

	private Image[] iconImages;

	private int[] iconOffsets;

	private byte spinState;

	private byte scoreState;

	public boolean highlightOn;

	public byte nextScreen;

	public Image logo;

	public Image imageTemp;

	public Image overlayImage;

	public Image buttonImage;

	public byte menuCursor;

	public int viewWidth = 240;

	public int viewOffset;

	public boolean scrolling;

	public TextBlock messageText;

	public Image frameTop;

	public Image frameMiddle;

	public Image frameBottom;

	public int margin = 12;

	public int frameTick = 0;

	public byte inputCode;

	public byte inputState;

	public String playerName;

	public int textY;

	public int textX;

	public boolean firstRun = true;

	public boolean waiting;

	public int waitTimer;

	public Image pickup;

	public boolean holdLeft;

	public boolean holdRight;

	public int nudgeCount;

	public int nudgeTimer;

	public int tiltLevel;

	public int plungerPower;

	public int plungerTimer;

	public int bonusValue;

	public int bonusTimer;

	public int bonusMultiplier;

	public int comboCount;

	public int comboTimer;

	public boolean tilted;

	public Hashtable bonusTable;

	public byte buttonState;

	public int launchX;

	public int launchY;

	public boolean launchReady = true;

	public int shotX;

	public int shotY;

	public int shotPower;

	public boolean shotActive;

	public int ballCount = 1;

	public Actor leftActor;

	public Actor rightActor;

	public Actor topActor;

	public boolean actorsReady;

	public int actorCount;

	public boolean flipActive;

	public int chainCount;

	public Actor[] actors;

	public int actorIndex;

	public boolean loading;

	public int loadingTarget;

	public Vector startPoints = new Vector();

	public Vector endPoints = new Vector();

	public int[] trailX = new int[20];

	public int[] trailY = new int[20];

	public Actor[] extraActors;

	public boolean nameEntry;

	public String message;

	public StringBuffer textBuffer = new StringBuffer();

	public long lastKeyTime = 0L;

	public boolean upPressed;

	public boolean downPressed;

	public boolean leftPressed;

	public boolean rightPressed;

	public boolean firePressed;

	public boolean softPressed;

	public int background = 0;

	private int frameCounter = 0;

	public BallModel lightSprite;

	public Image[] digitImages;

	public int menuIndex2;

	public int menuY;

	public int highScoreTimer;

	public int loadStep;

	public byte scoreRank;

	/**
	 * highScores and highScoreNames are parallel arrays of 8 entries, matching the 8 descending
	 * defaults.
	 */
	public int[] highScores = new int[8];

	public String[] highScoreNames = new String[8];

	public int newScoreRank;

	public final int[] defaultHighScores = {50000000, 20000000, 10000000, 7000000, 5000000, 3000000, 2000000,
			1000000};

	public boolean editingName;

	public int nameCursor;

	// starts as three copies of the first letter
	public StringBuffer nameBuffer = new StringBuffer(new StringBuffer()
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).toString());

	public int letterIndex;

	public int letterTimer;

	public int entryX;

	public int entryY;

	public boolean showCursor = true;

	public static String statusText;

	private boolean initialized;

	public Slot[] slots;

	public Hud hud;

	public BallModel reelSprite;

	public int reelX;

	public int reelY;

	public byte reelState;

	public int reelTimer;

	public BallModel symbolSprite;

	public TextBlock infoText;

	public TextBlock helpText;

	public int numDecks = 4;

	public int cardLimit;

	public int cardCount;

	public int handX;

	public int handY;

	public byte betLevel;

	public boolean canBet = true;

	public int betAmount;

	public Random random = new Random();

	public final String[] symbolNames = {"J", "Q", "K", "JJ", "QQ", "KK", "JJJ", "QQQ", "KKK"};

	public int[] choiceWords;

	public int payoutMultiplier = 1;

	public int winAmount;

	public int winTimer;

	public BoardLayer.Element jElement;

	public BoardLayer.Element qElement;

	public BoardLayer.Element kElement;

	public BoardLayer.Element jjElement;

	public BoardLayer.Element qqElement;

	public BoardLayer.Element kkElement;

	public BoardLayer.Element jjjElement;

	public BoardLayer.Element qqqElement;

	public BoardLayer.Element kkkElement;

	public BoardLayer.Element[] elements;

	public int pageIndex;

	public int pageTimer;

	public int pageWaitTimer;

	public boolean muted = true;

	static {
		// Loader is constructed only for its side effects; the instance is discarded.
		new Loader();
		defaultMode = 0;
		altMode = 1;
		modeOrder = new byte[] { defaultMode, altMode, 2 };
		cityNames = new String[2][];
		statusText = null;
	}

	public GameCanvas() {
		// The font is static and loaded only once, by the first instance. Later instances reuse
		// it, and its height fixes UiConstants.fontHeight.
		if (app == null) {
			app = new BitmapFont(new DataInputStream(
					getClass().getResourceAsStream("/res/font.ssf")));

			UiConstants.fontHeight = app.lineHeight + app.spacing;
		}

		// This is recomputed on every construction from the shared font. For example, fontHeight
		// 12 gives 132.
		UiConstants.lineSpacing = 11 * UiConstants.fontHeight;

		loadLogo();
		loadHighScores();

		// Both rows are refilled from Strings on every construction, replacing whatever a previous
		// instance set.
		cityNames[0] = Strings.modeNames;
		cityNames[1] = Strings.modeLabels;

		loadUrlFlag();

		background = 0;
	}

	// debug overlay: ball trail, playfield arc and start/end vectors
	private void drawTrail(Graphics g) {

		// Trail points are fixed-point and are converted with FixedMath.toInt. Start points are
		// plain pixels, and end points are fixed-point offsets from their start point.
		g.setClip(0, 0, 240, 320);

		g.setColor(0xff00ff);
		// 20 points give 19 connecting segments.
		for (int i = 0; i < trailX.length - 1; i++) {
			g.drawLine(this.offsetX + FixedMath.toInt(trailX[i]), this.offsetY
					+ FixedMath.toInt(trailY[i]), this.offsetX
					+ FixedMath.toInt(trailX[i + 1]), this.offsetY
					+ FixedMath.toInt(trailY[i + 1]));
		}

		// The circle's bounding box is 158 x 158 at (39, 244) relative to the view offset.
		g.drawArc(39 + this.offsetX, 109 + 135 + this.offsetY, 141 + 17, 141 + 17, 0, 360);

		// endPoints must hold at least as many entries as startPoints, or elementAt throws.
		for (int i = 0; i < startPoints.size(); i++) {
			Vec2 p1 = (Vec2) startPoints.elementAt(i);
			g.fillRect(p1.x + this.offsetX - 2, p1.y + this.offsetY - 2, 4, 4);
			Vec2 p2 = (Vec2) endPoints.elementAt(i);

			g.drawLine(p1.x + this.offsetX, p1.y + this.offsetY, p1.x
					+ FixedMath.toInt(p2.x) + this.offsetX, p1.y + FixedMath.toInt(p2.y)
					+ this.offsetY);
		}
	}


	public final void paint(Graphics g) {
		// DirectGraphics wraps the Graphics passed to this call, so it is fetched again on every
		// paint instead of being kept from an earlier frame.
		directGraphics = DirectUtils.getDirectGraphics(g);

		// Any exception while drawing is logged and swallowed, so one failed frame does not leave
		// paint; the clip reset below is then skipped for that frame.
		try {
			switch (screenState) {
			case 0:
				paintScreen(g);
				if (UiConstants.debug) {
					g.setColor(0xccea28);
					String dbg = "Mode " + phase2;
					// The value is appended with no separator, so phase2 1 with mode 3 shows "Mode
					// 13". A phase2 outside 0 to 4 shows only "Mode n".
					switch (phase2) {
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
				drawGame(g);
				drawMenu2(g);
				break;

			// Screens 2 and 6 share one drawing routine, as do 7 and 8.
			case 2:
			case 6:

				drawMenu3(g);

				break;
			case 3:
				drawDialog(g);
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
				g.setClip(0, 0, 240, 320);
				g.setColor(0);
				g.fillRect(0, 0, 240, 320);
				// The wrap width leaves the margin on both sides: 240 - 2 * 12 = 216 with the
				// default margin.
				TextBlock intro = new TextBlock(Strings.intro, 240
						- (margin << 1), UiConstants.fontHeight, 10,
						UiConstants.font, true);
				intro.setStyle((byte) 3, 0xffffff, 0, 0);
				// This centres the text vertically. For example, fontHeight 12 and 5 lines gives
				// (320 - 60) / 2 = 130.
				intro.draw(g, margin, (320 - (UiConstants.fontHeight * intro.lines.length)) / 2);
				drawButtons(g, "", "", 3, 217, 300);
				break;

			case 10:
				drawHighScores2(g);
				break;

			case 11:
				g.setColor(0);
				TextBlock credits = new TextBlock(Strings.credits, 160,
						UiConstants.fontHeight, 10, UiConstants.font, true);
				credits.setStyle((byte) 3, 0xffffff, 0, 0);
				g.fillRect(0, 0, 240, 320);
				credits.draw(g, 40, (320 - (UiConstants.fontHeight * credits.lines.length)) / 2);

				// The credits stay up for one paint per step until loadingTarget reaches 50, then
				// switch to screen 2. The counter is not reset here, so the time shown depends on
				// its value on entry.
				if (loadingTarget < 50) {
					loadingTarget++;
				} else {
					setScreen((byte) 2);
				}
				break;
			}

			// Restores the full-screen clip after every screen, so no screen's clip carries into
			// the next frame.
			g.setClip(0, 0, 240, 320);
		} catch (Exception e) {
			logMessage("paint error!!!");
			e.printStackTrace();
		}
	}

	private void initResources() throws Exception {

		// loadStep records how far loading has got. It jumps from 2 to 7 and ends at 9 once
		// everything below has loaded.
		loadStep = 1;

		resetGame();

		loadStep = 2;
		initEffects();
		loadStep = 7;
		resetSpriteStates();
		loadConfig();
		loadDisplay();
		clampCamera();
		loadStep = 8;
		background3 = Image.createImage("/res/num.png");

		commaImage = Image.createImage("/res/comma.png");

		ball = new BallModel("/res/ball.dat", "/res/ball.png");
		// num.png is read as a strip of ten equal-width digit glyphs, so a 100-pixel-wide image
		// gives digitWidth 10.
		digitWidth = background3.getWidth() / 10;
		digitHeight = background3.getHeight();
		commaWidth = commaImage.getWidth();

		bannerImages = new Image[2];
		bannerImages[0] = Image.createImage("/res/car0.png");
		bannerImages[1] = Image.createImage("/res/car1.png");

		pickup = Image.createImage("/res/25.png");

		setTitle(Strings.title);

		phase3 = 9;
		buttonState = 0;

		frameTick = 3;
		loadStep = 9;

		pageIndex = 0;
		pageTimer = 0;
		pageWaitTimer = 0;
		muted = true;

		setAllQuaternaryStates((byte) 5);
		setMainSpriteState(41842300, (byte) 5);
		setMainSpriteState(-2129484401, (byte) 5);
		flipActive = false;
		chainCount = 0;
	}

	/**
	 * Drops images and clears the view and game back-references of every entity so they can be
	 * collected. Each table is null-checked because this may run before they were built.
	 */
	private void releaseResources() {
		background3 = null;
		bannerImages = null;
		// The model's link back to the game is cleared before board2 itself is dropped; afterwards
		// it can no longer be reached.
		if (board2 != null)
			board2.body.model.game = null;
		board2 = null;
		if (bgSprite != null)
			bgSprite.model.game = null;
		bgSprite = null;
		background2 = null;

		if (sprites != null) {
			for (int i = 0; i < sprites.size(); i++) {
				ScaledEntity s = (ScaledEntity) sprites.elementAt(i);
				s.view = null;
			}
		}
		if (items != null) {
			Enumeration k = items.keys();
			while (k.hasMoreElements()) {
				ScaledEntity tmpE = (ScaledEntity) items.get(k.nextElement());
				tmpE.view = null;
			}
		}
		if (actionTable != null) {
			Enumeration k = actionTable.keys();
			while (k.hasMoreElements()) {
				ScaledEntity tmpE = (ScaledEntity) actionTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (fieldTable != null) {
			Enumeration k = fieldTable.keys();
			while (k.hasMoreElements()) {
				ScaledEntity tmpE = (ScaledEntity) fieldTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (effectTable != null) {
			Enumeration k = effectTable.keys();
			while (k.hasMoreElements()) {
				ScaledEntity tmpE = (ScaledEntity) effectTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		// Requests a collection and yields so it has a chance to run before anything new is
		// loaded.
		System.gc();
		Thread.yield();
	}


}
