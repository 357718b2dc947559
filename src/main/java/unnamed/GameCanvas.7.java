package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import game.Pinball;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen 240x320 canvas that owns the pinball board, its menus and dialogs, and a per-frame
 * state machine driven by gameState.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    public static BitmapFont bitmapFont;
    public Hashtable items;
    public Hashtable actionTable;
    public Hashtable fieldTable;
    public Hashtable effectTable;
    public Vector entityList;
    public PhysicsWorld board;
    public static final int FIXED_ONE = FixedMath.parse("1");
    public int offsetX;
    public int offsetY;
    public int elapsed;
    public Ball currentBall;
    public Animation ballAnimation;
    public boolean showHud = false;
    public boolean boardVisible = true;
    public Hashtable imageTable;
    public Hashtable imageTable2;
    public Hashtable animTable;
    public Hashtable frameTable;
    public Animation bgSprite;
    public int frameTick;
    public int introTicks;
    public byte phase;
    public byte scriptIndex;
    public String titleText;
    public TextBlock titleBlock;
    public boolean paused;
    public boolean bonusActive;
    public Hashtable actionMap;
    public Hashtable layoutTable;
    public Hashtable animationTable;
    public Hashtable effectMap;
    public byte previousScreen;
    public byte screen = 0;
    public byte turnState;
    public byte lightCount;
    public byte laneCount;
    public byte targetCount;
    public byte bumperCount;
    public byte rampCount;
    public byte confirmAction;
    public byte gameState;
    public byte nameEntryStep;
    public byte extraLevel;
    public byte bonusLevel;
    public Vector activeSprites;
    public long timerElapsed;
    public long timerDuration;
    public long timerStep;
    public boolean timerRunning;
    public static DirectGraphics directGraphics;
    public int digitHeight;
    public int launchDelay;
    public boolean nudgeAvailable;
    public int tickCount;
    public boolean soundOn = true;
    public byte menuIndex;
    public boolean ballInPlay;
    public byte stageIndex = -1;
    public static String[][] stageNames;
    public int stageSet;
    public Image[] bannerImages;
    public byte displayMode;
    public int ballLimit = 12;
    public int ballsLeft = 0;
    public byte bonusStep;
    public int scrollPos;
    public int bonusValue;
    public int bonusTicks;
    public Image flipperImage;
    public boolean leftFlipperShown;
    public boolean rightFlipperShown;
    public int scoreOffset;
    public int scoreTicks;
    public int scorePhase;
    public int savedHand;
    public int savedBumpers;
    public int savedScore;
    public int savedBet;
    public int savedChips;
    public int jackpot;
    public int targetEntityId;
    public boolean launcherReady;
    public int ballNumber = 1;
    public boolean ballReturned;
    public int statusValue;
    public boolean ballReleased;
    public boolean menuOpen;
    public int headerColor = 0;
    public int[] highScores = new int[8];
    public String[] highScoreNames = new String[8];
    public boolean newHighScore;
    public ScoreListener musicListener;
    public ScoreListener launchListener;
    public ScoreListener roundEndListener;
    public ScoreListener stopListener;

    private void resetWidgets() {
        if (activeSprites != null) {
            for (int i = 0; i < activeSprites.size(); i++) {
                Sprite sprite = (Sprite) activeSprites.elementAt(i);
                // Each sprite is re-activated before being refreshed with mode 1.
                sprite.active = true;
                refreshSprite(sprite, 1, null);
            }
        }
    }

    private void setScreen(byte screen) {
        // previousScreen is overwritten on every call. Cancelling the confirm dialog returns to
        // whatever screen set it last.
        previousScreen = this.screen;
        this.screen = screen;
    }

    private void setTurnState(byte turnState) {
        // The turn's counters all restart at zero on every change of turn.
        this.turnState = turnState;
        lightCount = 0;
        laneCount = 0;
        targetCount = 0;
        bumperCount = 0;
        rampCount = 0;
        Body body;
        String offset;
        // Turn 1 and every other turn set mirror images of each other. The paired entity states 2
        // and 3 are swapped, and each widget offset is +1 or -1.
        if (this.turnState == 1) {
            setEntityState(367536730, (byte) 3);
            setEntityState(1623649020, (byte) 2);
            findWidget(1770107767).offset = FixedMath.parse("1");
            findWidget(1075489242).offset = FixedMath.parse("-1");
            setEntityState(-1519442866, (byte) 2);
            setEntityState(1950132099, (byte) 3);
            findWidget(742612779).offset = FixedMath.parse("-1");
            body = findWidget(-211813308);
            offset = "1";
        } else {
            setEntityState(367536730, (byte) 2);
            setEntityState(1623649020, (byte) 3);
            findWidget(1770107767).offset = FixedMath.parse("-1");
            findWidget(1075489242).offset = FixedMath.parse("1");
            setEntityState(-1519442866, (byte) 3);
            setEntityState(1950132099, (byte) 2);
            findWidget(742612779).offset = FixedMath.parse("1");
            body = findWidget(-211813308);
            offset = "-1";
        }
        body.offset = FixedMath.parse(offset);
        if (this.turnState == 0) {
            updateLevelName(true);
            if (currentBall != null) {
                currentBall.score++;
            }
            // last stage of the set reached
            if (stageIndex == stageNames[stageSet].length - 1) {
                this.turnState = 4;
                updateLevelName(false);
                if (jackpot > 0) {
                    setSecondarySpriteState(-308403130, (byte) 4);
                }
                return;
            }
        } else {
            if (this.turnState == 1) {
                // Turn 1 only sets the launch delay. It skips the stage and jackpot handling.
                launchDelay = 350;
                return;
            }
            if (this.turnState == 4) {
                updateLevelName(false);
                if (jackpot > 0) {
                    setSecondarySpriteState(-308403130, (byte) 4);
                }
            }
        }
    }

    private void startTimer(long duration) {
        this.timerDuration = duration;
        timerElapsed = 0L;
        // The step starts at 0. Elapsed time grows only after timerStep is given a value.
        timerStep = 0L;
        timerRunning = true;
    }

    private boolean tickTimer() {
        if (timerRunning) {
            timerElapsed += timerStep;
            // The comparison is strict: with duration 100 and step 10, the timer expires on the
            // 11th tick, at 110. It reports true once, then stays stopped.
            if (timerElapsed > timerDuration) {
                timerRunning = false;
                return true;
            }
        }
        return false;
    }

    private static int drawText(Graphics graphics, String text, int x, int y, int color, int offset, boolean forward,
            int width, int maxLines, Font font, int align, boolean wrap) {
        TextBlock block = new TextBlock(text, width, UiConstants.fontHeight, maxLines, font, wrap);
        if (!forward) {
            // Backward text uses the same offset with its sign flipped.
            offset = -offset;
        }
        switch (align) {
            case 0:
                block.layout((byte) 0, offset, color, 0);
                break;
            case 1:
                block.layout((byte) 1, offset, color, 0);
                break;
            case 3:
                block.layout((byte) 3, offset, color, 0);
                break;
            default:
                break;
        }
        block.draw(graphics, x, y);
        // Returns the number of laid-out lines so callers can stack further text.
        return block.lines.length;
    }

    private static int drawWrappedText(Graphics graphics, String text, int x, int y, int offset, int width,
            int maxLines, Font font, byte align, boolean wrap) {
        TextBlock block = new TextBlock(text, width, UiConstants.fontHeight, maxLines, font, wrap);
        block.layout(align, offset, -1, 0);
        block.draw(graphics, x, y);
        return block.lines.length;
    }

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
                // Style 2 needs at least two colours, because colors[1] is also read.
                lineCount = drawText(graphics, text, x, y, colors[0], colors[1], true, width, maxLines,
                        UiConstants.font, 3, wrap);
                break;
            default:
                // An unknown style draws nothing and reports one line.
                return lineCount;
        }
        return lineCount;
    }

    private void clearHitCounts() {
        if (entityList != null) {
            for (int i = 0; i < entityList.size(); i++) {
                Entity entity = (Entity) entityList.elementAt(i);
                Enumeration keys = entity.entries.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Sprite sprite;
                    // Null entries are skipped, so an entity may hold empty slots.
                    if ((sprite = (Sprite) entity.entries.get(key)) != null) {
                        sprite.hits = 0;
                    }
                }
            }
        }
    }

    private void clearTimers() {
        if (entityList != null) {
            for (int i = 0; i < entityList.size(); i++) {
                Entity entity = (Entity) entityList.elementAt(i);
                Enumeration keys = entity.entries.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Sprite sprite;
                    if ((sprite = (Sprite) entity.entries.get(key)) != null) {
                        sprite.timer = 0;
                    }
                }
            }
        }
    }

    private void setAllStates(byte state) {
        if (items != null) {
            Enumeration keys = items.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Entity entity;
                if ((entity = (Entity) items.get(key)) != null) {
                    entity.state = state;
                }
            }
        }
    }

    private void drawOptionsMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        // The panel is lineSpacing tall and centred vertically on the 320-pixel screen.
        int top = (320 - UiConstants.lineSpacing) / 2;
        String[] optionLabels = Strings.optionLabels;
        String soundOnText = Strings.soundOnText;
        String soundOffText = Strings.soundOffText;
        graphics.setColor(0x3E4A56);
        graphics.fillRect(0, top, 240, UiConstants.lineSpacing);
        // Alternate rows are striped inside a 2-pixel border, even rows dark blue and odd rows
        // black.
        for (int line = 2; line < UiConstants.lineSpacing - 2; line++) {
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
        int contentY = titleY + UiConstants.fontHeight * 3;
        for (int i = 0; i < optionLabels.length; i++) {
            // The highlight is drawn first so the label text sits on top of it. The -9 lifts the
            // bar to frame the line.
            if (i == menuIndex) {
                drawHighlight(graphics, contentY - 9);
            }
            if (i != 1) {
                drawLabel(graphics, optionLabels[i], 4, contentY, (byte) 2, new int[]{0xFFFFFF, 0}, 232, 10, true);
            } else {
                drawLabel(graphics, optionLabels[i] + "   " + (soundOn ? soundOnText : soundOffText), 4, contentY,
                        (byte) 2, new int[]{0xFFFFFF, 0}, 232, 10, true);
            }
            contentY += UiConstants.fontHeight * 2;
        }
    }

    private static void drawHighlight(Graphics graphics, int y) {
        graphics.setClip(0, 0, 240, 320);
        int height = UiConstants.fontHeight + 2;
        // The bar is fontHeight + 8 tall. Its inner fill is inset 2 pixels on each side, leaving
        // an orange frame.
        height += 6;
        graphics.setColor(0xFC6B0A);
        graphics.fillRect(5, y, 230, height);
        graphics.setColor(0x04032D);
        graphics.fillRect(7, y + 2, 226, height - 4);
    }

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
            drawPauseScreen(graphics);
        }
        // The text width of 152 fits inside the 160-wide panel at x 40, leaving 4 pixels of
        // margin.
        TextBlock block = new TextBlock(message, 152, UiConstants.fontHeight, 10, UiConstants.font, true);
        block.layout((byte) 3, 0, 0xFFFFFF, 0);
        // The box height allows three lines beyond the text for margins and buttons. With 2 lines
        // at fontHeight 12 it is 60 pixels tall, with its top at 130.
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

    private void handleConfirmKey(int keyCode) {
        switch (keyCode) {
            case 6:
                // Key 6 carries out the pending action. Quit ends the application, and restart
                // reloads level 1 and closes the menu.
                switch (confirmAction) {
                    case 0:
                        Pinball.instance.destroyApp(true);
                        return;
                    case 1:
                        loadLevel((byte) 1);
                        menuOpen = false;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                // Key 7 cancels and returns to the screen the dialog was opened from.
                setScreen(previousScreen);
                break;
            default:
                break;
        }
    }

    private void toggleSound() {
        soundOn = !soundOn;
        // Turning sound off only fires the stop listener. Turning it on restarts music only on
        // screens 2, 6, 7, 8 and 10.
        if (!soundOn) {
            if (stopListener != null) {
                stopListener.fire();
                return;
            }
        } else if ((screen == 2 || screen == 6 || screen == 8 || screen == 7 || screen == 10)
                && musicListener != null) {
            musicListener.fire(-1);
        }
    }

    private void handleMenuKey(int keyCode, int gameAction) {
        // Key 7 closes the menu whatever game action it maps to.
        if (keyCode == 7) {
            menuOpen = false;
            setScreen((byte) 0);
            return;
        }
        switch (gameAction) {
            case 1:
                // The selection is clamped to 0..3 to match the four option labels, with no
                // wrapping.
                if (menuIndex > 0) {
                    menuIndex--;
                    return;
                }
                break;
            case 6:
                if (menuIndex < 3) {
                    menuIndex++;
                    return;
                }
                break;
            case 8:
                switch (menuIndex) {
                    case 0:
                        menuOpen = false;
                        setScreen((byte) 0);
                        return;
                    case 1:
                        toggleSound();
                        return;
                    case 2:
                        // setScreen runs before confirmAction is set, so previousScreen holds the
                        // menu screen for the dialog's return.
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
        // currentBall must be non-null here. Both branches below read it.
        board.removeBody(currentBall.sprite);
        if (!bonusActive) {
            // Only a round ended outside the bonus costs a ball. A bonus round replays with the
            // same ball number.
            ballsLeft--;
            ballNumber++;
            setTitle(Strings.promptText);
            gameState = 5;
            bonusStep = 0;
            bonusValue = 0;
        } else {
            // keep the ball's values for the replay after the intro
            savedHand = currentBall.hand;
            savedBumpers = currentBall.bumpers;
            savedChips = currentBall.chips;
            savedScore = currentBall.score;
            savedBet = currentBall.bet;
            currentBall = null;
            phase = 23;
            if (bgSprite != null) {
                bgSprite.setPose(9);
            }
            gameState = 6;
        }
        if (roundEndListener != null) {
            roundEndListener.fire(1);
        }
        launcherReady = false;
    }

    private void onLevelStart() {
        prepareLaunch();
        ballInPlay = true;
        currentBall.launch();
        paused = false;
        // A fresh bonus window starts only if none is running. The paint loop ends it after 450
        // frames.
        if (!bonusActive) {
            bonusTicks = 0;
            bonusActive = true;
            setMainSpriteState(41842300, (byte) 4);
        }
        if (launchListener != null) {
            launchListener.fire(1);
        }
    }

    public final void pushBall(String dx, String dy) {
        // One nudge per grant: nudgeAvailable must be set again before the next push. dx and dy
        // are fixed-point strings.
        if (nudgeAvailable && currentBall != null) {
            currentBall.sprite.send(new Vec2(FixedMath.parse(dx), FixedMath.parse(dy)));
            nudgeAvailable = false;
        }
    }

    private void setTitle(String titleText) {
        this.titleText = titleText;
        titleBlock = null;
        // The default title may wrap to 3 lines and any other title to 2, all within 176 pixels.
        if (!this.titleText.equals(Strings.titleDefault)) {
            titleBlock = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 2, UiConstants.font, true);
        } else {
            titleBlock = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 3, UiConstants.font, true);
        }
        titleBlock.layout((byte) 3, 0, 0xFFFFFF, 0);
    }

    private void drawBanner(Graphics graphics) {
        if (bannerImages != null) {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(bannerImages[0], 3, 0, 0);
            // The second banner image is right-aligned with the same 3-pixel margin as the left
            // one.
            graphics.drawImage(bannerImages[1], 240 - bannerImages[1].getWidth() - 3, 0, 0);
        }
    }

    private static void drawScanlines(Graphics graphics) {
        // Every second row of the top 27 pixels is darkened, giving 14 lines: 0, 2, ..., 26.
        for (int i = 0; i < 27; i++) {
            if (i % 2 == 0) {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0x600000);
                graphics.fillRect(0, 0 + i, 240, 1);
            }
        }
    }

    private void paintScreen(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        switch (gameState) {
            case 0:
                // Timers and the bonus countdown only advance while neither the menu nor the pause
                // is active. Drawing still happens.
                if (!menuOpen && !paused) {
                    advanceTimers();
                    if (bonusActive) {
                        if (bonusTicks < 450) {
                            bonusTicks++;
                        } else {
                            bonusActive = false;
                            setMainSpriteState(41842300, (byte) 2);
                        }
                    }
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawBoard(graphics);
                drawStatusBar(graphics);
                if (showHud) {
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
                graphics.setColor(headerColor);
                graphics.fillRect(0, 0, 240, 27);
                drawHeader(graphics);
                // The header stays for 50 frames before checking for a new high score. A new score
                // leads to name entry, otherwise the game finishes.
                if (introTicks < 50) {
                    introTicks++;
                } else {
                    checkNewHighScore();
                    if (newHighScore) {
                        setTitle(Strings.readyText);
                        nameEntryStep = 0;
                        introTicks = 0;
                        resetDigits();
                        gameState = 3;
                    } else {
                        finishGame();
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
                drawSpin(graphics);
                break;
            case 5:
                drawBoard(graphics);
                drawScores(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 6:
                drawBoard(graphics);
                graphics.setClip(0, 0, 240, 27);
                graphics.setColor(headerColor);
                graphics.fillRect(0, 0, 240, 27);
                if (drawIntro(graphics)) {
                    ballInPlay = true;
                    gameState = 0;
                    setScriptIndex(scriptIndex);
                    onLevelStart();
                    // onRoundEnd cleared currentBall in the bonus case. The saved values can only
                    // be written back after onLevelStart has a ball in place again.
                    currentBall.hand = savedHand;
                    currentBall.bumpers = savedBumpers;
                    currentBall.chips = savedChips;
                    currentBall.score = savedScore;
                    currentBall.bet = savedBet;
                }
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 7:
                updateIntro();
                drawBoard(graphics);
                drawIntroOverlay(graphics);
                // The intro darkens the taller 51-row band, giving 26 lines.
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
                graphics.setColor(headerColor);
                graphics.fillRect(0, 0, 240, 27);
                drawHeader(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                scrollView();
                updatePages();
                break;
            case 10:
                drawBoard(graphics);
                drawChoices(graphics);
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
        // The arrow is drawn last in every state so no layer covers it.
        drawArrow(graphics, 0, 311, 3);
    }

    private void drawHighScores(Graphics graphics) {
        graphics.setClip(0, 0, 240, 27);
        graphics.setColor(headerColor);
        graphics.fillRect(0, 0, 240, 27);
        graphics.setClip(0, 0, 240, 320);
        int y = 1;
        switch (scorePhase) {
            case 0:
                drawHeader(graphics);
                if (scoreTicks < 50) {
                    scoreTicks++;
                    break;
                }
                scoreTicks = 0;
                scorePhase = 1;
                break;
            case 1:
                // two table rows per page
                for (int row = 0; row < 2; row++) {
                    // Every row is measured against the same widest sample line. This keeps names
                    // left-aligned and scores right-aligned to one shared column edge.
                    int columnWidth = bitmapFont.stringWidth("8.MMM 99,999,999".toCharArray());
                    int left = (240 - columnWidth) / 2;
                    // scoreOffset + row must stay below highScores.length. The paging limit above
                    // keeps it within the 8 slots.
                    String name = (scoreOffset + row + 1) + ". " + highScoreNames[scoreOffset + row];
                    String formatted = "";
                    String digits = "" + highScores[scoreOffset + row];
                    int firstGroup = leadingGroupLength(digits);
                    for (int i = 0; i < digits.length(); i++) {
                        formatted = formatted + digits.substring(i, i + 1);
                        // A comma follows each digit whose 1-based position equals the first group
                        // length or a multiple of 3 past it, never after the last digit. With a
                        // first group of 2, "12345678" becomes "12,345,678"; with 3, "123456"
                        // becomes "123,456".
                        if (i + 1 >= firstGroup && (i + 1 - firstGroup) % 3 == 0 && i + 1 < digits.length()) {
                            formatted = formatted + ",";
                        }
                    }
                    drawWrappedText(graphics, name, left, y, 0, 240 - left, 10, UiConstants.font, (byte) 0, true);
                    int scoreWidth = bitmapFont.stringWidth(formatted.toCharArray());
                    // The score's x is the column's right edge minus its own width. Shorter scores
                    // therefore shift right to line up with longer ones.
                    drawWrappedText(graphics, formatted, columnWidth + left - scoreWidth, y, 0,
                            240 - (columnWidth + left - scoreWidth), 10, UiConstants.font, (byte) 0, true);
                    y += UiConstants.fontHeight;
                }
                if (scoreTicks < 50) {
                    scoreTicks++;
                    break;
                }
                scoreTicks = 0;
                // With 8 entries the page offsets run 0, 2, 4, 6. At offset 6, 6 < 5 fails, so
                // rows 6 and 7 make the last page and the table hands over to script 5 and state
                // 1.
                if (scoreOffset < highScores.length - 3) {
                    scoreOffset += 2;
                    break;
                }
                setScriptIndex((byte) 5);
                gameState = 1;
                break;
            default:
                break;
        }
        drawBanner(graphics);
        drawScanlines(graphics);
    }

    private void drawBoard(Graphics graphics) {
        if (boardVisible) {
            drawSkyLayer(graphics, offsetX, offsetY);
            drawObjectLayer(graphics, offsetX, offsetY);
            drawFgLayer(graphics, offsetX, offsetY);
            drawBgLayer(graphics, offsetX, offsetY);
            // A ball whose sprite kind is 1 is drawn before the wall and HUD layers, so walls
            // cover it. Kind 2 is drawn after them below.
            if (ballInPlay && currentBall != null && !currentBall.launched && currentBall.sprite.kind == 1) {
                currentBall.draw(graphics, offsetX, offsetY);
            } else if (ballInPlay && currentBall != null && currentBall.launched && !currentBall.idle
                    && currentBall.alive) {
                ballAnimation.setPose(1);
                currentBall.idle = ballAnimation.draw(graphics, currentBall.startX + offsetX,
                        currentBall.startY + offsetY);
            } else if (ballInPlay && currentBall != null && currentBall.launched && currentBall.idle
                    && !currentBall.alive) {
                // Second step: wait 35 frames, then play pose 2 at the target point. When that
                // returns true the ball is released with its stored velocity and the target entity
                // goes back to its base state.
                if (currentBall.moveTicks < 35) {
                    currentBall.moveTicks++;
                } else {
                    ballAnimation.setPose(2);
                    currentBall.alive = ballAnimation.draw(graphics, currentBall.targetX + offsetX,
                            currentBall.targetY + offsetY);
                    if (currentBall.alive) {
                        ballReturned = true;
                        ballReleased = true;
                        currentBall.launched = false;
                        currentBall.sprite.send(currentBall.velocity);
                        Entity entity;
                        if ((entity = findEntity(targetEntityId)) != null) {
                            entity.state = entity.baseState;
                        }
                    }
                }
            }
            drawWallLayer(graphics, offsetX, offsetY);
            drawHudLayer(graphics, offsetX, offsetY);
            if (ballInPlay && currentBall != null && !currentBall.launched && currentBall.sprite.kind == 2) {
                currentBall.draw(graphics, offsetX, offsetY);
            }
            drawGlowLayer(graphics, offsetX, offsetY);
            if (!ballInPlay && ballAnimation != null && (gameState == 0 || gameState == 1 || gameState == 8)) {
                // The launcher plays pose 5 until its draw reports completion. From then on it
                // shows pose 4 with the gauge.
                if (launcherReady) {
                    ballAnimation.setPose(4);
                    ballAnimation.draw(graphics, 220 + offsetX, 432 + offsetY);
                    drawLauncherGauge(graphics, 220 + offsetX - 20, 432 + offsetY - digitHeight / 2);
                } else {
                    ballAnimation.setPose(5);
                    launcherReady = ballAnimation.draw(graphics, 220 + offsetX - 4, 432 + offsetY - 8);
                }
            }
            if (leftFlipperShown) {
                graphics.setClip(0, 0, 240, 320);
                if (flipperImage != null) {
                    graphics.drawImage(flipperImage, 66 + offsetX, 348 + offsetY, 0);
                }
                // Flipper flags are cleared after drawing. A flipper image shows only on frames
                // where its flag was set again.
                leftFlipperShown = false;
            }
            if (rightFlipperShown) {
                graphics.setClip(0, 0, 240, 320);
                if (flipperImage != null) {
                    // mirrored copy of the left flipper image
                    directGraphics.drawImage(flipperImage, 154 + offsetX, 348 + offsetY, 0, 8192);
                }
                rightFlipperShown = false;
            }
        }
    }
}
