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
 * state machine driven by phase3.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    private void resetWidgets() {
        if (history != null) {
            for (int i = 0; i < history.size(); i++) {
                Sprite sprite = (Sprite) history.elementAt(i);
                // Each sprite is re-activated before being refreshed with mode 1.
                sprite.enabled = true;
                refreshMatches(sprite, 1, null);
            }
        }
    }

    private void setMode(byte screen) {
        // lastCommand is overwritten on every call. Cancelling the confirm dialog returns to
        // whatever screen set it last.
        lastCommand = this.screenState;
        this.screenState = screen;
    }

    private void setTurnState(byte turnState) {
        // The turn's counters all restart at zero on every change of turn.
        this.phase2 = turnState;
        bumperCount = 0;
        mode = 0;
        nextStep = 0;
        rank = 0;
        dropCount = 0;
        Actor body;
        String offset;
        // Turn 1 and every other turn set mirror images of each other. The paired entity states 2
        // and 3 are swapped, and each widget minValue is +1 or -1.
        if (this.phase2 == 1) {
            setTertiarySpriteState(367536730, (byte) 3);
            setTertiarySpriteState(1623649020, (byte) 2);
            findWidget(1770107767).minValue = FixedMath.parse("1");
            findWidget(1075489242).minValue = FixedMath.parse("-1");
            setTertiarySpriteState(-1519442866, (byte) 2);
            setTertiarySpriteState(1950132099, (byte) 3);
            findWidget(742612779).minValue = FixedMath.parse("-1");
            body = findWidget(-211813308);
            offset = "1";
        } else {
            setTertiarySpriteState(367536730, (byte) 2);
            setTertiarySpriteState(1623649020, (byte) 3);
            findWidget(1770107767).minValue = FixedMath.parse("-1");
            findWidget(1075489242).minValue = FixedMath.parse("1");
            setTertiarySpriteState(-1519442866, (byte) 3);
            setTertiarySpriteState(1950132099, (byte) 2);
            findWidget(742612779).minValue = FixedMath.parse("1");
            body = findWidget(-211813308);
            offset = "-1";
        }
        body.minValue = FixedMath.parse(offset);
        if (this.phase2 == 0) {
            changeCity(true);
            if (board2 != null) {
                board2.score++;
            }
            // last stage of the set reached
            if (lastKey == cityNames[labelRow].length - 1) {
                this.phase2 = 4;
                changeCity(false);
                if (dropBonus > 0) {
                    setQuaternarySpriteState(-308403130, (byte) 4);
                }
                return;
            }
        } else {
            if (this.phase2 == 1) {
                // Turn 1 only sets the launch delay. It skips the stage and dropBonus handling.
                score2 = 350;
                return;
            }
            if (this.phase2 == 4) {
                changeCity(false);
                if (dropBonus > 0) {
                    setQuaternarySpriteState(-308403130, (byte) 4);
                }
            }
        }
    }

    private void startTimer(long duration) {
        this.duration = duration;
        startTime = 0L;
        // The step starts at 0. Elapsed time grows only after frameTime is given a value.
        frameTime = 0L;
        timerRunning = true;
    }

    private boolean tickTimer() {
        if (timerRunning) {
            startTime += frameTime;
            // The comparison is strict: with duration 100 and step 10, the timer expires on the
            // 11th tick, at 110. It reports true once, then stays stopped.
            if (startTime > duration) {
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
        // Returns the number of laid-out lines so callers can stack further text.
        return block.lines.length;
    }

    private static int drawWrappedText(Graphics graphics, String text, int x, int y, int offset, int width,
            int maxLines, Font font, byte align, boolean wrap) {
        TextBlock block = new TextBlock(text, width, UiConstants.fontHeight, maxLines, font, wrap);
        block.setStyle(align, offset, -1, 0);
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
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                Entity entity = (Entity) sprites.elementAt(i);
                Enumeration keys = entity.spriteTable.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Sprite sprite;
                    // Null entries are skipped, so an entity may hold empty slots.
                    if ((sprite = (Sprite) entity.spriteTable.get(key)) != null) {
                        sprite.amount = 0;
                    }
                }
            }
        }
    }

    private void clearTimers() {
        if (sprites != null) {
            for (int i = 0; i < sprites.size(); i++) {
                Entity entity = (Entity) sprites.elementAt(i);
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
        if (lastCommand == 1) {
            drawBoard(graphics);
        } else if (lastCommand == 2) {
            drawMenu3(graphics);
        }
        // The text width of 152 fits inside the 160-wide panel at x 40, leaving 4 pixels of
        // margin.
        TextBlock block = new TextBlock(message, 152, UiConstants.fontHeight, 10, UiConstants.font, true);
        block.setStyle((byte) 3, 0, 0xFFFFFF, 0);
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
                        setScreen((byte) 1);
                        isLocked = false;
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                // Key 7 cancels and returns to the screen the dialog was opened from.
                setMode(lastCommand);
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
            if (buttonDeal != null) {
                buttonDeal.stop();
                return;
            }
        } else if ((screenState == 2 || screenState == 6 || screenState == 8 || screenState == 7 || screenState == 10)
                && bumperHandler != null) {
            bumperHandler.play(-1);
        }
    }

    private void handleMenuKey(int keyCode, int gameAction) {
        // Key 7 closes the menu whatever game action it maps to.
        if (keyCode == 7) {
            isLocked = false;
            setMode((byte) 0);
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
                        isLocked = false;
                        setMode((byte) 0);
                        return;
                    case 1:
                        toggleSound();
                        return;
                    case 2:
                        // setMode runs before confirmAction is set, so lastCommand holds the
                        // menu screen for the dialog's return.
                        setMode((byte) 3);
                        confirmAction = 1;
                        break;
                    case 3:
                        setMode((byte) 3);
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
        ballLost = false;
        // board2 must be non-null here. Both branches below read it.
        world.removeBody(board2.sprite);
        if (!bonusActive) {
            // Only a round ended outside the bonus costs a ball. A bonus round replays with the
            // same ball number.
            frameTick--;
            level++;
            setTitle(Strings.promptText);
            phase3 = 5;
            bonusStep = 0;
            bonusValue = 0;
        } else {
            // keep the ball's values for the replay after the intro
            savedHand = board2.bounces;
            savedBumpers = board2.frames;
            savedChips = board2.holdTicks;
            savedScore = board2.score;
            savedBet = board2.multiplier;
            board2 = null;
            phase = 23;
            if (bgSprite != null) {
                bgSprite.setFrame(9);
            }
            phase3 = 6;
        }
        if (roundEndListener != null) {
            roundEndListener.play(1);
        }
        canFlip = false;
    }

    private void onLevelStart() {
        spawnBall();
        ballLost = true;
        board2.launch();
        paused = false;
        // A fresh bonus window starts only if none is running. The paint loop ends it after 450
        // frames.
        if (!bonusActive) {
            bonusTicks = 0;
            bonusActive = true;
            setMainSpriteState(41842300, (byte) 4);
        }
        if (launchListener != null) {
            launchListener.play(1);
        }
    }

    public final void pushBall(String dx, String dy) {
        // One nudge per grant: cheatActive must be set again before the next push. dx and dy
        // are fixed-point strings.
        if (cheatActive && board2 != null) {
            board2.sprite.send(new Vec2(FixedMath.parse(dx), FixedMath.parse(dy)));
            cheatActive = false;
        }
    }

    private void setTitle(String titleText) {
        this.titleText = titleText;
        menu = null;
        // The default title may wrap to 3 lines and any other title to 2, all within 176 pixels.
        if (!this.titleText.equals(Strings.title)) {
            menu = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 2, UiConstants.font, true);
        } else {
            menu = new TextBlock(this.titleText, 176, UiConstants.fontHeight, 3, UiConstants.font, true);
        }
        menu.setStyle((byte) 3, 0, 0xFFFFFF, 0);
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
        switch (phase3) {
            case 0:
                // Timers and the bonus countdown only advance while neither the menu nor the pause
                // is active. Drawing still happens.
                if (!isLocked && !paused) {
                    updateGame();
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
                graphics.setColor(background);
                graphics.fillRect(0, 0, 240, 27);
                drawMenu(graphics);
                // The header stays for 50 frames before checking for a new high score. A new score
                // leads to name entry, otherwise the game finishes.
                if (cellHeight < 50) {
                    cellHeight++;
                } else {
                    checkNewHighScore();
                    if (allCleared) {
                        setTitle(Strings.readyText);
                        nameEntryStep = 0;
                        cellHeight = 0;
                        resetDigits();
                        phase3 = 3;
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
                paintScores(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 6:
                drawBoard(graphics);
                graphics.setClip(0, 0, 240, 27);
                graphics.setColor(background);
                graphics.fillRect(0, 0, 240, 27);
                if (drawIntro(graphics)) {
                    ballLost = true;
                    phase3 = 0;
                    setScriptIndex(nextPhase);
                    onLevelStart();
                    // onRoundEnd cleared board2 in the bonus case. The saved values can only
                    // be written back after onLevelStart has a ball in place again.
                    board2.bounces = savedHand;
                    board2.frames = savedBumpers;
                    board2.holdTicks = savedChips;
                    board2.score = savedScore;
                    board2.multiplier = savedBet;
                }
                drawBanner(graphics);
                drawScanlines(graphics);
                break;
            case 7:
                updateIntro();
                drawBoard(graphics);
                paintIntro(graphics);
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
                graphics.setColor(background);
                graphics.fillRect(0, 0, 240, 27);
                drawMenu(graphics);
                drawBanner(graphics);
                drawScanlines(graphics);
                scrollView();
                updatePages();
                break;
            case 10:
                drawBoard(graphics);
                paintChoices(graphics);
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
        graphics.setColor(background);
        graphics.fillRect(0, 0, 240, 27);
        graphics.setClip(0, 0, 240, 320);
        int y = 1;
        switch (cardsLeft) {
            case 0:
                drawMenu(graphics);
                if (cardsDealt < 50) {
                    cardsDealt++;
                    break;
                }
                cardsDealt = 0;
                cardsLeft = 1;
                break;
            case 1:
                // two table rows per page
                for (int row = 0; row < 2; row++) {
                    // Every row is measured against the same widest sample line. This keeps names
                    // left-aligned and scores right-aligned to one shared column edge.
                    int columnWidth = app.stringWidth("8.MMM 99,999,999".toCharArray());
                    int left = (240 - columnWidth) / 2;
                    // bonusCount + row must stay below cardIndexes.length. The paging limit above
                    // keeps it within the 8 slots.
                    String name = (bonusCount + row + 1) + ". " + playerNames[bonusCount + row];
                    String formatted = "";
                    String digits = "" + cardIndexes[bonusCount + row];
                    int firstGroup = groupingStartIndex(digits);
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
                    int scoreWidth = app.stringWidth(formatted.toCharArray());
                    // The score's x is the column's right edge minus its own width. Shorter scores
                    // therefore shift right to line up with longer ones.
                    drawWrappedText(graphics, formatted, columnWidth + left - scoreWidth, y, 0,
                            240 - (columnWidth + left - scoreWidth), 10, UiConstants.font, (byte) 0, true);
                    y += UiConstants.fontHeight;
                }
                if (cardsDealt < 50) {
                    cardsDealt++;
                    break;
                }
                cardsDealt = 0;
                // With 8 entries the page offsets run 0, 2, 4, 6. At offset 6, 6 < 5 fails, so
                // rows 6 and 7 make the last page and the table hands over to script 5 and state
                // 1.
                if (bonusCount < cardIndexes.length - 3) {
                    bonusCount += 2;
                    break;
                }
                setScriptIndex((byte) 5);
                phase3 = 1;
                break;
            default:
                break;
        }
        drawBanner(graphics);
        drawScanlines(graphics);
    }

    private void drawBoard(Graphics graphics) {
        if (boardVisible) {
            drawLayerBase(graphics, offsetX, offsetY);
            drawObjectLayer(graphics, offsetX, offsetY);
            drawFgLayer(graphics, offsetX, offsetY);
            drawBgLayer(graphics, offsetX, offsetY);
            // A ball whose sprite layerMask is 1 is drawn before the wall and HUD layers, so walls
            // cover it. layerMask 2 is drawn after them below.
            if (ballLost && board2 != null && !board2.launched && board2.sprite.layerMask == 1) {
                board2.draw(graphics, offsetX, offsetY);
            } else if (ballLost && board2 != null && board2.launched && !board2.idle
                    && board2.alive) {
                ball.setFrame(1);
                board2.idle = ball.draw(graphics, board2.startX + offsetX,
                        board2.startY + offsetY);
            } else if (ballLost && board2 != null && board2.launched && board2.idle
                    && !board2.alive) {
                // Second step: wait 35 frames, then play pose 2 at the target point. When that
                // returns true the ball is released with its stored velocity and the target entity
                // goes back to its base state.
                if (board2.drainTicks < 35) {
                    board2.drainTicks++;
                } else {
                    ball.setFrame(2);
                    board2.alive = ball.draw(graphics, board2.fallbackX + offsetX,
                            board2.fallbackY + offsetY);
                    if (board2.alive) {
                        isFlipping = true;
                        drainFlag = true;
                        board2.launched = false;
                        board2.sprite.send(board2.velocity);
                        Entity entity;
                        if ((entity = findSpriteInMain(nextState)) != null) {
                            entity.state = entity.previousState;
                        }
                    }
                }
            }
            drawLayerMiddle(graphics, offsetX, offsetY);
            drawHudLayer(graphics, offsetX, offsetY);
            if (ballLost && board2 != null && !board2.launched && board2.sprite.layerMask == 2) {
                board2.draw(graphics, offsetX, offsetY);
            }
            drawLayerTop(graphics, offsetX, offsetY);
            if (!ballLost && ball != null && (phase3 == 0 || phase3 == 1 || phase3 == 8)) {
                // The launcher plays pose 5 until its draw reports completion. From then on it
                // shows pose 4 with the gauge.
                if (canFlip) {
                    ball.setFrame(4);
                    ball.draw(graphics, 220 + offsetX, 432 + offsetY);
                    paintBackground(graphics, 220 + offsetX - 20, 432 + offsetY - digitHeight / 2);
                } else {
                    ball.setFrame(5);
                    canFlip = ball.draw(graphics, 220 + offsetX - 4, 432 + offsetY - 8);
                }
            }
            if (bonusFlag) {
                graphics.setClip(0, 0, 240, 320);
                if (pickup != null) {
                    graphics.drawImage(pickup, 66 + offsetX, 348 + offsetY, 0);
                }
                // Flipper flags are cleared after drawing. A flipper image shows only on frames
                // where its flag was set again.
                bonusFlag = false;
            }
            if (extraFlag) {
                graphics.setClip(0, 0, 240, 320);
                if (pickup != null) {
                    // mirrored copy of the left flipper image
                    directGraphics.drawImage(pickup, 154 + offsetX, 348 + offsetY, 0, 8192);
                }
                extraFlag = false;
            }
        }
    }
}
