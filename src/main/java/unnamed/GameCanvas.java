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
import game.Pinball;

public final class GameCanvas extends FullCanvas implements Runnable {

	public static BitmapFont app;

	public Hashtable items;

	public Hashtable actionTable;

	public Hashtable fieldTable;

	public Hashtable effectTable;

	public Vector sprites;

	public PhysicsWorld world;

	public boolean dirty;

	public static final int KEY_ID = FixedMath.parse("1");

	public int offsetX;

	public int offsetY;

	public int scrollX;

	public int elapsed;

	public Vector pendingEvents = new Vector();

	public Vector effects = new Vector();

	public Ball board2;

	public BallModel ball;

	public boolean showHud = false;

	public boolean boardVisible = true;

	public Hashtable animationTable;

	public Hashtable configTable;

	public Hashtable pathPointsC;

	public Hashtable imageTable2;

	public Hashtable animTable;

	public Hashtable imageTable;

	public BallModel bgSprite;

	public Image background2;

	public int animTick;

	public int cellHeight;

	public Vector moveQueue = new Vector();

	public int scriptPos;

	public byte phase;

	public byte nextPhase;

	public byte lastPhase;

	public String titleText;

	public TextBlock menu;

	public int menuDelay;

	public boolean imageReady;

	public boolean isOver;

	public boolean paused;

	public int scriptArg;

	public boolean bonusActive;

	public Vec2 cursor;

	public Hashtable actionMap;

	public int lives;

	public Hashtable layoutTable;

	public Hashtable levelTable;

	public Hashtable conditionTable;

	public Hashtable objectTable;

	public static byte defaultMode;

	public static byte altMode;

	private static byte[] modeOrder;

	public byte lastCommand;

	public byte screenState = 0;

	public byte phase2;

	public byte bumperCount;

	public byte mode;

	public byte nextStep;

	public byte rank;

	public byte dropCount;

	public byte confirmAction;

	public byte phase3;

	public byte nameEntryStep;

	public byte fadeState;

	public byte level2;

	private short conditionIndex;

	public int score;

	public int cursorY;

	public Vector actions = new Vector();

	public Vector history;

	public long startTime;

	public long duration;

	public long frameTime;

	public boolean timerRunning;

	public static DirectGraphics directGraphics;

	public Image background3;

	public Image commaImage;

	public int digitWidth;

	public int digitHeight;

	public int commaWidth;

	public int score2;

	public boolean cheatActive;

	public int cheatX;

	public int cheatY;

	public boolean soundOn = true;

	public byte menuIndex;

	public boolean ballLost;

	public byte lastKey = -1;

	public static String[][] cityNames;

	public final int[][] cityCodes = {{1190095261, -1165111511, -286470785, -735833243, -330242164, -1415672893,
			-2021585952, 224405452, -1075242311},
			{1190095261, 374524773, -690211188, 1172781069, -2101708451, -1794722448, 490866399, -819889847,
			-1075242311}};

	public int labelRow;

	public Image[] bannerImages;

	private Image[] image;

	private int[] imageProps;

	private byte animPhase;

	private byte animStep;

	public boolean isDirty;

	public byte difficulty;

	public Image coverImage;

	public Image imageDown;

	public Image arrowImage;

	public Image buttonImage;

	public byte direction;

	public int screenWidth = 240;

	public int arrowOffset;

	public boolean arrowMoveRight;

	public TextBlock activeAction;

	public Image helpImage;

	public Image aboutImage;

	public Image highScoreImage;

	public int margin = 12;

	public int frameTick = 0;

	public byte spinState;

	public byte bonusStep;

	public String playerName;

	public int layoutY;

	public int bonusValue;

	public boolean blinkOn = true;

	public boolean hasSound;

	public int bonusTicks;

	public Image pickup;

	public boolean bonusFlag;

	public boolean extraFlag;

	public int bonusCount;

	public int cardsDealt;

	public int cardsLeft;

	public int savedHand;

	public int savedBumpers;

	public int savedScore;

	public int savedBet;

	public int savedChips;

	public int dropBonus;

	public int lifeBonus;

	public boolean isSplit;

	public Hashtable resourceTable;

	public byte buttonState;

	public int moveTimer;

	public int blinkTimer;

	public boolean blinkOn2 = true;

	public int menuPosition;

	public int idleTimer;

	public int nextState;

	public boolean canFlip;

	public int level = 1;

	public Sprite playerWidget;

	public Sprite cursorWidget;

	public Sprite rightTile;

	public boolean isFlipping;

	public int flipTicks;

	public boolean flipActive;

	public int chainCount;

	public Sprite[] buttons;

	public int bonusTimer;

	public boolean drainFlag;

	public int loadingTarget;

	public Vector startPoints = new Vector();

	public Vector endPoints = new Vector();

	public int[] trailX = new int[20];

	public int[] trailY = new int[20];

	public Sprite[] discardPile;

	public boolean isLocked;

	public String hintText;

	public StringBuffer textBuffer = new StringBuffer();

	public long codeStartTime = 0L;

	public boolean isCancelled;

	public boolean isDoubleDown;

	public boolean isInsurance;

	public boolean isSurrendered;

	public boolean codeTiming;

	public boolean isBlackjack;

	public int background = 0;

	private int frameCounter = 0;

	public BallModel carLoader;

	public Image[] loadingBarImages;

	public int dealerCards;

	public int loadingBarWidth;

	public int loadingBarOffset;

	public int loadStage;

	public byte highScoreScroll;

	/**
	 * highScores and highScoreNames are parallel arrays of 8 entries, matching the 8 descending
	 * defaults.
	 */
	public int[] cardIndexes = new int[8];

	public String[] playerNames = new String[8];

	public int labelCount;

	public final int[] defaultScores = {50000000, 20000000, 10000000, 7000000, 5000000, 3000000, 2000000,
			1000000};

	public boolean allCleared;

	public int newScorePosition;

