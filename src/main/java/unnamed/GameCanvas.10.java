package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Canvas of the game; the members below drive the bonus roulette, key handling, score and lives,
// city progress, title music and page scrolling.
public final class GameCanvas extends FullCanvas implements Runnable {
    // Advances the bonus roulette state machine by one frame.
    private void tick() {
        // State machine on fadeState. 0 waits for a choice, 1 spins, and 2 reveals the rolled
        // symbols. 3 and 6 pulse after a triple, 4 draws a bonus option, and 5 shows it.
        switchEnd: switch (fadeState) {
            case 0:
                if (leftReel != null && helpBox != null) {
                    // Reel frames advance once every 31 calls and wrap to 0 after the last frame.
                    if (cardLimit < 30) {
                        cardLimit++;
                        return;
                    }
                    cardLimit = 0;
                    if (leftReel.sprite.frame < leftReel.sprite.frameCount - 1) {
                        leftReel.sprite.nextFrame();
                    } else {
                        leftReel.sprite.frame = 0;
                    }
                    if (helpBox.sprite.frame < helpBox.sprite.frameCount - 1) {
                        helpBox.sprite.nextFrame();
                        return;
                    }
                    helpBox.sprite.frame = 0;
                    return;
                }
                break;
            case 1:
                {
                    GameCanvas target;
                    boolean flag;
                    if (bouncingUp) {
                        if (bounceStep < 6) {
                            bounceStep++;
                        } else {
                            target = this;
                            flag = false;
                            target.bouncingUp = flag;
                        }
                    } else if (bounceStep > 0) {
                        bounceStep--;
                    } else {
                        target = this;
                        flag = true;
                        target.bouncingUp = flag;
                    }
                    if (leftReel != null && helpBox != null) {
                        if (cardLimit < 30) {
                            cardLimit++;
                        } else {
                            cardLimit = 0;
                            if (leftReel.sprite.frame < leftReel.sprite.frameCount - 1) {
                                leftReel.sprite.nextFrame();
                            } else {
                                leftReel.sprite.frame = 0;
                            }
                            if (helpBox.sprite.frame < helpBox.sprite.frameCount - 1) {
                                helpBox.sprite.nextFrame();
                            } else {
                                helpBox.sprite.frame = 0;
                            }
                        }
                    }
                    // After 60 calls the round resolves on choiceBlink: 0 rolls the symbols (state
                    // 2), 1 draws a bonus (state 4). Any other value stays in state 1 and the wait
                    // restarts, since the counters are reset either way.
                    if (choiceStart < 60) {
                        choiceStart++;
                        return;
                    }
                    GameCanvas other;
                    byte value;
                    if (choiceBlink == 0) {
                        for (int i = 0; i < choiceWords.length; i++) {
                            // The remainder lies in -8..8, so each symbol is 0..8.
                            choiceWords[i] = Math.abs(random.nextInt() % 9);
                        }
                        other = this;
                        value = 2;
                        other.fadeState = value;
                    } else if (choiceBlink == 1) {
                        other = this;
                        value = 4;
                        other.fadeState = value;
                    }
                    choiceStart = 0;
                    cardLimit = 0;
                    bounceStep = 0;
                    choiceCount = 0;
                    return;
                }
            case 2:
                // bonusMultiplier rises by one every 21 calls until it reaches choiceWords.length.
                // After that there is one more 21-call wait before the symbols are judged.
                if (bonusMultiplier < choiceWords.length) {
                    if (cardLimit < 20) {
                        cardLimit++;
                        return;
                    }
                    cardLimit = 0;
                    bonusMultiplier++;
                    return;
                }
                if (cardLimit < 20) {
                    cardLimit++;
                    return;
                }
                cardLimit = 0;
                // A triple goes to state 3 and later pays out. Otherwise the choices are released
                // and the round ends.
                if (hasDuplicateSymbols()) {
                    fadeState = 3;
                    bouncingUp = true;
                    return;
                }
                phase3 = 0;
                releaseChoices();
                if (board2 != null) {
                    board2.drain();
                    return;
                }
                break;
            case 3:
                {
                    GameCanvas target;
                    boolean flag;
                    if (bouncingUp) {
                        if (cardLimit < 5) {
                            cardLimit++;
                        } else {
                            target = this;
                            flag = false;
                            target.bouncingUp = flag;
                        }
                    } else if (cardLimit > 0) {
                        cardLimit--;
                    } else {
                        target = this;
                        flag = true;
                        target.bouncingUp = flag;
                    }
                    // After 51 calls the pulse ends, state 6 begins and 1,000,000 points are
                    // added.
                    if (lastTileIndex < 50) {
                        lastTileIndex++;
                        return;
                    }
                    bouncingUp = true;
                    lastTileIndex = 0;
                    cardLimit = 0;
                    fadeState = 6;
                    addScore(1000000);
                    return;
                }
            case 4:
                {
                    GameCanvas target;
                    int next;
                    if (cardLimit < 10) {
                        target = this;
                        next = target.cardLimit + 1;
                    } else {
                        target = this;
                        next = 0;
                    }
                    target.cardLimit = next;
                    // optionIndex is rerolled on every even cardLimit, so the shown option
                    // flickers. The value left when choiceCount passes 50 is the one applied.
                    // Unless phase2 and bumperCount are both 0, the last two labels cannot be
                    // drawn.
                    if (cardLimit % 2 == 0) {
                        GameCanvas other;
                        int rnd;
                        int count;
                        if (phase2 == 0 && bumperCount == 0) {
                            other = this;
                            rnd = random.nextInt();
                            count = Strings.bonusLabels.length;
                        } else {
                            other = this;
                            rnd = random.nextInt();
                            count = Strings.bonusLabels.length - 2;
                        }
                        other.optionIndex = Math.abs(rnd % count);
                    }
                    if (choiceCount < 50) {
                        choiceCount++;
                        return;
                    }
                    fadeState = 5;
                    switch (optionIndex) {
                        case 0:
                            addLife();
                            break switchEnd;
                        case 1:
                            frameTick++;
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
                            // Steps back only from index 1 or more. The slot after the current one
                            // goes to state 2, the current one to 4, and the new current one to 3.
                            if (lastKey >= 1) {
                                if (lastKey + 1 <= cityNames[labelRow].length - 1) {
                                    setQuaternarySpriteState(cityCodes[labelRow][lastKey + 1], (byte) 2);
                                }
                                setQuaternarySpriteState(cityCodes[labelRow][lastKey], (byte) 4);
                                lastKey--;
                                setQuaternarySpriteState(cityCodes[labelRow][lastKey], (byte) 3);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
            case 5:
                // The result stays up for 61 calls while bounceStep swings between 0 and 6. This
                // exit does not call releaseChoices, whereas states 2 and 6 do.
                if (cardLimit < 60) {
                    cardLimit++;
                    if (bouncingUp) {
                        if (bounceStep < 6) {
                            bounceStep++;
                            return;
                        }
                        bouncingUp = false;
                        return;
                    }
                    if (bounceStep > 0) {
                        bounceStep--;
                        return;
                    }
                    bouncingUp = true;
                    return;
                }
                phase3 = 0;
                if (board2 != null) {
                    board2.drain();
                    return;
                }
                break;
            case 6:
                {
                    GameCanvas target;
                    boolean flag;
                    if (bouncingUp) {
                        if (cardLimit < 5) {
                            cardLimit++;
                        } else {
                            target = this;
                            flag = false;
                            target.bouncingUp = flag;
                        }
                    } else if (cardLimit > 0) {
                        cardLimit--;
                    } else {
                        target = this;
                        flag = true;
                        target.bouncingUp = flag;
                    }
                    // After another 51 pulse calls the choices are released and play moves to
                    // nextPhase.
                    if (lastTileIndex < 50) {
                        lastTileIndex++;
                        return;
                    }
                    phase3 = 0;
                    releaseChoices();
                    if (board2 != null) {
                        board2.drain();
                    }
                    setScriptIndex(nextPhase);
                    break;
                }
            default:
                break;
        }
    }

    private void handleKeyPress(int key, int action) {
        // Key 6 toggles isLocked in every state and passes the new mode on: 1 when locked, 0 when
        // unlocked.
        if (key == 6) {
            GameCanvas target;
            byte value;
            if (isLocked) {
                isLocked = false;
                target = this;
                value = 0;
            } else {
                isLocked = true;
                target = this;
                value = 1;
            }
            target.setMode(value);
            return;
        }
        // Choices are taken only while the roulette is in state 0. Action 2 picks the symbol roll
        // and 5 the bonus draw; other actions are ignored.
        switch (fadeState) {
            case 0:
                {
                    GameCanvas target;
                    byte value;
                    switch (action) {
                        case 2:
                            target = this;
                            value = 0;
                            break;
                        case 5:
                            target = this;
                            value = 1;
                            break;
                        default:
                            return;
                    }
                    target.choiceBlink = value;
                    fadeState = 1;
                    break;
                }
            default:
                break;
        }
    }

    /**
     * True only when one value occurs at least three times, because count tallies matches other
     * than i and needs two. For {4, 7, 4, 4} it returns at i = 0 with duplicateIndex 0. Null, or
     * fewer than three entries, gives false.
     */
    private boolean hasDuplicateSymbols() {
        if (choiceWords != null) {
            for (int i = 0; i < choiceWords.length; i++) {
                int count = 0;
                for (int j = 0; j < choiceWords.length; j++) {
                    if (i != j && choiceWords[i] == choiceWords[j]) {
                        count++;
                    }
                    if (count >= 2) {
                        duplicateIndex = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Score saturates at 99,999,999, the largest eight-digit value; once there, further points are
     * dropped. For example, 99,500,000 plus 1,000,000 gives 100,500,000, which is clamped. The
     * clamp relies on points not pushing the int past 2,147,483,647.
     */
    private void addScore(int points) {
        if (score < 99999999) {
            score += points;
            if (score > 99999999) {
                score = 99999999;
            }
        }
    }

    private void addLife() {
        // Lives are capped at 5. The sprite is set to state 3 even when the cap is already
        // reached.
        if (dropBonus < 5) {
            dropBonus++;
        }
        setQuaternarySpriteState(-308403130, (byte) 3);
    }

    private void updateTutorial() {
        // The hint runs for 600 calls. At 510 its sprite switches to state 4, and at 600 hideHint
        // clears isSplit so the count stops.
        if (isSplit) {
            if (lifeBonus < 600) {
                lifeBonus++;
            } else {
                hideHint();
            }
            if (lifeBonus == 510) {
                setMainSpriteState(-2129484401, (byte) 4);
            }
        }
    }

    private void showHint() {
        isSplit = true;
        lifeBonus = 0;
        setMainSpriteState(-2129484401, (byte) 3);
        // The widget minValue is the FixedMath form of 1 here and of -1 in hideHint.
        findWidget(-1526098391).minValue = FixedMath.fromInt(1);
    }

    private void hideHint() {
        isSplit = false;
        setMainSpriteState(-2129484401, (byte) 2);
        findWidget(-1526098391).minValue = FixedMath.fromInt(-1);
    }

    private void resetSpriteStates() {
        if (fieldTable != null) {
            Object placeholder = null;
            Entity spriteA;
            if ((spriteA = findSpriteInTertiary(367536730)) != null) {
                spriteA.state = 3;
            }
            Entity spriteB;
            if ((spriteB = findSpriteInTertiary(1950132099)) != null) {
                spriteB.state = 3;
            }
        }
    }

    private void restoreResources() {
        if (resourceTable != null) {
            Enumeration enumeration = resourceTable.keys();
            while (enumeration.hasMoreElements()) {
                Object key;
                Actor actor;
                // Keys and values must be decimal strings, or Integer.parseInt throws
                // NumberFormatException. Ids with no matching widget are skipped.
                if ((actor = findWidget(Integer.parseInt((String) (key = enumeration.nextElement())))) != null) {
                    actor.minValue = Integer.parseInt((String) resourceTable.get(key));
                }
            }
        }
    }

    /**
     * true moves the city marker forward, never past the last index of cityNames[labelRow]; from
     * the initial -1 it lands on 0. false moves it back, never below 0, and needs lastKey of at
     * least 0 on entry.
     */
    private void changeCity(boolean flag) {
        GameCanvas target;
        int[] codes;
        int index;
        if (flag) {
            if (lastKey < cityNames[labelRow].length - 1) {
                lastKey++;
            }
            setQuaternarySpriteState(cityCodes[labelRow][lastKey], (byte) 3);
            if (lastKey + 1 <= cityNames[labelRow].length - 1) {
                target = this;
                codes = cityCodes[labelRow];
                index = lastKey + 1;
                target.setQuaternarySpriteState(codes[index], (byte) 4);
            }
        } else {
            setQuaternarySpriteState(cityCodes[labelRow][lastKey], (byte) 2);
            if (lastKey > 0) {
                lastKey--;
            }
            target = this;
            codes = cityCodes[labelRow];
            index = lastKey;
            target.setQuaternarySpriteState(codes[index], (byte) 4);
        }
        logMessage(new StringBuffer().append("this.cityIndex=").append(lastKey).toString());
    }

    private void scrollView() {
        GameCanvas target;
        byte value;
        // buttonState cycles 0, 2, 1, 3, 0. Each leg moves the view 2 pixels per call toward its
        // limit and lands exactly on it, then waits 16 calls before the next leg. A leg that
        // starts already beyond its limit only waits.
        switch (buttonState) {
            case 0:
                if (offsetY < -39) {
                    if (offsetY + 2 < -39) {
                        offsetY += 2;
                        return;
                    }
                    offsetY = -39;
                    return;
                }
                if (moveTimer < 15) {
                    moveTimer++;
                    return;
                }
                moveTimer = 0;
                target = this;
                value = 2;
                break;
            case 1:
                // This limit puts the bottom of an area elapsed pixels high at y 254; for example,
                // elapsed 400 gives -146.
                if (offsetY > 320 - elapsed - 66) {
                    if (offsetY - 2 > 320 - elapsed - 66) {
                        offsetY -= 2;
                        return;
                    }
                    offsetY = 320 - elapsed - 66;
                    return;
                }
                if (moveTimer < 15) {
                    moveTimer++;
                    return;
                }
                moveTimer = 0;
                target = this;
                value = 3;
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
                if (moveTimer < 15) {
                    moveTimer++;
                    return;
                }
                moveTimer = 0;
                target = this;
                value = 1;
                break;
            case 3:
                // This limit aligns the right edge of an area scrollX wide with the 240-pixel
                // screen edge; scrollX 300 gives -60.
                if (offsetX > 240 - scrollX) {
                    if (offsetX - 2 > 240 - scrollX) {
                        offsetX -= 2;
                        return;
                    }
                    offsetX = 240 - scrollX;
                    return;
                }
                if (moveTimer < 15) {
                    moveTimer++;
                    return;
                }
                moveTimer = 0;
                target = this;
                value = 0;
                break;
            default:
                return;
        }
        target.buttonState = value;
    }

    private void useLife() {
        // A life is spent only when one remains and the marker is not on the first city. Spending
        // it moves the marker back one city, then resets hits and sprite states.
        if (dropBonus > 0 && lastKey != 0) {
            dropBonus--;
            changeCity(false);
            resetHits();
            setAllStates((byte) 2);
            setMainSpriteState(-1975016202, (byte) 4);
            setMainSpriteState(1555059781, (byte) 4);
            setMainSpriteState(-1772968300, (byte) 4);
            startTimer(50000L);
            if (lastKey == 0) {
                setQuaternarySpriteState(-308403130, (byte) 2);
            }
            phase = -98;
            idleTimer = 0;
            if (bgSprite != null) {
                bgSprite.setFrame(7);
            }
        }
        // Runs whether or not a life was spent, so the life indicator is hidden once none are
        // left.
        if (dropBonus <= 0) {
            setQuaternarySpriteState(-308403130, (byte) 2);
        }
    }

    private void paintBackground(Graphics graphics, int posX, int posY) {
        // The clip is reset to the full 240x320 screen before drawing.
        graphics.setClip(0, 0, 240, 320);
        String text = "5";
        // Digits are drawn only in the on half. blinkTimer counts from 0 to 15 and back, so each
        // half lasts 16 calls.
        if (blinkOn2 && background3 != null) {
            drawDigits(graphics, background3, text, posX, posY, digitWidth, digitHeight, 2);
        }
        GameCanvas target;
        boolean flag;
        if (blinkOn2) {
            if (blinkTimer < 15) {
                blinkTimer++;
                return;
            }
            target = this;
            flag = false;
        } else {
            if (blinkTimer > 0) {
                blinkTimer--;
                return;
            }
            target = this;
            flag = true;
        }
        target.blinkOn2 = flag;
    }

    private void paintScore(Graphics graphics) {
        if (animTick == 0) {
            int index = 0;
            TextBlock title;
            (title = new TextBlock(Strings.levelTitle, 176, UiConstants.fontHeight, 1, UiConstants.font, true)).setStyle((byte) 0, 16777215, 0, 0);
            title.draw(graphics, 33, 1);
            int titleWidth = app.stringWidth(Strings.levelTitle.toCharArray());
            TextBlock levelLabel;
            (levelLabel = new TextBlock(new StringBuffer().append("").append(level).toString(), titleWidth, UiConstants.fontHeight, 1, UiConstants.font, true))
                    .setStyle((byte) 3, 16777215, 0, 0);
            levelLabel.draw(graphics, 33, 1 + UiConstants.fontHeight);
            int scoreWidth = digitsWidth(score, 2);
            // Centers the score in the part of the 176-pixel box left after the title. For
            // example, titleWidth 60 and scoreWidth 40 give x = 33 + 60 + 37 = 130.
            drawDigits(graphics, background3, new StringBuffer().append("").append(score).toString(), 33 + titleWidth + (176 - titleWidth - 1 - scoreWidth) / 2,
                    1, digitWidth, digitHeight, 2);
        } else if (animTick == 1) {
            TextBlock text;
            (text = new TextBlock(new StringBuffer().append(Strings.livesTitle).append("\n").append(dropBonus).toString(), 176, UiConstants.fontHeight, 2, UiConstants.font, true))
                    .setStyle((byte) 3, 16777215, 0, 0);
            text.draw(graphics, 32, 1);
        }
        GameCanvas target;
        int value;
        // Phases 26 and 25 keep the score page showing. Otherwise the score page and the lives
        // page each show for 31 calls, and after the lives page the script moves to 16 instead of
        // returning to the score.
        if (phase != 26 && phase != 25) {
            if (menuPosition < 30) {
                menuPosition++;
                return;
            }
            menuPosition = 0;
            if (animTick != 0) {
                setScriptIndex((byte) 16);
                return;
            }
            target = this;
            value = 1;
        } else {
            target = this;
            value = 0;
        }
        target.animTick = value;
    }

    private void paintMessage(Graphics graphics) {
        drawIntro(graphics);
        // The intro shows for 31 calls before script 46.
        if (idleTimer < 30) {
            idleTimer++;
            return;
        }
        // Resets the counter paintScore shares, so its 31-call count starts from zero.
        menuPosition = 0;
        setScriptIndex((byte) 46);
    }

    private void loadTitleMusic() {
        loadStage = 6;
        // The player is built once and kept in bumperHandler, so later calls reuse it.
        if (bumperHandler == null) {
            bumperHandler = new ScoreListener() {
                private final GameCanvas canvas;

                {
                    done: {
                        canvas = GameCanvas.this;
                        String path = new StringBuffer().append("/res/music/").append("title").append(".mid").toString();
                        // If the resource is missing, player stays null.
                        InputStream resourceAsStream = getClass().getResourceAsStream(path);
                        try {
                            if (resourceAsStream != null) {
                                player = Manager.createPlayer(resourceAsStream, "audio/midi");
                                player.prefetch();
                            }
                        } catch (MediaException e) {
                            MediaException err = e;
                            e.printStackTrace();
                            System.out.println("init error");
                        } catch (IOException e) {
                            IOException err = e;
                            e.printStackTrace();
                            System.out.println("init error");
                        }
                        try {
                            resourceAsStream.close();
                            break done;
                        } catch (IOException e) {
                            break done;
                        }
                    }
                }

                // Only one listener plays at a time: the one in buttonDeal is stopped first, and
                // this one replaces it only after start succeeds. In MMAPI, loops of -1 repeats
                // forever and 0 throws IllegalArgumentException.
                public final void play(int loops) {
                    if (canvas.soundOn) {
                        if (canvas.buttonDeal != null) {
                            canvas.buttonDeal.stop();
                        }
                        player.setLoopCount(loops);
                        try {
                            // Rewinds so every play starts from the beginning.
                            player.setMediaTime(0L);
                            player.start();
                            canvas.buttonDeal = this;
                            return;
                        } catch (MediaException e) {
                            MediaException err = e;
                            e.printStackTrace();
                            System.out.println("play error");
                            return;
                        }
                    }
                }

                public final void stop() {
                    try {
                        // 400 is Player.STARTED, so only a started player is stopped.
                        if (player.getState() == 400) {
                            player.stop();
                        }
                        return;
                    } catch (MediaException e) {
                        MediaException err = e;
                        e.printStackTrace();
                        System.out.println("stop error");
                        return;
                    }
                }

                // Afterwards player is null, so play or stop would throw; build a new listener
                // instead.
                public final void release() {
                    player.close();
                    player = null;
                    System.gc();
                    Thread.yield();
                }
            };
        }
        // loadStage steps from 6 to 9 across the load.
        loadStage = 7;
        loadStage = 8;
        loadStage = 9;
    }

    // Sweeps the highlighted sprite groups forward, then back, pausing at each end.
    private void updatePages() {
        // groupB holds the same groups as groupA shifted two slots later, so groupB[i] is groupA[i
        // - 2]. groupA pads its tail with two empty rows and groupB its head. Both lists must keep
        // that shift and the same length.
        int[][] groupA = {{-342701976, 281949324}, {1765548487, 36271941, -1772968300}, {413048332, 312138590},
                {1610963651, 1784995540, 219100934}, {488016007, 824485276}, {1860627295, 174722576, 2123844859},
                {-1975016202, 505449865, -1601953256}, {1555059781, -500821989, 1488327482, -487343069},
                {1787582504, -932629294}, new int[0], new int[0]};
        int[][] groupB = {new int[0], new int[0], {-342701976, 281949324}, {1765548487, 36271941, -1772968300},
                {413048332, 312138590}, {1610963651, 1784995540, 219100934}, {488016007, 824485276},
                {1860627295, 174722576, 2123844859}, {-1975016202, 505449865, -1601953256},
                {1555059781, -500821989, 1488327482, -487343069}, {1787582504, -932629294}};
        Object first = null;
        Object second = null;
        int[][] chosen;
        int index;
        // Going forward, the group at pageIndex is lit. Going back, the group two slots behind is
        // lit, wrapping below 2 to groupA's empty tail; pageIndex 1 gives groupA[10]. Lighting
        // runs on every call, so a group stays lit until the dimming below reaches it.
        if (muted) {
            chosen = groupA;
            index = pageIndex;
        } else if (pageIndex >= 2) {
            chosen = groupA;
            index = pageIndex - 2;
        } else {
            chosen = groupA;
            index = pageIndex - 2 + groupA.length;
        }
        int[] ids = chosen[index];
        for (int i = 0; i < ids.length; i++) {
            Entity entity;
            if ((entity = findSpriteInMain(ids[i])) != null) {
                entity.state = 3;
            }
        }
        // Dimming and stepping run only on every third call.
        if (pageWaitTimer < 2) {
            pageWaitTimer++;
            return;
        }
        pageWaitTimer = 0;
        int[][] chosen2;
        int index2;
        // Going forward, groupB[pageIndex] dims groupA[pageIndex - 2], leaving a trail two groups
        // long. Going back, groupB[pageIndex + 2] dims groupA[pageIndex] itself. At pageIndex 9 or
        // 10 the index wraps to groupB's empty rows 0 and 1.
        if (muted) {
            chosen2 = groupB;
            index2 = pageIndex;
        } else {
            int offset;
            if (pageIndex >= groupB.length - 2) {
                chosen2 = groupB;
                offset = pageIndex - groupB.length;
            } else {
                chosen2 = groupB;
                offset = pageIndex;
            }
            index2 = offset + 2;
        }
        int[] ids2 = chosen2[index2];
        for (int i = 0; i < ids2.length; i++) {
            Entity entity;
            if ((entity = findSpriteInMain(ids2[i])) != null) {
                entity.state = 2;
            }
        }
        GameCanvas target;
        boolean flag;
        if (muted) {
            if (pageIndex < groupA.length - 1) {
                pageIndex++;
                return;
            }
            // At either end the sweep holds for six gated steps, about 18 calls, before reversing.
            if (pageTimer < 5) {
                pageTimer++;
                return;
            }
            pageTimer = 0;
            target = this;
            flag = false;
        } else {
            if (pageIndex > 0) {
                pageIndex--;
                return;
            }
            if (pageTimer < 5) {
                pageTimer++;
                return;
            }
            pageTimer = 0;
            target = this;
            flag = true;
        }
        target.muted = flag;
    }
}
