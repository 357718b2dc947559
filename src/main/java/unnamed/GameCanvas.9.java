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
                    // shows the lost title and notifies observer with event 1 when one is set.
                    if (this.hasSound) {
                        ++this.frameTick;
                        this.phase3 = 0;
                        break;
                    }
                    this.phase3 = 2;
                    this.setTitle(Strings.spinLostTitle);
                    this.cellHeight = 0;
                    this.allCleared = false;
                    if (this.observer != null) {
                        this.observer.play(1);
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
        switch (this.bonusStep) {
            case 0:
                this.drawMenu(g);
                // Phases 0 to 5 each hold for 21 frames (bonusValue 0 to 20). Phase 6 holds for 51
                // frames so the total stays up longer.
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 1;
                return;
            case 1: {
                // Cases 1 to 4 and 6 read this.board2, so bonusStep must be set back to 0 or 5
                // before a phase runs with board2 null.
                caption = new StringBuffer().append(this.board2.bounces).append(" ").append(Strings.tenThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.board2.bounces * 10000).toString();
                int leadLength = groupingStartIndex(digits);
                // insert thousands separators
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 2;
                return;
            }
            case 2: {
                caption = new StringBuffer().append(this.board2.frames).append(" ").append(Strings.twentyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.board2.frames * 20000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 3;
                return;
            }
            case 3: {
                caption = new StringBuffer().append(this.board2.score).append(" ").append(Strings.thirtyThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.board2.score * 30000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 4;
                return;
            }
            case 4: {
                caption = new StringBuffer().append(this.board2.holdTicks).append(" ").append(Strings.hundredThousandLabel).toString();
                final String digits = new StringBuffer().append("").append(this.board2.holdTicks * 100000).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 5;
                // The title is set as the tier list ends, just before phase 5 draws the menu.
                this.setTitle(new StringBuffer().append("X").append(this.board2.multiplier).toString());
                return;
            }
            case 5:
                this.drawMenu(g);
                if (this.bonusValue < 20) {
                    ++this.bonusValue;
                    return;
                }
                this.bonusValue = 0;
                this.bonusStep = 6;
                return;
            case 6: {
                caption = Strings.totalBonusLabel;
                // The total is the sum of the four tiers times the multiplier. For example, 1
                // jackpot and 2 small hits with multiplier 2 give (100000 + 20000) * 2 = 240000.
                // The same expression is added to the score below, so the two must stay identical.
                final String digits = new StringBuffer().append("").append((this.board2.holdTicks * 100000 + this.board2.score * 30000 + this.board2.frames * 20000 + this.board2.bounces * 10000) * this.board2.multiplier).toString();
                int leadLength = groupingStartIndex(digits);
                for (int i = 0; i < digits.length(); ++i) {
                    grouped = new StringBuffer().append(grouped).append(digits.substring(i, i + 1)).toString();
                    if (i + 1 >= leadLength && (i + 1 - leadLength) % 3 == 0 && i + 1 < digits.length()) {
                        grouped = new StringBuffer().append(grouped).append(",").toString();
                    }
                }
                drawWrappedText(g, (String) caption, 34, 1, 0, 172, 10, UiConstants.font, (byte) 3, true);
                drawText(g, grouped, 34, 1 + UiConstants.fontHeight, 172);
                if (this.bonusValue < 50) {
                    ++this.bonusValue;
                    return;
                }
                // Order matters here. The bonus is added, and the ball's body is removed from the
                // world while the reference is still held, before the ball is dropped.
                this.addScore((this.board2.holdTicks * 100000 + this.board2.score * 30000 + this.board2.frames * 20000 + this.board2.bounces * 10000) * this.board2.multiplier);
                this.world.removeBody(this.board2.sprite);
                this.board2 = null;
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
                        sprite.enabled = true;
                    }
                }
            }
        }
    }

    private void resetGame() {
        UiConstants.debug = false;
        this.board2 = null;
        this.bonusActive = false;
        this.ballLost = false;
        this.paused = false;
        this.score = 0;
        this.cursorY = 0;
        this.level = 1;
        // A new game starts with frameTick 3.
        this.frameTick = 3;
        this.hasSound = false;
        this.cheatActive = false;
        this.timerRunning = false;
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
        this.restoreResources();
        this.canFlip = false;
        this.drainFlag = false;
        this.bonusTimer = 0;
        this.isFlipping = false;
        this.flipTicks = 0;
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

    private void initCells() {
        this.flippers = null;
        this.flippers = new Flipper[2];
        this.ballSet = null;
        this.ballSet = new PlayerState(this);
        for (int i = 0; i < this.flippers.length; ++i) {
            this.flippers[i] = new Flipper(this, this.ballSet);
            this.flippers[i].reset();
        }
        this.flippers[0].stage = -6;
        this.flippers[1].stage = -4;
        this.extraSprite = new BallModel("/res/blast.dat", this.background2);
        this.flipCount = 0;
        this.completed = 0;
        this.gameMode = 0;
        this.introTimer = 0;
        this.setTitle(Strings.raceStartTitle);
        this.backSprite = new BallModel("/res/raceBack.dat", this.background2);
    }

    private void releaseCells() {
        this.flippers = null;
        this.ballSet = null;
        this.flippers = null;
        // Image references are cleared before the models are dropped. This requires initCells
        // to have run, otherwise the sprites are null here.
        this.extraSprite.model.image = null;
        this.extraSprite = null;
        this.backSprite.model.image = null;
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
                // Flippers are hidden while ballSet.phase is 1. The state object itself is
                // always drawn when present.
                if (this.flippers != null && this.ballSet != null && this.ballSet.phase != 1) {
                    for (int i = 0; i < this.flippers.length; ++i) {
                        if (this.flippers[i] != null) {
                            this.flippers[i].draw(g);
                        }
                    }
                }
                if (this.ballSet != null) {
                    this.ballSet.draw(g);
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
            // adds completed * 7000, matching the title set when it started (completed 3 gives 21000).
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
                this.addScore(this.completed * 7000);
            } else {
                return;
            }
            // The sprites are released before the ball drains. This needs a non-null board2 and
            // sprites created by initCells.
            this.releaseCells();
            this.board2.drain();
            return;
        }
        if (this.ballSet != null) {
            // Flippers are advanced only while ballSet.phase is 0, though ballSet
            // itself updates every frame.
            if (this.ballSet.phase == 0 && this.flippers != null) {
                for (int i = 0; i < this.flippers.length; ++i) {
                    if (this.flippers[i] != null) {
                        this.flippers[i].tick();
                    }
                }
            }
            this.ballSet.update();
        }
        // This reads ballSet without a null check, so mode 1 requires initCells to have
        // run. The flipCount test comes second, so when both hold in one frame, mode 3 wins.
        if (this.ballSet.finished) {
            this.gameMode = 2;
            this.introTimer = 0;
            this.setTitle(Strings.resultTitles[1]);
        }
        if (this.flipCount >= 10) {
            this.gameMode = 3;
            this.introTimer = 0;
            this.setTitle(new StringBuffer().append(Strings.raceBonusTitle).append(" ").append(this.completed * 7000).toString());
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
                (textBlock = new TextBlock(Strings.bonusLabels[this.optionIndex], 176, UiConstants.fontHeight, 2, UiConstants.font, true)).setStyle((byte)3, 16777215, 0, 0);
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