	// starts as three copies of the first letter
	public StringBuffer digitBuffer = new StringBuffer(new StringBuffer()
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1))
			.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).toString());

	public int insuranceBet;

	public int doubleBet;

	public int currentLetter;

	public int blinkTimer2;

	public boolean caretVisible = true;

	public static String appUrl;

	private boolean helpLocked;

	public Flipper[] flippers;

	public PlayerState ballSet;

	public BallModel extraSprite;

	public int flipCount;

	public int completed;

	public byte gameMode;

	public int introTimer;

	public BallModel backSprite;

	public TextBlock leftReel;

	public TextBlock helpBox;

	public int VISIBLE_ROWS = 4;

	public int cardLimit;

	public int choiceStart;

	public int bounceStep;

	public int choiceCount;

	public byte choiceBlink;

	public boolean bouncingUp = true;

	public int optionIndex;

	public Random random = new Random();

	public final String[] digitWords = {"J", "Q", "K", "JJ", "QQ", "KK", "JJJ", "QQQ", "KKK"};

	public int[] choiceWords;

	public int bonusMultiplier = 1;

	public int duplicateIndex;

	public int lastTileIndex;

	public ScoreListener bumperHandler;

	public ScoreListener buttonStand;

	public ScoreListener buttonSplit;

	public ScoreListener launchListener;

	public ScoreListener roundEndListener;

	public ScoreListener buttonDeal;

	public ScoreListener sound;

	public ScoreListener observer;

	public ScoreListener scoreBoard;

	public ScoreListener[] buttonArray;

	public int pageIndex;

	public int pageTimer;

	public int pageWaitTimer;

	public boolean muted = true;

	static {
		// Limits is constructed only for its side effects; the instance is discarded.
		new Limits();
		defaultMode = 0;
		altMode = 1;
		modeOrder = new byte[] { defaultMode, altMode, 2 };
		cityNames = new String[2][];
		appUrl = null;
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

		// Trail points are fixed-point and are converted with FixedMath.toPixels. Start points are
		// plain pixels, and end points are fixed-point offsets from their start point.
		g.setClip(0, 0, 240, 320);

		g.setColor(0xff00ff);
		// 20 points give 19 connecting segments.
		for (int i = 0; i < trailX.length - 1; i++) {
			g.drawLine(this.offsetX + FixedMath.toPixels(trailX[i]), this.offsetY
					+ FixedMath.toPixels(trailY[i]), this.offsetX
					+ FixedMath.toPixels(trailX[i + 1]), this.offsetY
					+ FixedMath.toPixels(trailY[i + 1]));
		}

		// The circle's bounding box is 158 x 158 at (39, 244) relative to the view offset.
		g.drawArc(39 + this.offsetX, 109 + 135 + this.offsetY, 141 + 17, 141 + 17, 0, 360);

		// endPoints must hold at least as many entries as startPoints, or elementAt throws.
		for (int i = 0; i < startPoints.size(); i++) {
			Vec2 p1 = (Vec2) startPoints.elementAt(i);
			g.fillRect(p1.x + this.offsetX - 2, p1.y + this.offsetY - 2, 4, 4);
			Vec2 p2 = (Vec2) endPoints.elementAt(i);

			g.drawLine(p1.x + this.offsetX, p1.y + this.offsetY, p1.x
					+ FixedMath.toPixels(p2.x) + this.offsetX, p1.y + FixedMath.toPixels(p2.y)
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
				drawBoard(g);
				drawOptionsMenu(g);
				break;

			// Screens 2 and 6 share one drawing routine, as do 7 and 8.
			case 2:
			case 6:

				drawMenu3(g);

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

		// loadStage records how far loading has got. It jumps from 2 to 7 and ends at 9 once
		// everything below has loaded.
		loadStage = 1;

		resetGame();

		loadStage = 2;
		loadTables();
		loadStage = 7;
		resetSpriteStates();
		buildTrajectories();
		loadDisplay();
		clampCamera();
		loadStage = 8;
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
		loadStage = 9;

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
	 * Drops images, the animation atlases and the view of every entity so they can be
	 * collected. Each table is null-checked because this may run before they were built.
	 */
	private void releaseResources() {
		background3 = null;
		bannerImages = null;
		// The ball animation's atlas is dropped before board2 itself is dropped; afterwards it can
		// no longer be reached.
		if (board2 != null)
			board2.physics.model.image = null;
		board2 = null;
		if (bgSprite != null)
			bgSprite.model.image = null;
		bgSprite = null;
		background2 = null;

		if (sprites != null) {
			for (int i = 0; i < sprites.size(); i++) {
				Entity s = (Entity) sprites.elementAt(i);
				s.view = null;
			}
		}
		if (items != null) {
			Enumeration k = items.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) items.get(k.nextElement());
				tmpE.view = null;
			}
		}
		if (actionTable != null) {
			Enumeration k = actionTable.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) actionTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (fieldTable != null) {
			Enumeration k = fieldTable.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) fieldTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		if (effectTable != null) {
			Enumeration k = effectTable.keys();
			while (k.hasMoreElements()) {
				Entity tmpE = (Entity) effectTable.get(k
						.nextElement());
				tmpE.view = null;
			}
		}
		// Requests a collection and yields so it has a chance to run before anything new is
		// loaded.
		System.gc();
		Thread.yield();
	}

    private void loadTables() {
        try {
            discardPile = null;
            sprites = null;
            // Each table is replaced, so a reload starts empty. The final-initialised vectors are
            // cleared instead of replaced.
            sprites = new Vector();
            history = null;
            history = new Vector();
            world = null;
            world = new PhysicsWorld();
            layoutTable = null;
            layoutTable = new Hashtable();
            levelTable = null;
            conditionTable = null;
            levelTable = new Hashtable();
            conditionTable = new Hashtable();
            objectTable = null;
            objectTable = new Hashtable();
            actionMap = null;
            actionMap = new Hashtable();
            items = null;
            items = new Hashtable();
            actionTable = null;
            actionTable = new Hashtable();
            fieldTable = null;
            fieldTable = new Hashtable();
            effectTable = null;
            effectTable = new Hashtable();
            moveQueue.removeAllElements();
            resourceTable = null;
            resourceTable = new Hashtable();
            PhysicsWorld.setGravity(
                    FixedMath.fromInt(0),
                    FixedMath.fromInt(100),
                    FixedMath.fromInt(0));
            PhysicsWorld.setStepCount(FixedMath.fromInt(33));
            PhysicsWorld.setIterations(6);
            effects.removeAllElements();
            pendingEvents.removeAllElements();
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/res/table.cdb"));
            loadStage = 3;
            // The first int of the file sizes this array. Each body read below fills the next
            // slot, so a file with more bodies than this count throws, and the catch at the end
            // stops loading.
            discardPile = new Sprite[stream.readInt()];
            int spriteIndex = 0;
            byte[] imageTypes = new byte[stream.readShort()];
            String[] imageNames = new String[imageTypes.length];
            Hashtable images = new Hashtable();
            for (int n = 0; n < imageTypes.length; ++n) {
                imageTypes[n] = stream.readByte();
                imageNames[n] = stream.readUTF();
                // An image named 2.png is loaded from 1.png instead.
                if (imageNames[n].equals("2.png")) {
                    imageNames[n] = "1.png";
                }
                // Images are cached by name, so entities that name the same file share one Image.
                if (!images.containsKey(imageNames[n])) {
                    images.put(imageNames[n], Image.createImage("/res/" + imageNames[n]));
                }
            }
            System.gc();
            Thread.yield();
            loadStage = 4;
            short entityCount = stream.readShort();
            for (int n = 0; n < entityCount; ++n) {
                int entityId = stream.readInt();
                byte imageIndex = stream.readByte();
                Entity entity = new Entity(entityId, imageTypes[imageIndex], (Image) images.get(imageNames[imageIndex]));
                if (n == 0) {
                    // elapsed takes the height and scrollX the width of the first entity's image.
                    elapsed = entity.view.getHeight();
                    scrollX = entity.view.getWidth();

                    // the first entity gets its own mutable copy of the image
                    Image copy = Image.createImage(scrollX, elapsed);
                    Graphics copyGraphics = copy.getGraphics();
                    copyGraphics.drawImage(entity.view, 0, 0, 0);
                    entity.view = null;
                    entity.view = copy;
                }
                // The layer is stored as a shift, so the bytes 0, 1 and 2 become 1, 2 and 4. These
                // are the only values the three drawLayer methods match.
                entity.layer = (1 << stream.readByte());
                short x = stream.readShort();
                int y = stream.readShort();
                if (n == 0) {
                    // Only the first entity is moved down by 66.
                    y += 66;
                }
                entity.place(x, y, entity.layer);
                byte bodyCount = stream.readByte();
                for (int b = 0; b < bodyCount; b++) {
                    int spriteId = stream.readInt();
                    byte shapeType = stream.readByte();
                    Sprite sprite = new Sprite(spriteId, this);
                    ((Actor) sprite).layerMask = (byte) entity.layer;
                    // Only shape types 0 and 1 read shape data. Any other value reads nothing here
                    // and sets no shape.
                    switch (shapeType) {
                        case 0: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            int v3 = stream.readShort();
                            int v4 = stream.readShort();
                            sprite.setShape((byte) 1,
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v1), KEY_ID), FixedMath.div(FixedMath.fromInt(v2), KEY_ID)),
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v3), KEY_ID), FixedMath.div(FixedMath.fromInt(v4), KEY_ID)), 0);
                            break;
                        }

                        case 1: {
                            int v1 = stream.readShort();
                            int v2 = stream.readShort();
                            // The third value is halved before use; for example, 20 becomes 10.
                            int v3 = stream.readShort() >> 1;
                            sprite.setShape((byte) 3,
                                    new Vec2(FixedMath.div(FixedMath.fromInt(v1), KEY_ID), FixedMath.div(FixedMath.fromInt(v2), KEY_ID)),
                                    new Vec2(0, 0),
                                    FixedMath.div(FixedMath.fromInt(v3), KEY_ID));
                            break;
                        }
                    }
                    sprite.kind = stream.readByte();
                    // Extra data per kind: kind 0 reads two numbers and a flag, 1 reads a side
                    // byte, and 2 reads a link id as text. Other kinds read nothing more.
                    switch (sprite.kind) {
                        case 0: {
                            sprite.minValue = FixedMath.parse(stream.readUTF());
                            sprite.maxValue = FixedMath.parse(stream.readUTF());
                            if (stream.readByte() == 0) {
                                ((Actor) sprite).layerMask = 3;
                            }
                            break;
                        }

                        case 1: {
                            sprite.minValue = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            sprite.side = stream.readByte();
                            ((Actor) sprite).layerMask = 3;
                            // Kind 1 and kind 2 sprites are indexed by id as a string. Kind 0
                            // sprites are found only through their entity and discardPile.
                            layoutTable.put(sprite.id + "", sprite);
                            break;
                        }

                        case 2: {
                            sprite.linkId = Integer.parseInt(stream.readUTF());
                            sprite.minValue = FixedMath.parse("-1");
                            sprite.maxValue = FixedMath.parse("1");
                            ((Actor) sprite).layerMask = 2;
                            if (sprite.id == 1709364487) {
                                ((Actor) sprite).layerMask = 1;
                            }
                            objectTable.put(sprite.id + "", sprite);
                            break;
                        }
                    }
                    readSection(sprite, stream);
                    entity.attach(sprite);
                    world.addBody(sprite);
                    // Each sprite's starting minValue is recorded as text, keyed by its id.
                    resourceTable.put(sprite.id + "", sprite.minValue + "");
                    discardPile[spriteIndex] = sprite;
                    ++spriteIndex;
                }
                // Types 0, 8, 9 and 10 are kept only in their own tables and never enter sprites,
                // so the layer loops never draw them. All other types, including 4 and 5, are
                // drawn.
                switch (entity.type) {
                    case 0: {
                        entity.mode = 2;
                        items.put(entity.id + "", entity);
                        break;
                    }

                    case 8: {
                        entity.mode = 2;
                        fieldTable.put(entity.id + "", entity);
                        break;
                    }

                    case 9:
                        entity.mode = 2;
                        actionTable.put(entity.id + "", entity);
                        break;

                    case 10:
                        entity.mode = 2;
                        effectTable.put(entity.id + "", entity);
                        break;
                    default:
                        addSprite(entity);
                        break;
                }
                // Types 4 and 5 are also listed here so that buildTrajectories can find their
                // sprites.
                if (entity.type == 4) {
                    effects.addElement(entity);
                }
                if (entity.type == 5) {
                    pendingEvents.addElement(entity);
                }
            }
            loadStage = 5;
            System.gc();
            Thread.yield();
            final Runtime runtime = Runtime.getRuntime();
            runtime.freeMemory();
            short pathCount = stream.readShort();
            // per path: [0] = id, link flag and up to 8 linked path ids; [1] = point coordinates
            int[][][] paths = new int[pathCount][2][];
            for (int n = 0; n < pathCount; n++) {
                paths[n][0] = new int[10];
                int pathId = stream.readInt();
                paths[n][0][0] = pathId;
                stream.readByte();
                byte linkFlag = stream.readByte();
                // Only a flag byte of 0 is kept as 0; anything else becomes -1. Later steps test
                // for 0 to decide whether this path owns links.
                paths[n][0][1] = (linkFlag == 0) ? linkFlag : -1;
                // All eight link strings are always read so the stream stays aligned. They are
                // parsed as ids only when the flag is 0.
                for (int link = 0; link < 8; ++link) {
                    if (paths[n][0][1] == 0) {
                        paths[n][0][link + 2] = Integer.parseInt(stream.readUTF());
                    } else {
                        paths[n][0][link + 2] = -1;
                        stream.readUTF();
                    }
                }
                readSection(null, stream);
                int pointCount = stream.readInt();
                // long point lists keep only every fifth point
                paths[n][1] = new int[(pointCount > 20 ? pointCount / 5 : pointCount) * 2];
                int coordIndex = 0;
                for (int point = 0; point < pointCount; ++point) {
                    // Point 45 of a 47-point list is a multiple of five but finds the array full,
                    // so the bound check skips it. Skipped points are still read so the stream
                    // stays aligned.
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
            for (int n = 0; n < paths.length; ++n) {
                int count = 0;
                // Holds at most 100 ints (50 points) for a path plus all its links. A larger total
                // throws, and the catch at the end stops loading.
                final int[] merged = new int[100];
                for (int k = 0; k < merged.length; ++k) {
                    merged[k] = -1;
                }
                // Only paths with a zero flag become Effects. Paths with other flags exist only to
                // be appended to the paths that link them.
                if (paths[n][0][1] == 0) {
                    for (int k = 0; k < paths[n][1].length; ++k) {
                        merged[count++] = paths[n][1][k];
                    }
                    // append the points of every linked path
                    for (int link = 0; link < 8; ++link) {
                        if (paths[n][0][link + 2] != -1) {
                            // Every path with a matching id is appended, so a duplicated id adds
                            // its points twice.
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
                    int used = 0;
                    // -1 marks unused slots, so the count of other entries gives the length of the
                    // trimmed point array.
                    for (int k = 0; k < merged.length; ++k) {
                        if (merged[k] != -1) {
                            ++used;
                        }
                    }
                    final int[] points = new int[used];
                    for (int k = 0; k < points.length; ++k) {
                        points[k] = merged[k];
                    }
                    effect.setPoints(points);
                    world.addListener(effect);
                    actionMap.put(effect.id + "", effect);
                }
            }
            stream.close();
            // These sprites are looked up from the loaded tables, so this must run after the reads
            // above.
            playerWidget = findWidget(-1267346286);
            cursorWidget = findWidget(414998363);
            rightTile = findWidget(-960183416);
            buttons = new Sprite[4];
            final int[] buttonIds = new int[]{-1669908746, -1263613789, -1981960918, -1698465452};
            for (int n = 0; n < buttons.length; ++n) {
                buttons[n] = findWidget(buttonIds[n]);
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
        board2 = new Ball(-1, -1, (byte) 7, this);
        sprites.addElement(board2);
    }

    private void buildTrajectories() {
        imageTable = null;
        configTable = null;
        pathPointsC = null;
        imageTable2 = null;
        animTable = null;
        animationTable = null;
        imageTable = new Hashtable();
        configTable = new Hashtable();
        pathPointsC = new Hashtable();
        imageTable2 = new Hashtable();
        animTable = new Hashtable();
        animationTable = new Hashtable();
        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                Entity entity;
                if ((entity = (Entity) effects.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {

                            imageTable.put(sprite.getKey() + "", "0");

                            // Every sprite of a type 4 or 5 entity must have a MotionModel shape.
                            // Otherwise this cast throws, and nothing here catches it.
                            Vec2 start = ((MotionModel) sprite.model).getStart();
                            Vec2 end = ((MotionModel) sprite.model).getEnd();

                            // 24 samples rotated step by step around the segment start
                            Vec2[] points = new Vec2[24];
                            Vec2[] normals = new Vec2[24];

                            for (int n = 0; n < points.length; ++n) {
                                points[n] = new Vec2();
                                normals[n] = new Vec2();
                            }

                            // Sample 0 is the segment midpoint. The offset from the start to the
                            // midpoint is then rotated around the start by n * 2 for n = 1..23, so
                            // sample 23 uses fromInt(46).
                            points[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);

                            normals[0].set(sprite.model.position);

                            Vec2 offset = new Vec2(points[0]);
                            offset.subtract(start);
                            Vec2 point = new Vec2();
                            Vec2 normal = new Vec2();
                            for (int n = 1; n < points.length; ++n) {
                                point.set(offset);
                                point.rotate(FixedMath.fromInt(n * 0x2));
                                point.add(start);
                                points[n].set(point);

                                // Each normal is rotated by the same amount as its point, so
                                // normals[n] pairs with points[n].
                                normal.set(normals[0]);
                                normal.rotate(FixedMath.fromInt(n * 0x2));
                                normals[n].set(normal);
                            }
                            // Points go to configTable and normals to imageTable2, both keyed by
                            // the sprite key.
                            configTable.put(sprite.getKey() + "", points);
                            imageTable2.put(sprite.getKey() + "", normals);
                        }
                    }
                }
            }
        }

        if (pendingEvents != null) {
            for (int i = 0; i < pendingEvents.size(); i++) {
                Entity entity;
                if ((entity = (Entity) pendingEvents.elementAt(i)) != null) {
                    Enumeration keys = entity.spriteTable.keys();
                    while (keys.hasMoreElements()) {
                        Object key;
                        Sprite sprite;
                        if ((sprite = (Sprite) entity.spriteTable.get(key = keys.nextElement())) != null) {
                            animTable.put(sprite.getKey() + "", "0");

                            Vec2 start = ((MotionModel) sprite.model).getStart();
                            Vec2 end = ((MotionModel) sprite.model).getEnd();

                            // same as above, rotated the other way
                            Vec2[] points = new Vec2[24];
                            Vec2[] normals = new Vec2[24];

                            for (int n = 0; n < points.length; ++n) {
                                points[n] = new Vec2();
                                normals[n] = new Vec2();
                            }
                            points[0].set((start.x + end.x) / 0x2, (start.y + end.y) / 0x2);
                            normals[0].set(sprite.model.position);
                            Vec2 offset = new Vec2(points[0]);
                            offset.subtract(start);
                            Vec2 point = new Vec2();
                            Vec2 normal = new Vec2();
                            for (int n = 1; n < points.length; ++n) {
                                point.set(offset);
                                point.rotate(-FixedMath.fromInt(n * 0x2));
                                point.add(start);
                                points[n].set(point);
                                normal.set(normals[0]);
                                normal.rotate(-FixedMath.fromInt(n * 0x2));
                                normals[n].set(normal);
                            }
                            // In this block the points go to animationTable and the normals to
                            // pathPointsC.
                            animationTable.put(sprite.getKey() + "", points);
                            pathPointsC.put(sprite.getKey() + "", normals);
                        }
                    }
                }
            }
        }
    }

    private void stepBoard() {
        // Physics advances only while the ball has not been launched.
        if (!board2.launched) {
            world.step(UiConstants.SCALE);
        }
    }

    private void addSprite(Entity entity) {
        if (entity != null) {
            sprites.addElement(entity);
        }
    }

    private void drawLayerBase(Graphics graphics, int x, int y) {
        // Clears the 240 x 320 area to black, so this layer must be drawn before the other two.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, 240, 320);

        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            // Entities with id -1 are skipped in every layer.
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x1) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerMiddle(Graphics graphics, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x2) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    private void drawLayerTop(Graphics graphics, int x, int y) {
        for (int i = 0; i < sprites.size(); i++) {
            Entity entity;
            if ((entity = (Entity) sprites.elementAt(i)) != null && entity.id != -0x1) {
                if (entity.layer == 0x4) {
                    entity.draw(graphics, x, y);
                }
            }
        }
    }

    public final void run() {
        try {
            while (dirty) {
                long timeUpdate = System.currentTimeMillis();
                switch (screenState) {
                    case 0x0:
                        // Only one direction applies per frame, checked in this order, and each
                        // moves 6 pixels.
                        if (cheatActive) {
                            if (isCancelled) {
                                cheatY -= 0x6;
                            } else if (isDoubleDown) {
                                cheatY += 0x6;
                            } else if (isInsurance) {
                                cheatX -= 0x6;
                            } else if (isSurrendered) {
                                cheatX += 0x6;
                            }
                        }
                        break;
                    case 0x4:
                        loadState();
                        break;
                }
                repaint();
                // The 50 ms sleep is included in frameTime, so each frame measures at least about
                // 50 ms.
                Thread.sleep(0x32);
                frameTime = System.currentTimeMillis() - timeUpdate;
                if (codeTiming) {
                    // Code timing switches itself off 5000 ms after codeStartTime.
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
        if (board2 != null) {
            if (isFlipping) {
                // flipTicks counts 0 to 4 over five calls. The sixth call resets it and sets the
                // three widgets' minValue back to 1; bonusTimer follows the same count below.
                if (flipTicks < 0x5) {
                    ++flipTicks;
                } else {
                    flipTicks = 0x0;
                    isFlipping = false;
                    if (playerWidget != null) {
                        playerWidget.minValue = FixedMath.parse("1");
                    }
                    if (cursorWidget != null) {
                        cursorWidget.minValue = FixedMath.parse("1");
                    }
                    if (rightTile != null) {
                        rightTile.minValue = FixedMath.parse("1");
                    }
                }
            }

            if (drainFlag) {
                if (bonusTimer < 0x5) {
                    ++bonusTimer;
                } else {
                    bonusTimer = 0x0;
                    drainFlag = false;
                    if (buttons != null) {
                        for (int n = 0x0; n < buttons.length; ++n) {
                            // Each button is used without a null check, so all four lookups must
                            // have succeeded.
                            buttons[n].state = 0x0;
                        }
                    }
                }
            }

            if (cheatActive) {
                board2.setPosition(cheatX, cheatY);
            }

            stepBoard();
            board2.update();
            clampCamera();

            updateItems();
            resetWidgets();

            // board2 is checked again because the calls above run with it in use.
            if (board2 != null && !board2.launched) {
                tickTimer();
            }

            if (board2 != null) {
                hintText = FixedMath.format(((Actor) board2.sprite).velocity.length());
                // The speed text is logged only when the speed exceeds fromInt(33).
                if (((Actor) board2.sprite).velocity.length() > FixedMath.fromInt(33)) {
                    logMessage(hintText);
                }
            }
        }

        // chainCount stops growing at 8.
        if (flipActive && chainCount < 0x8) {
            ++chainCount;
        }

        tickScript();
        updateTutorial();
    }

    public final void hideNotify() {
        // Leaving the screen during state 0 locks the game and switches to mode 1.
        if (screenState == 0x0) {
            isLocked = true;
            setMode((byte) 1);
        }
        if (soundOn) {
            if (buttonDeal != null) {
                if (buttonDeal.player != null) {
                    // The sound is paused only when the player reports state 400.
                    if (buttonDeal.player.getState() == 400) {
                        buttonDeal.stop();
                    }
                }
            }
        }
    }

    public final void showNotify() {
        // Because && binds tighter than ||, state 3 resumes sound only when lastCommand is 2.
        if (soundOn && (screenState == 0x2 || screenState == 0x6 || screenState == 0x8 || screenState == 0x7 || screenState == 0xA || screenState == 0x3 && lastCommand == 0x2) && bumperHandler != null) {
            bumperHandler.play(-0x1);
        }
    }

    public final int getGameAction(int keyCode) {
        // The low codes and the digit key codes 50, 56, 52, 54 and 53 ('2', '8', '4', '6', '5')
        // give 1, 6, 2, 5 and 8. These equal Canvas UP, DOWN, LEFT, RIGHT and FIRE.
        switch (keyCode) {
            case 1:
            case 50:
                return 1;

            case 2:
            case 56:
                return 6;

            case 3:
            case 52:
                return 2;

            case 4:
            case 54:
                return 5;

            case 5:
            case 6:
            case 53:
                return 8;

            case 7:
            case 11:
                return 7;

            default:
                // Unmapped keys return 10000, which matches none of the action values above.
                return 10000;
        }
    }

      public final void keyReleased(int keyCode)
    {
        // Clears the guard keyPressed sets, letting the next press through.
        isBlackjack = false;
        int action = getGameAction(Math.abs(keyCode));
        switch(screenState)
        {
        default:
            break;

        case 0: // '\0'
            // Outside phase3 0 every state in both lists is forced to 0, whatever its value.
            // clearFlippers resets only states at 1.
            if(phase3 == 0)
                handleKeyRelease(action);
            else
            if(effects != null && pendingEvents != null)
            {
                for(int j = 0; j < pendingEvents.size(); j++)
                    ((Entity)pendingEvents.elementAt(j)).state = 0;

                for(int k = 0; k < effects.size(); k++)
                    ((Entity)effects.elementAt(k)).state = 0;

            }
            break;
        }
    }

    private void handlePlayKey(int keyCode, int action)
    {
        // With cheatActive set, key 7 leaves for the menu screen before any other handling.
        if(keyCode == 7 && cheatActive)
        {
            Pinball.instance.display.setCurrent(Pinball.instance.entryForm);
            return;
        }
        // Key 6 toggles isLocked, switching between mode 1 when locked and mode 0 when not.
        if(keyCode == 6)
        {
            if(isLocked)
            {
                isLocked = false;
                setMode((byte)0);
            } else
            {
                isLocked = true;
                setMode((byte)1);
            }
            return;
        }
        // flipActive lapses once chainCount reaches 8.
        if(flipActive && chainCount >= 8)
            flipActive = false;
        switch(action)
        {
        default:
            return;

        case 1: // '\001'
            isCancelled = true;
            if(phase2 == 4)
                useLife();
            return;

        case 2: // '\002'
            isInsurance = true;
            setFlippers(true);
            if(buttonStand == null)
                return;
            break;

        case 5: // '\005'
            isSurrendered = true;
            setFlippers(false);
            if(buttonStand == null)
                return;
            break;

        case 6: // '\006'
            isDoubleDown = true;
            return;

        case 8: // '\b'
            // While the ball is in play and canFlip is set, action 8 starts the level instead of
            // raising flippers.
            if(!ballLost && canFlip)
            {
                onLevelStart();
                return;
            }
            // Otherwise action 8 raises both lists together.
            setFlippers(true);
            setFlippers(false);
            if(buttonStand == null)
                return;
            break;
        }
        // Reached only for actions 2, 5 and 8 with buttonStand non-null, because the earlier
        // returns cover the null case.
        buttonStand.play(1);
    }

    private void handleKeyRelease(int action)
    {
        boolean flag;
        switch(action)
        {
        case 1: // '\001'
            isCancelled = false;
            return;

        case 2: // '\002'
            isInsurance = false;
            // The release completes only when no entity in pendingEvents is still at 0. An empty
            // list counts as complete.
            for(int j = 0; j < pendingEvents.size(); j++)
                if(((Entity)pendingEvents.elementAt(j)).state == 0)
                    return;

            flag = true;
            break;

        case 6: // '\006'
            isDoubleDown = false;
            return;

        case 5: // '\005'
            isSurrendered = false;
            for(int l = 0; l < effects.size(); l++)
                if(((Entity)effects.elementAt(l)).state == 0)
                    return;

            flag = false;
            break;

        case 8: // '\b'
            // Action 8 lowers both lists: pendingEvents here, effects through the common call
            // below.
            clearFlippers(true);
            flag = false;
            break;

        default:
            return;
        }
        clearFlippers(flag);
        // Every completed release re-arms flipActive and restarts chainCount at 0.
        flipActive = true;
        chainCount = 0;
    }

    /**
     * Moves states from 0 to 1 only. true picks pendingEvents and false picks effects; entities in
     * any other state are left as they are.
     */
    private void setFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < pendingEvents.size(); i++)
            {
                Entity entity = (Entity)pendingEvents.elementAt(i);
                if(entity.state == 0)
                    entity.state = 1;
            }

        } else
        {
            for(int j = 0; j < effects.size(); j++)
            {
                Entity entity = (Entity)effects.elementAt(j);
                if(entity.state == 0)
                    entity.state = 1;
            }

        }
    }

    /**
     * The reverse of setFlippers: states at 1 go back to 0, and other values are untouched.
     */
    private void clearFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < pendingEvents.size(); i++)
            {
                Entity entity = (Entity)pendingEvents.elementAt(i);
                if(entity.state == 1)
                    entity.state = 0;
            }

        } else
        {
            for(int j = 0; j < effects.size(); j++)
            {
                Entity entity = (Entity)effects.elementAt(j);
                if(entity.state == 1)
                    entity.state = 0;
            }

        }
    }

    private void drawLinks(Graphics g)
    {
        if(sprites != null)
        {
            for(int i = 0; i < sprites.size(); i++)
            {
                Entity entity = (Entity)sprites.elementAt(i);
                if(entity != null)
                {
                    // Hashtable order is unspecified, so overlapping shapes may draw in any order.
                    // Null entities and sprites are skipped.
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
            // Fixed-point coordinates are converted to pixels before the scroll offset is added.
            g.drawLine(offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getStart().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getStart().y), offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().y));
            break;

        case 2: // '\002'
            int left = offsetX + FixedMath.toPixels(sprite.model.velocity.x - ((QuadBody)sprite.model).getHalfSize(0));
            int top = offsetY + FixedMath.toPixels(sprite.model.velocity.y - ((QuadBody)sprite.model).getHalfSize(1));
            int right = offsetX + FixedMath.toPixels(sprite.model.velocity.x + ((QuadBody)sprite.model).getHalfSize(0));
            int bottom = offsetY + FixedMath.toPixels(sprite.model.velocity.y + ((QuadBody)sprite.model).getHalfSize(1));
            // Math.abs keeps width and height non-negative even if a half size is negative.
            g.drawRect(left, top, Math.abs(right - left), Math.abs(bottom - top));
            break;

        case 3: // '\003'
            int cx = offsetX + FixedMath.toPixels(((SquareBody)sprite.model).velocity.x);
            int cy = offsetY + FixedMath.toPixels(((SquareBody)sprite.model).velocity.y);
            int radius = FixedMath.toPixels(((SquareBody)sprite.model).radius);
            // A full 360 degree arc inside a square of side 2r draws the circle outline.
            g.drawArc(cx - radius, cy - radius, radius * 2, radius * 2, 0, 360);
            break;
        }
    }

    private void drawRails(Graphics g)
    {
        g.setColor(0xffff00);
        for(Enumeration keys = actionMap.keys(); keys.hasMoreElements();)
        {
            Object key = keys.nextElement();
            Effect rail = (Effect)actionMap.get(key);
            // Points are read in pairs (i, i+1), each pair a separate segment. An array of fewer
            // than three points draws nothing.
            for(int i = 0; i < rail.points.length - 2; i += 2)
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
        if(ballLost)
        {
            if(board2 == null)
                return;
            if(offsetX + board2.posX > 120)
            {
                if(offsetX - board2.posX + offsetX - 120 > 240 - scrollX)
                    offsetX -= board2.posX + offsetX - 120;
                else
                    offsetX = 240 - scrollX;
            }
            // With posX 10 and offsetX -50, the ball is at -40 on screen, so offsetX gains 160 to
            // reach 110 and is then capped at 0.
            if(offsetX + board2.posX < 120)
            {
                if(offsetX < 0)
                    offsetX += 120 - (offsetX + board2.posX);
                // In this branch offsetX is never left positive.
                if(offsetX > 0)
                    offsetX = 0;
            }
            if(offsetY + board2.posY > 160)
            {
                if(offsetY > 320 - elapsed - 66)
                    offsetY -= (offsetY + board2.posY) - 160;
                if(offsetY < 320 - elapsed - 66)
                    offsetY = 320 - elapsed - 66;
            }
            if(offsetY + board2.posY < 160)
            {
                if(offsetY < -39)
                    offsetY += 160 - (offsetY + board2.posY);
                // Likewise offsetY is capped at -39 while the ball is above the middle.
                if(offsetY > -39)
                    offsetY = -39;
            }
        } else
        {
            // When the ball is out of play, the view is pinned to the same bounds that limit
            // scrolling in the branch above.
            offsetX = 240 - scrollX;
            offsetY = 320 - elapsed - 66;
        }
    }

    /**
     * Steps the entity's sprites along their paths and kicks the ball away on the first contact.
     */
    private void advancePath(Entity entity)
    {
        if(entity == null || board2 == null)
        {
            return;
        }
        // A frozen ball stops all path motion and kicks.
        if(board2.sprite.frozen)
        {
            return;
        }
        Enumeration keys = entity.spriteTable.keys();
        
        boolean ended = false;
        
        while( keys.hasMoreElements())
        {
            // Set after the first sprite that touches the ball. One call kicks the ball at most
            // once and leaves the remaining sprites unstepped.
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
            
            Vec2 velocities[] = (Vec2[])animationTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
            Vec2 positions[] = (Vec2[])pathPointsC.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
            Vec2 start = ((MotionModel)sprite.model).getStart();
            // A sprite is stepped only when both its velocity and point tables exist. Otherwise
            // its index is left untouched.
            if(velocities != null && positions != null)
            {
                // The path index is kept in animTable as a decimal string under the same key as
                // the velocity and point tables. A missing or non-numeric entry makes parseInt
                // throw.
                int i = Integer.parseInt((String)animTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString()));
                do
                {
                    // The index climbs by 2 to at most 46 and reads the arrays at i / 2. Each
                    // velocity table therefore needs 23 entries, and each point table 24 once the
                    // capped look-ahead below is counted.
                    if(i >= 46)
                        break;
                    sprite.model.addVelocity(velocities[i / 2]);
                    sprite.model.setPosition(positions[i / 2]);
                    sprite.model.step();
                    i += 2;
                    if(!Body.collides((QuadBody)sprite.model, (SquareBody)board2.sprite.model))
                        continue;
                    ended = true;
                    Vector vector = new Vector();
                    Body.collide((QuadBody)sprite.model, (SquareBody)board2.sprite.model, vector);
                    BoundsPair hit = (BoundsPair)vector.elementAt(0);
                    Vec2 push = new Vec2(hit.min);
                    Vec2 origin = new Vec2(start.x, start.y);
                    push.subtract(origin);
                    int strength = push.length();
                    // Sprites of these two type ids push with half strength.
                    if(entity.id == 2028997330 || entity.id == -1841199380)
                        strength /= 2;
                    // Later contacts push weaker. Multiplying before dividing keeps precision:
                    // strength 100 at i = 10 gives 100 * 36 / 46 = 78, where dividing first would
                    // give 72. At i = 46 the push is 0.
                    strength *= 46 - i;
                    strength /= 46;
                    // Aims three steps further along the path, capped at the last point, so
                    // contacts near the end all use the final point.
                    push.set(positions[i / 2 + 3 <= 23 ? i / 2 + 3 : 23]);
                    // Only the direction survives normalize. The size comes from the -2 factor and
                    // strength, and the impulse takes three times that.
                    push.normalize();
                    push.scale(-FixedMath.fromInt(2));
                    push.scale(strength);
                    Vec2 impulse = new Vec2();
                    impulse.add(push);
                    impulse.scale(FixedMath.fromInt(3));
                    board2.sprite.applyImpulse(impulse.x, impulse.y);
                    Vec2 correction = new Vec2(board2.sprite.model.velocity);
                    correction.subtract(origin);
                    correction.setLength(FixedMath.fromInt(46 - i));
                    correction.add(origin);
                    board2.sprite.model.velocity.set(correction);
                    board2.update();
                    break;
                } while(true);
                // Stored back even after a hit, so the next call resumes from this index. Once the
                // index reaches 46 the sprite no longer moves until resetPath sets it to 0.
                animTable.put((new StringBuffer()).append("").append(sprite.getKey()).toString(), (new StringBuffer()).append("").append(i).toString());
            }
        }
    }

    private void resetPath(Entity entity)
    {
        if(entity != null)
        {
            // While the ball is frozen, every sprite keeps its current path index.
            if(board2 != null && board2.sprite.frozen)
                return;
            for(Enumeration keys = entity.spriteTable.keys(); keys.hasMoreElements();)
            {
                Object key = keys.nextElement();
                Sprite sprite = (Sprite)entity.spriteTable.get(key);
                if(sprite != null)
                {
                    int i = Integer.parseInt((String)animTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString()));
                    // Only a sprite that has moved is sent back to the first path point. An index
                    // already at 0 is written back unchanged.
                    if(i > 0)
                    {
                        i = 0;
                        Vec2 velocities[] = (Vec2[])animationTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
                        Vec2 positions[] = (Vec2[])pathPointsC.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
                        sprite.model.addVelocity(velocities[0]);
                        sprite.model.setPosition(positions[0]);
                        sprite.model.step();
                    }
                    animTable.put((new StringBuffer()).append("").append(sprite.getKey()).toString(), (new StringBuffer()).append("").append(i).toString());
                }
            }

        }
    }

    public final void keyPressed(int keyCode)
    {
        // Set here and cleared only by keyReleased. Auto-repeat or a second key does nothing until
        // the first key is released.
        if(isBlackjack)
            return;
        isBlackjack = true;
        // Negative key codes are folded to positive before both the game action lookup and the
        // digit match below, as keyReleased also does.
        keyCode = Math.abs(keyCode);
        int action = getGameAction(keyCode);
        
        switch(screenState)
        {
        default:
            break;

        case 5: // '\005'
            // Each key press advances animPhase and restarts animStep at 0.
            animPhase++;
            animStep = 0;
            break;

        case 9: // '\t'
            // Key 6 or 7 picks sound on or off. Both then go to mode 6 and notify bumperHandler
            // with -1.
            if(keyCode == 6)
            {
                soundOn = true;
                setMode((byte)6);
                if(bumperHandler != null)
                    bumperHandler.play(-1);
            } else
            if(keyCode == 7)
            {
                soundOn = false;
                setMode((byte)6);
                if(bumperHandler != null)
                    bumperHandler.play(-1);
            }
            break;

        case 10: // '\n'
            scrollList(keyCode, action);
            break;

        case 11: // '\013'
            if(action == 8)
                setScreen((byte)2);
            break;

        case 1: // '\001'
            handleMenuKey(keyCode, action);
            break;

        case 2: // '\002'
            handleKey(action);
            break;

        case 6: // '\006'
            // This return, like the other early returns above, also skips the cheat-digit
            // collection below.
            if(keyCode == 6)
                return;
            if(action == 8)
            {
                setMode((byte)2);
                frameCounter = 0;
            }
            break;

        case 7: // '\007'
        case 8: // '\b'
            if(keyCode == 7)
            {
                // Key 7 returns to the mode saved in lastCommand without passing the key on.
                setMode(lastCommand);
                return;
            }
            if(activeAction != null)
                activeAction.onKey(keyCode, action, (byte)1);
            break;

        case 3: // '\003'
            handleConfirmKey(keyCode);
            break;

        case 0: // '\0'
            switch(phase3)
            {
            case 0: // '\0'
                handlePlayKey(keyCode, action);
                break;

            case 1: // '\001'
            case 8: // '\b'
                if(keyCode == 6)
                {
                    if(isLocked)
                    {
                        isLocked = false;
                        setMode((byte)0);
                    } else
                    {
                        isLocked = true;
                        setMode((byte)1);
                    }
                    return;
                }
                // Leaving this phase requires the ball still in play and canFlip. phase3 goes back
                // to 0 before onLevelStart runs.
                if(action == 8 && !ballLost && canFlip)
                {
                    phase3 = 0;
                    setScriptIndex((byte)-1);
                    onLevelStart();
                }
                break;

            case 3: // '\003'
                if(keyCode == 6)
                {
                    if(isLocked)
                    {
                        isLocked = false;
                        setMode((byte)0);
                    } else
                    {
                        isLocked = true;
                        setMode((byte)1);
                    }
                    return;
                }
                handleNameKey(action);
                break;

            case 9: // '\t'
                if(keyCode == 6)
                {
                    if(isLocked)
                    {
                        isLocked = false;
                        setMode((byte)0);
                    } else
                    {
                        isLocked = true;
                        setMode((byte)1);
                    }
                    return;
                }
                if(action == 8)
                {
                    setAllQuaternaryStates((byte)2);
                    setAllStates((byte)2);
                    setScriptIndex((byte)5);
                    // phase3 is set to 1 before clampCamera, so the next action 8 press is handled
                    // by the phase 1 branch.
                    phase3 = 1;
                    clampCamera();
                    if(buttonSplit != null)
                        buttonSplit.play(1);
                }
                break;

            case 7: // '\007'
                if(keyCode == 6)
                {
                    if(isLocked)
                    {
                        isLocked = false;
                        setMode((byte)0);
                    } else
                    {
                        isLocked = true;
                        setMode((byte)1);
                    }
                    return;
                }
                if(ballSet != null)
                    ballSet.handleKey(action);
                break;

            case 10: // '\n'
                handleKeyPress(keyCode, action);
                break;

            default:
                if(keyCode == 6)
                {
                    if(isLocked)
                    {
                        isLocked = false;
                        setMode((byte)0);
                    } else
                    {
                        isLocked = true;
                        setMode((byte)1);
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
            // The five-second window starts at the first key after a reset, not at each key.
            codeTiming = true;
            codeStartTime = System.currentTimeMillis();
            textBuffer = null;
            textBuffer = new StringBuffer();
        }
        switch(keyCode)
        {
        default:
            break;

        // Key codes 48 to 57 are the characters '0' to '9'. Other keys add nothing but still count
        // against the window.
        case 48: // '0'
            textBuffer.append("0");
            break;

        case 49: // '1'
            textBuffer.append("1");
            break;

        case 50: // '2'
            textBuffer.append("2");
            break;

        case 51: // '3'
            textBuffer.append("3");
            break;

        case 52: // '4'
            textBuffer.append("4");
            break;

        case 53: // '5'
            textBuffer.append("5");
            break;

        case 54: // '6'
            textBuffer.append("6");
            break;

        case 55: // '7'
            textBuffer.append("7");
            break;

        case 56: // '8'
            textBuffer.append("8");
            break;

        case 57: // '9'
            textBuffer.append("9");
            break;
        }
        // Checked after appending, so a digit typed past the window is dropped along with the rest
        // of the buffer.
        if(System.currentTimeMillis() - codeStartTime > 5000L)
        {
            codeTiming = false;
            textBuffer = null;
            textBuffer = new StringBuffer();
        }
        // Each match compares the whole buffer, so a stray digit typed earlier in the window
        // prevents any match until the window expires.
        if(textBuffer.toString().equals("13799731"))
        {
            UiConstants.debug = true;
            dropBonus = 999;
        }
        // Every code below works only once UiConstants.debug is set.
        if(!UiConstants.debug)
            return;
        if(textBuffer.toString().equals("77"))
        {
            // Turning on records the ball's pixel position. With board2 null nothing toggles, but
            // the buffer is still cleared.
            if(!cheatActive && board2 != null)
            {
                cheatActive = true;
                cheatX = FixedMath.toPixels(board2.sprite.model.velocity.x);
                cheatY = FixedMath.toPixels(board2.sprite.model.velocity.y);
            } else
            if(cheatActive && board2 != null)
            {
                cheatActive = false;
            }
            textBuffer = null;
            textBuffer = new StringBuffer();
            codeTiming = false;
        }
        // Single-digit codes such as "9" and "8" fire on the first digit of a fresh buffer, and
        // "1" below does the same when phase2 is 1.
        if(phase2 == 0 && bumperCount == 0)
        {
            if(textBuffer.toString().equals("9"))
            {
                changeCity(true);
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(textBuffer.toString().equals("123"))
            {
                setAllStates((byte)2);
                setMainSpriteState(-342701976, (byte)3);
                setTurnState((byte)1);
                setScriptIndex((byte)4);
                setSecondarySpriteState(997565133, (byte)3);
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(textBuffer.toString().equals("321"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllStates((byte)2);
                setScriptIndex((byte)6);
                setMainSpriteState(-1975016202, (byte)4);
                setMainSpriteState(-1772968300, (byte)4);
                startTimer(30000L);
                nextStep = 1;
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(textBuffer.toString().equals("213"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllStates((byte)2);
                setScriptIndex((byte)10);
                setMainSpriteState(1610963651, (byte)4);
                setMainSpriteState(1860627295, (byte)4);
                startTimer(30000L);
                nextStep = 11;
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
                return;
            }
            if(textBuffer.toString().equals("132"))
            {
                clearTimers();
                setTurnState((byte)3);
                setAllStates((byte)2);
                setScriptIndex((byte)14);
                setMainSpriteState(824485276, (byte)4);
                startTimer(30000L);
                nextStep = 31;
                Sprite target;
                if((target = findWidget(-279726673)) != null)
                {
                    target.state = 0;
                }
				return;
            }
			if(textBuffer.toString().equals("231"))
			{
				clearTimers();
				setTurnState((byte)3);
				setAllStates((byte)2);
				setMainSpriteState(-1772968300, (byte)4);
				startTimer(10000L);
				nextStep = 21;
				setScriptIndex((byte)22);
				Sprite target = null;
				if((target = findWidget(-1470348462)) != null)
					target.state = (byte)0;
				return;
			}
			if(textBuffer.toString().equals("312"))
			{
				clearTimers();
				setTurnState((byte)3);
				setAllStates((byte)2);
				setMainSpriteState(1610963651, (byte)4);
				startTimer(20000L);
				nextStep = 41;
				setScriptIndex((byte)26);
				return;
			}
			if(textBuffer.toString().equals("8"))
			{
				bumperCount = 22;
				setMainSpriteState(-1975016202, (byte)2);
				setMainSpriteState(1555059781, (byte)4);
				setMainSpriteState(-1975016202, (byte)4);
				setMainSpriteState(-1772968300, (byte)4);
				setMainSpriteState(1860627295, (byte)2);
				startTimer(40000L);
				setScriptIndex((byte)12);
				textBuffer = null;
				textBuffer = new StringBuffer();
				codeTiming = false;
			}
        } else
        if(phase2 == 1 && mode == 0)
        {
            if(textBuffer.toString().equals("1"))
            {
                score2 = 0;
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
            } else
            if(textBuffer.toString().equals("2"))
            {
                score2 = 0;
                setTurnState((byte)0);
                setMainSpriteState(-1975016202, (byte)2);
                setMainSpriteState(-932629294, (byte)3);
                setMainSpriteState(-342701976, (byte)2);
                setMainSpriteState(1860627295, (byte)4);
                setScriptIndex((byte)0);
                clearTimers();
                textBuffer = null;
                textBuffer = new StringBuffer();
                codeTiming = false;
            }
        }
    }
}
