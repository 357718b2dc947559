package unnamed;
import com.nokia.mid.ui.FullCanvas;

import game.Pinball;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends FullCanvas implements Runnable {
    public static BitmapFont app;
    public Hashtable actionTable;
    public Hashtable fieldTable;
    public Hashtable actionMap;
    public Vector sprites;
    public PhysicsWorld world;
    public int gameState;
    public Ball ball;
    public Hashtable effectTable;
    public BallModel bgSprite;
    public Image background2;
    public int cellHeight;
    public boolean paused;
    public boolean inHighScore;
    public Hashtable imageTable;
    public Hashtable imageTable2;
    public byte phase2;
    public byte bumperCount;
    public byte mode;
    public byte nextStep;
    public byte rank;
    public byte dropCount;
    public byte phase3;
    public byte fadeState;
    public int score;
    public int cursorY;
    public boolean digitsShown;
    public Image background3;
    public int digitWidth;
    public int digitHeight;
    public int commaWidth;
    public boolean cheatActive;
    public int stepCounter;
    public boolean ballLost;
    public byte lastKey = -1;
    public int labelRow;
    private byte savedPhase;
    private byte savedMode;
    public int margin = 12;
    public int frameTick = 0;
    public byte spinState;
    public byte scoreState;
    public String playerName;
    public int layoutY;
    public int layoutZ;
    public boolean blinkOn = true;
    public boolean hasSound;
    public boolean bonusFlag;
    public boolean extraFlag;
    public int launchPower;
    public int launchTimer;
    public int bonusX;
    public int bonusY;
    public int shakeX;
    public int shakeY;
    public int dropBonus;
    public int lifeBonus;
    public boolean isSplit;
    public int lockCount;
    public boolean canFlip;
    public int level = 1;
    public boolean isFlipping;
    public int flipTimer;
    public int bonusTimer;
    public boolean drainFlag;
    public int background = 0;
    public int[] cardIndexes = new int[8];
    public String[] playerNames = new String[8];
    public boolean allCleared;
    public int insuranceBet;
    public int doubleBet;
    public static String appUrl;
    private boolean helpLocked;
    public Flipper[] buttons2;
    public PlayerState PLAYER_SPEED2;
    public BallModel blastSprite;
    public int blastX;
    public int blastY;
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
    public final String[] digitWords = {"J", "Q", "K", "JJ", "QQ", "KK", "JJJ", "QQQ", "KKK"};
    public int[] choiceWords;
    public int bonusMultiplier = 1;
    public int duplicateIndex;
    public int lastTileIndex;
    public BallListener animListener;

    private void resetDigits() {
        // This builds three copies of the first letter of the alphabet string.
        this.digitBuffer = new StringBuffer(new StringBuffer().append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ ".substring(0, 1)).toString());
        this.insuranceBet = 0;
        this.doubleBet = 0;
    }

    private void loadHighScores() {
        BlockStorage recordStore = new BlockStorage();
        try {
            recordStore.open("highScore");
            String name;
            // A missing "name0" entry means no table has been saved yet, so defaults are written
            // instead. Otherwise all 8 scores (default 0) and names are read.
            if ((name = BlockStorage.readString("name0")) == null) {
                resetHighScores();
            } else {
                for (int i = 0; i < this.cardIndexes.length; i++) {
                    this.cardIndexes[i] = BlockStorage.readInt(new StringBuffer().append("point").append(i).toString(), 0);
                    this.playerNames[i] = BlockStorage.readString(new StringBuffer().append("name").append(i).toString());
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

    private void paintSpin(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.background);
        g.fillRect(0, 0, 240, 27);
        Random random = new Random();
        switch (this.spinState) {
            case 0: {
                paintDigits(g, 34, (27 - this.digitHeight) / 2);
                int unusedOffset = 0;
                String label = Strings.spinPrompt;
                int width = GameCanvas.app.stringWidth(label.toCharArray());
                drawWrappedText(g, label, 208 - width - 2, 1 + (27 - UiConstants.fontHeight) / 2, 0, 240 - (208 - width - 2), 10, UiConstants.font, (byte) 0, true);
                // The prompt holds for 21 frames (layoutY 0 to 20) before rolling starts.
                if (this.layoutY < 20) {
                    ++this.layoutY;
                } else {
                    this.layoutY = 0;
                    this.spinState = 1;
                }
                break;
            }
            case 1: {
                // roll two random digits
                String firstDigit = new StringBuffer().append("").append(Math.abs(random.nextInt() % 10)).toString();
                String secondDigit = new StringBuffer().append("").append(Math.abs(random.nextInt() % 10)).toString();
                this.playerName = new StringBuffer().append(firstDigit).append(secondDigit).toString();
                paintDigits(g, 34, (27 - this.digitHeight) / 2);
                int unusedOffset = 0;
                // parseInt drops a leading zero ("07" gives 7), but the width below is computed
                // from the two-character string itself.
                this.digitsWidth(Integer.parseInt(this.playerName), 2);
                final int length = this.playerName.length();
                int unusedIndex = 0;
                int commaCount;
                // One comma per full group of three digits after the first. Lengths 2 and 3 give
                // 0, and lengths 4 to 6 give 1. For the two-digit pair the width is therefore 2 *
                // (digitWidth + 2), right-aligned to end at x = 206.
                if (length % 3 == 0) {
                    commaCount = length / 3 - 1;
                } else {
                    commaCount = length / 3;
                }
                final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                this.drawDigits(g, this.background3, this.playerName, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                if (this.layoutY < 50) {
                    ++this.layoutY;
                    break;
                }
                this.layoutY = 0;
                this.spinState = 2;
                // a win when the rolled pair appears anywhere in the score
                String scoreText = new StringBuffer().append("").append(this.score).toString();
                // The pair is compared as text with each two-character window of the score. For
                // example, score 12345 matches "34" at i = 2. A one-digit score such as 0 gives no
                // window, so it can never match.
                for (int i = 0; i < scoreText.length() - 1; ++i) {
                    if (this.playerName.equals(scoreText.substring(i, i + 2))) {
                        // spinState is already 2 here, so a win moves on to the blinking display
                        // with hasSound set.
                        this.hasSound = true;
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
                    if (!this.hasSound) {
                        this.paintDigits(g, 34, (27 - this.digitHeight) / 2);
                        int unusedOffset = 0;
                        this.digitsWidth(Integer.parseInt(this.playerName), 2);
                        final int length = this.playerName.length();
                        int unusedIndex = 0;
                        int commaCount;
                        if (length % 3 == 0) {
                            commaCount = length / 3 - 1;
                        } else {
                            commaCount = length / 3;
                        }
                        final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                        this.drawDigits(g, this.background3, this.playerName, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                        break drawing;
                    }
                    if (!this.blinkOn) {
                        break drawing;
                    }
                    this.paintDigits(g, 34, (27 - this.digitHeight) / 2);
                    int unusedOffset = 0;
                    this.digitsWidth(Integer.parseInt(this.playerName), 2);
                    final int length = this.playerName.length();
                    int unusedIndex = 0;
                    int commaCount;
                    if (length % 3 == 0) {
                        commaCount = length / 3 - 1;
                    } else {
                        commaCount = length / 3;
                    }
                    final int textWidth = length * (this.digitWidth + 2) + commaCount * this.commaWidth;
                    this.drawDigits(g, this.background3, this.playerName, 208 - textWidth - 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
                }
                // Counts to 50, toggling blinkOn every frame (false on even counts). Only a won
                // pair is drawn conditionally on blinkOn; a lost pair stays steady.
                if (this.layoutY < 50) {
                    ++this.layoutY;
                    if (this.layoutY % 2 == 0) {
                        this.blinkOn = false;
                        break;
                    }
                    this.blinkOn = true;
                    break;
                } else {
                    // A win adds one to frameTick and returns to phase3 0. A loss sets phase3 2,
                    // shows the lost title and notifies animListener with event 1 when one is set.
                    if (this.hasSound) {
                        ++this.frameTick;
                        this.phase3 = 0;
                        break;
                    }
                    this.phase3 = 2;
                    this.setTitle(Strings.spinLostTitle);
                    this.cellHeight = 0;
                    this.allCleared = false;
                    if (this.animListener != null) {
                        this.animListener.onEvent(1);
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

    private void paintScores(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.background);
        g.fillRect(0, 0, 240, 27);
        Object caption = null;
        String grouped = "";
        Object unusedValue = null;
        int unusedCount = 0;
        switch (this.scoreState) {
            case 0:
                this.drawMenu(g);
                // Phases 0 to 5 each hold for 21 frames (layoutZ 0 to 20). Phase 6 holds for 51
                // frames so the total stays up longer.
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 1;
                return;
            case 1: {
                // Cases 1 to 4 and 6 read this.ball, so scoreState must be set back to 0 or 5
                // before a phase runs with ball null.
                caption = new StringBuffer().append(this.ball.smallHits).append(" ").append(Strings.tenThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.smallHits * 10000).toString();
                int leadLength = leadingGroupLength(digits);
                // insert thousands separators
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 2;
                return;
            }
            case 2: {
                caption = new StringBuffer().append(this.ball.mediumHits).append(" ").append(Strings.twentyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.mediumHits * 20000).toString();
                int leadLength = leadingGroupLength(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 3;
                return;
            }
            case 3: {
                caption = new StringBuffer().append(this.ball.largeHits).append(" ").append(Strings.thirtyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.largeHits * 30000).toString();
                int leadLength = leadingGroupLength(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 4;
                return;
            }
            case 4: {
                caption = new StringBuffer().append(this.ball.jackpotHits).append(" ").append(Strings.hundredThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.ball.jackpotHits * 100000).toString();
                int leadLength = leadingGroupLength(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 5;
                // The title is set as the tier list ends, just before phase 5 draws the menu.
                this.setTitle(new StringBuffer().append("X").append(this.ball.multiplier).toString());
                return;
            }
            case 5:
                this.drawMenu(g);
                if (this.layoutZ < 20) {
                    ++this.layoutZ;
                    return;
                }
                this.layoutZ = 0;
                this.scoreState = 6;
                return;
            case 6: {
                caption = Strings.totalBonusLabel;
                // The total is the sum of the four tiers times the multiplier. For example, 1
                // jackpot and 2 small hits with multiplier 2 give (100000 + 20000) * 2 = 240000.
                // The same expression is added to the score below, so the two must stay identical.
                final String digits = new StringBuffer().append("").append((this.ball.jackpotHits * 100000 + this.ball.largeHits * 30000 + this.ball.mediumHits * 20000 + this.ball.smallHits * 10000) * this.ball.multiplier).toString();
                int leadLength = leadingGroupLength(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.layoutZ < 50) {
                    ++this.layoutZ;
                    return;
                }
                // Order matters here. The bonus is added, and the ball's body is removed from the
                // world while the reference is still held, before the ball is dropped.
                this.addScore((this.ball.jackpotHits * 100000 + this.ball.largeHits * 30000 + this.ball.mediumHits * 20000 + this.ball.smallHits * 10000) * this.ball.multiplier);
                this.world.removeBody(this.ball.sprite);
                this.ball = null;
                // With frameTick above 0, play returns to phase3 0. Otherwise phase3 4 runs, with
                // the spin state, its counter and the win flag reset first.
                if (this.frameTick > 0) {
                    this.phase3 = 0;
                    return;
                }
                this.phase3 = 4;
                this.spinState = 0;
                this.layoutY = 0;
                this.hasSound = false;
                break;
            }
            default:
                break;
        }
    }

    private void paintDigits(Graphics g, int x, int y) {
        // Digits are drawn only once the digit image is loaded.
        if (this.background3 != null) {
            this.drawDigits(g, this.background3, new StringBuffer().append("").append(this.score).toString(), x, y, this.digitWidth, this.digitHeight, 2);
        }
    }

    private void drawText(Graphics g, String text, int x, int y, int width) {
        drawWrappedText(g, text, x, y, 0, width, 10, UiConstants.font, (byte)3, true);
    }

    private void resetHits() {
        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.size(); ++i) {
                final Entity entity;
                // Every sprite of every entity is rewound to frame 0 and reactivated.
                final Enumeration keys = (entity = (Entity) this.sprites.elementAt(i)).spriteTable.keys();
                while (keys.hasMoreElements()) {
                    final Object key = keys.nextElement();
                    final Sprite sprite;
                    if ((sprite = (Sprite) entity.spriteTable.get(key)) != null) {
                        sprite.frameIndex = 0;
                        sprite.frameTimer = 0;
                        sprite.active = true;
                    }
                }
            }
        }
    }

    private void resetGame() {
        UiConstants.debug = false;
        this.ball = null;
        this.inHighScore = false;
        this.ballLost = false;
        this.paused = false;
        this.score = 0;
        this.cursorY = 0;
        this.level = 1;
        // A new game starts with frameTick 3.
        this.frameTick = 3;
        this.hasSound = false;
        this.cheatActive = false;
        this.digitsShown = false;
        this.bonusFlag = false;
        this.extraFlag = false;
        this.lastKey = -1;
        this.phase2 = 0;
        this.bumperCount = 0;
        this.mode = 0;
        this.nextStep = 0;
        this.rank = 0;
        this.dropCount = 0;
        // labelRow is 0 or 1.
        this.labelRow = Math.abs(new Random().nextInt() % 2);
        this.setScriptIndex((byte)5);
        this.phase3 = 1;
        this.resetHits();
        this.setAllStates((byte)2);
        this.setAllSecondaryStates((byte)2);
        this.setAllQuaternaryStates((byte)2);
        this.setAllTertiaryStates((byte)2);
        this.dropBonus = 0;
        this.isSplit = false;
        this.lifeBonus = 0;
        this.resetSpriteStates();
        this.resetBonusState();
        this.canFlip = false;
        this.drainFlag = false;
        this.bonusTimer = 0;
        this.isFlipping = false;
        this.flipTimer = 0;
    }

    private void loadUrlFlag() {
        try {
            if (Pinball.instance != null) {
                GameCanvas.appUrl = ((MIDlet)Pinball.instance).getAppProperty("URL_ECAP_GMG");
            }
            // helpLocked is true only when the property is present, not empty and not "0". Any
            // exception leaves it false.
            if (GameCanvas.appUrl != null) {
                if (GameCanvas.appUrl.equals("0")) {
                    this.helpLocked = false;
                } else if (GameCanvas.appUrl.equals("")) {
                    this.helpLocked = false;
                } else {
                    this.helpLocked = true;
                }
            } else {
                this.helpLocked = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.helpLocked = false;
        }
    }

    private void initResources() {
        this.buttons2 = null;
        this.buttons2 = new Flipper[2];
        this.PLAYER_SPEED2 = null;
        this.PLAYER_SPEED2 = new PlayerState(this);
        for (int i = 0; i < this.buttons2.length; ++i) {
            this.buttons2[i] = new Flipper(this, this.PLAYER_SPEED2);
            this.buttons2[i].reset();
        }
        this.buttons2[0].keyCode = -6;
        this.buttons2[1].keyCode = -4;
        this.blastSprite = new BallModel("/res/blast.dat", this.background2);
        this.blastX = 0;
        this.blastY = 0;
        this.gameMode = 0;
        this.introTimer = 0;
        this.setTitle(Strings.raceStartTitle);
        this.backSprite = new BallModel("/res/raceBack.dat", this.background2);
    }

    private void releaseCells() {
        this.buttons2 = null;
        this.PLAYER_SPEED2 = null;
        this.buttons2 = null;
        // Image references are cleared before the models are dropped. This requires initResources
        // to have run, otherwise the sprites are null here.
        this.blastSprite.animation.image = null;
        this.blastSprite = null;
        this.backSprite.animation.image = null;
        this.backSprite = null;
    }

    private void paintIntro(Graphics g) {
        // Only the top 51 rows are cleared. The clip is then reopened to the full 240 x 320 screen
        // for the sprites.
        g.setClip(0, 0, 240, 51);
        g.setColor(0);
        g.fillRect(0, 0, 240, 51);
        g.setClip(0, 0, 240, 320);
        switch (this.gameMode) {
            case 0:
                this.drawMenu(g);
                if (this.introTimer < 50) {
                    ++this.introTimer;
                    return;
                }
                this.introTimer = 0;
                this.gameMode = 1;
                return;
            case 1:
                if (this.bgSprite == null || this.backSprite == null) {
                    break;
                }
                this.backSprite.draw(g, 120, 0);
                // Flippers are hidden while PLAYER_SPEED2.state is 1. The state object itself is
                // always drawn when present.
                if (this.buttons2 != null && this.PLAYER_SPEED2 != null && this.PLAYER_SPEED2.state != 1) {
                    for (int i = 0; i < this.buttons2.length; ++i) {
                        if (this.buttons2[i] != null) {
                            this.buttons2[i].draw(g);
                        }
                    }
                }
                if (this.PLAYER_SPEED2 != null) {
                    this.PLAYER_SPEED2.draw(g);
                    break;
                }
                break;
            case 2:
            case 3:
                this.drawMenu(g);
                break;
            default:
                break;
        }
    }

    private void updateIntro() {
        if (this.gameMode != 1) {
            // Modes 2 and 3 wait 51 frames, then leave through the shared exit below. Mode 3 also
            // adds blastY * 7000, matching the title set when it started (blastY 3 gives 21000).
            if (this.gameMode == 2) {
                if (this.introTimer < 50) {
                    ++this.introTimer;
                    return;
                }
                this.introTimer = 0;
                this.phase3 = 0;
                this.setScriptIndex((byte)4);
            }
            else if (this.gameMode == 3) {
                if (this.introTimer < 50) {
                    ++this.introTimer;
                    return;
                }
                this.introTimer = 0;
                this.phase3 = 0;
                this.setScriptIndex((byte)4);
                this.addScore(this.blastY * 7000);
            } else {
                return;
            }
            // The sprites are released before the ball drains. This needs a non-null ball and
            // sprites created by initResources.
            this.releaseCells();
            this.ball.drain();
            return;
        }
        if (this.PLAYER_SPEED2 != null) {
            // Flippers are advanced only while PLAYER_SPEED2.state is 0, though PLAYER_SPEED2
            // itself updates every frame.
            if (this.PLAYER_SPEED2.state == 0 && this.buttons2 != null) {
                for (int i = 0; i < this.buttons2.length; ++i) {
                    if (this.buttons2[i] != null) {
                        this.buttons2[i].tick();
                    }
                }
            }
            this.PLAYER_SPEED2.update();
        }
        // This reads PLAYER_SPEED2 without a null check, so mode 1 requires initResources to have
        // run. The blastX test comes second, so when both hold in one frame, mode 3 wins.
        if (this.PLAYER_SPEED2.finished) {
            this.gameMode = 2;
            this.introTimer = 0;
            this.setTitle(Strings.resultTitles[1]);
        }
        if (this.blastX >= 10) {
            this.gameMode = 3;
            this.introTimer = 0;
            this.setTitle(new StringBuffer().append(Strings.raceBonusTitle).append(" ").append(this.blastY * 7000).toString());
        }
    }

    private void initChoices() {
        // With VISIBLE_ROWS 4 each half is (176 - 2) / 2 = 87 pixels wide. The right half is drawn
        // at 120 + VISIBLE_ROWS.
        this.leftReel = new TextBlock(Strings.choiceLeftText, (176 - this.VISIBLE_ROWS / 2) / 2, UiConstants.fontHeight, 2, UiConstants.font, true);
        this.leftReel.setStyle((byte)3, 16777215, 0, 0);
        this.helpBox = new TextBlock(Strings.choiceRightText, (176 - this.VISIBLE_ROWS / 2) / 2, UiConstants.fontHeight, 2, UiConstants.font, true);
        this.helpBox.setStyle((byte)3, 16777215, 0, 0);
        this.cardLimit = 0;
        this.bouncingUp = true;
        this.choiceStart = 0;
        this.bounceStep = 0;
        this.choiceCount = 0;
        // Six slots, all 0, so each starts as digitWords[0]. Every value stored here must stay
        // below digitWords.length (9).
        this.choiceWords = new int[6];
        this.bonusMultiplier = 1;
        this.lastTileIndex = 0;
        this.fadeState = 0;
    }

    private void releaseChoices() {
        this.leftReel = null;
        this.helpBox = null;
        // Both text blocks are dropped first so the collection can reclaim them.
        System.gc();
        Thread.yield();
    }

    private void paintChoices(Graphics g) {
        g.setClip(0, 0, 240, 27);
        g.setColor(this.background);
        g.fillRect(0, 0, 240, 27);
        g.setClip(0, 0, 240, 320);
        int unusedCount = 0;
        switch (this.fadeState) {
            case 0: {
                final int leftY = (this.leftReel.lines.length > 1) ? 2 : ((27 - UiConstants.fontHeight) / 2 + 1);
                this.leftReel.draw(g, 32, leftY);
                final int rightY = (this.helpBox.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2);
                this.helpBox.draw(g, 120 + this.VISIBLE_ROWS, rightY);
                g.setClip(0, 0, 240, 320);
                int unusedOffset = 0;
                final TextBlock textBlock;
                (textBlock = new TextBlock(Strings.choiceHelpText, 152, UiConstants.fontHeight, 10, UiConstants.font, true)).setStyle((byte)3, 16777215, 0, 0);
                // The box is one line taller than the text and centred in the 320-pixel height.
                // For example, 3 lines at fontHeight 12 give a box 48 high at y = 136.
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
                final int leftY = (this.leftReel.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2 + 1);
                // The left text is hidden only on frames where choiceBlink is 0 and bouncingUp is
                // false.
                if (this.choiceBlink != 0 || this.bouncingUp) {
                    this.leftReel.draw(g, 32, leftY);
                }
                final int rightY = (this.helpBox.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2);
                if (this.choiceBlink == 1) {
                    if (this.bouncingUp) {
                        this.helpBox.draw(g, 120 + this.VISIBLE_ROWS, rightY);
                    }
                    break;
                }
                this.helpBox.draw(g, 120 + this.VISIBLE_ROWS, rightY);
                break;
            }
            case 2:
                // bonusMultiplier must be at most 6, the length of choiceWords. Entries fill two
                // rows of three, at x = 32, 90 and 149 (column * 176 is divided by 3 after
                // multiplying).
                for (int i = 0; i < this.bonusMultiplier; ++i) {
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
                    drawWrappedText(g, this.digitWords[this.choiceWords[i]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                }
                break;
            case 3:
                for (int j = 0; j < this.choiceWords.length; ++j) {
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
                    // Every word equal to the one at duplicateIndex blinks with bouncingUp. The
                    // others stay steady.
                    if (!this.digitWords[this.choiceWords[this.duplicateIndex]].equals(this.digitWords[this.choiceWords[j]])) {
                        drawWrappedText(g, this.digitWords[this.choiceWords[j]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                    }
                    else if (this.bouncingUp) {
                        drawWrappedText(g, this.digitWords[this.choiceWords[j]], 32 + column * 176 / 3, rowY, 0, 58, 1, UiConstants.font, (byte)3, true);
                    }
                }
                break;
            case 4:
            case 5: {
                final TextBlock textBlock;
                (textBlock = new TextBlock(Strings.optionTexts[this.optionIndex], 176, UiConstants.fontHeight, 2, UiConstants.font, true)).setStyle((byte)3, 16777215, 0, 0);
                final int textY = (textBlock.lines.length > 1) ? 1 : ((27 - UiConstants.fontHeight) / 2 + 1);
                // Phase 4 shows the option text steadily, and phase 5 blinks it with bouncingUp.
                if (this.fadeState == 4) {
                    textBlock.draw(g, 32, textY);
                    break;
                }
                if (this.bouncingUp) {
                    textBlock.draw(g, 32, textY);
                    break;
                }
                break;
            }
            case 6:
                if (this.background3 != null) {
                    final String text = "1000000";
                    final int textWidth = this.digitsWidth(1000000, 2);
                    if (this.bouncingUp) {
                        // The fixed value is centred within the 176-pixel area that starts at x =
                        // 32.
                        this.drawDigits(g, this.background3, text, 32 + (176 - textWidth) / 2, (27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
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
        // Each paint also advances the state through tick, so painting and stepping are tied to
        // the same frame.
        this.tick();
    }
}
