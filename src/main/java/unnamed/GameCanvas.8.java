package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import game.Pinball;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameCanvas extends FullCanvas implements Runnable
{

    private void loadLogo()
    {
        try
        {
            image = (new Image[]{Image.createImage("/res/logo.png"), Image.createImage("/res/logo1.png")});
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // While image is null after a failed load, drawSplash returns without drawing.
        imageProps = (new int[]{90, 90});
        screenState = 5;
    }

    private void drawSplash(Graphics graphics)
    {
        if(image == null)
        return;
        // All logos shown: image is cleared before the mode switch, so later calls draw nothing.
        if(animPhase >= image.length)
        {
            image = null;
            setMode((byte)11);
            return;
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, 240, 320);
        int i = (240 - image[animPhase].getWidth()) / 2;
        int j = (320 - image[animPhase].getHeight()) / 2;
        graphics.drawImage(image[animPhase], i, j, 0);
        // Each logo stays for imageProps + 1 frames (91 at 90) before the next one.
        if(animStep >= imageProps[animPhase])
        {
            animPhase++;
            animStep = 0;
        } else
        {
            animStep++;
        }
    }

    private void setScreen(byte byte0)
    {
        difficulty = byte0;
        dealerCards = 0;
        loadingBarOffset = 0;
        loadStage = 0;
        // Game and menu resources are dropped before the loading screen starts, so both sets are
        // never held at once.
        releaseResources();
        releaseImages();
        // repaints the loading screen until isDirty is cleared
        (new Thread() {

            private final GameCanvas canvas;
            public final void run()
            {
                while(canvas.isDirty)
                    try
                    {
                        canvas.repaint(0,0,240,320);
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
                // the loop below sees isDirty true and keeps repainting every 50 ms until
                // finishState clears it.
                isDirty = true;
            }
        }).start();
        setMode((byte) 4);
    }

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
            imageDown = Image.createImage("/res/menuBack.png");
            loadStage = 5;
            coverImage = Image.createImage("/res/cover.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        loadTitleMusic();
    }

    private void releaseImages()
    {
        coverImage = null;
        imageDown = null;
        highScoreImage = null;
        helpImage = null;
        aboutImage = null;
        // Collecting and yielding gives the freed images a chance to be reclaimed before new ones
        // are loaded.
        System.gc();
        Thread.yield();
    }

    private void drawCover(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        if(coverImage != null)
        graphics.drawImage(coverImage, 0, 0, 0);
    }

    private void drawMenu3(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        String as[] = Strings.menuLabels;
        String s = Strings.soundOnText;
        String s1 = Strings.soundOffText;
        drawCover(graphics);
        String s2 = as[direction];
        if(direction == 3)
        s2 = soundOn ? s2 + " " + s : s2 + " " + s1;
        if(screenState == 2)
        {
            drawWrappedText(graphics, 56, 286, 128, s2);
            drawArrow(graphics, 39 - arrowOffset, 286, 1);
            drawArrow(graphics, 191 + arrowOffset, 286, 0);
            // The side arrows bob outward 0..5 px and back.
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
            drawWrappedText(graphics, 56, 286, 128, Strings.tickerText);
            // Moves 2 px per frame and returns to 240 once it is 50 px past the full text width
            // off the left edge.
            screenWidth = screenWidth > -(app.stringWidth(Strings.tickerText.toCharArray()) + 50) ? screenWidth - 2 : 240;
        }
    }

    // draws the text scrolling through a window of width k centred at i; restarts once nothing is visible
    private void drawWrappedText(Graphics graphics, int i, int j, int k, String s)
    {
        char ac[] = s.toCharArray();
        int i1 = 0;
        char ac2[] = s.toCharArray();
        for(int i2 = 0; i2 < ac2.length; i2++)
            if(ac2[i2] != ' ')
                app.charWidth(ac2[i2]);

        int drawn = 0;
        for(int j1 = 0; j1 < ac.length; j1++)
        {
            int k1;
            if((k1 = i + (k >> 1) - frameCounter) + i1 > i && k1 + i1 < i + k)
            {
                i1 += app.drawChar(graphics, ac[j1], k1 + i1, j + UiConstants.fontHeight / 2) + app.kerning;
                drawn++;
            } else
            {
                i1 += app.drawChar(null, ac[j1], k1 + i1, j + UiConstants.fontHeight / 2) + app.kerning;
            }
        }

        // Nothing was drawn, meaning the whole string has left the window, so the scroll restarts
        // from the right.
        if(drawn == 0)
            frameCounter = -(k >> 1) + 10;
        else
            frameCounter += 2;
        graphics.setClip(0, 0, 240, 320);
    }

    private void handleKey(int i)
    {
        switch(i)
        {
        default:
            return;

        // Keys are MIDP game actions: 2 LEFT, 5 RIGHT, 8 FIRE. Menu entries 0..6 wrap in both
        // directions.
        case 2:
           if(direction > 0)
                direction--;
            else
                direction = 6;
            // menu entry 4 is skipped unless helpLocked is set
            if(!helpLocked)
            if(direction == 4)
                direction = 3;
            break;

        case 5:
           if(direction < 6)
                direction++;
            else
                direction = 0;
            if(!helpLocked)
            if(direction == 4)
                direction = 5;
            break;

        case 8:
            switch(direction)
            {
            default:
                break;

            case 0:
                setScreen((byte)0);
                break;

            case 1:
                setMode((byte)10);
                break;

            case 6:
                setMode((byte)3);
                confirmAction = 0;
                break;

            case 4:
               (new Thread() {

                    public final void run()
                    {
                        if(GameCanvas.appUrl != null)

                            try
                            {
                                ((MIDlet)Pinball.instance).platformRequest(GameCanvas.appUrl);
                            }
                            catch(ConnectionNotFoundException connectionnotfoundexception)
                            {
                                connectionnotfoundexception.printStackTrace();
                            }
                    }
                }).start();
               // Called immediately, without waiting for the platformRequest thread.
               Pinball.instance.destroyApp(true);
                break;

            case 2:
                setMode((byte)7);
                createOptionList((byte)7);
                break;

            case 5:
                setMode((byte)8);
                createOptionList((byte)8);
                break;

            case 3:
               toggleSound();
                break;
            }
            break;
        }
        // Restarts the label scroll so a newly selected entry starts from the right.
        frameCounter = 0;
    }

    private void drawOptions(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        if(imageDown != null)
        graphics.drawImage(imageDown, 0, 0, 0);
        else
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        int i = 0;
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
        // Text starts 2 px below the header image, and the up arrow sits 11 px above it.
        int j = 5 + i + 2;
        if(activeAction != null)
        {
           if(activeAction.currentPage > 0)
            drawArrow(graphics, 115, j - 9 - 2, 2);
           if(activeAction.currentPage < activeAction.pageCount - 1)
            drawArrow(graphics, 115, 300, 3);
            activeAction.draw(graphics, margin, j);
        }
        }
        drawButtons(graphics, null, "", 3, 217, 300);
    }

    private void createOptionList(byte byte0)
    {
        int i = 0;
        int j = 0;
        switch(byte0)
        {
        case 7:
            if(helpImage != null)
            i = helpImage.getHeight();
            // Height left for text below the header image, footer and one font row. With a 40 px
            // image and 12 px font, 241 px gives 20 lines.
            j = 320 - (5 + i + 2) - 20 - UiConstants.fontHeight;
            activeAction = new TextBlock(Strings.helpLines, 240 - margin * 2, UiConstants.fontHeight, j / UiConstants.fontHeight, UiConstants.font, true);
            break;

        case 8:
           if(aboutImage != null)
            i = aboutImage.getHeight();

            String[] arr = Strings.aboutLines;
            // Writes into the shared Strings.aboutLines array itself, so the array needs at least
            // two entries. getAppProperty returns null when the attribute is absent.
            arr[arr.length - 2] = ((MIDlet)Pinball.instance).getAppProperty("MIDlet-Version");

            j = 320 - (5 + i + 2) - 20 - UiConstants.fontHeight;
            activeAction = new TextBlock(arr, 240 - margin * 2, UiConstants.fontHeight, j / UiConstants.fontHeight, UiConstants.font, true);
            break;
        }
        if(activeAction != null)
        activeAction.setStyle((byte)3, 0, 0xffffff, 0);
    }

    private void drawLoading(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if(loadingBarImages == null || carLoader == null)
        {
           loadingBarImages = null;
            carLoader = null;
            carLoader = new BallModel("/res/loadingCar.dat", "/res/loadingCar.png");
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
        if(carLoader != null && loadingBarImages != null)
        {
            // The bar frame is the left half drawn twice, the second copy flipped horizontally
            // (8192 is DirectGraphics.FLIP_HORIZONTAL), so the full bar is twice its width.
            int j = loadingBarImages[0].getWidth() << 1;
            int k = (240 - j) / 2;
            int l = loadingBarImages[0].getWidth();
            int i1 = loadingBarImages[1].getWidth();
            // One extra tile covers the remainder when the bar width is not a multiple of the fill
            // tile width.
            int j1 = j / i1 + 1;
            loadingBarWidth = j - 6;
            // The car follows the fill until its right edge (6 + offset + 77) would reach 240 - k,
            // then stays put.
            if(6 + dealerCards + 77 < 240 - k)
            loadingBarOffset = dealerCards;
           carLoader.draw(graphics, 6 + loadingBarOffset, 240);
            graphics.drawImage(loadingBarImages[0], k, 280, 0);
           directGraphics.drawImage(loadingBarImages[0], k + l, 280, 0, 8192);
            for(int k1 = 0; k1 < j1; k1++)
            {
                // Clipping to dealerCards pixels of width is what limits the tiled fill to the
                // current progress.
                graphics.setClip(k + 3, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2, dealerCards, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2);
                graphics.drawImage(loadingBarImages[1], k + k1 * i1, 280 + (loadingBarImages[0].getHeight() - loadingBarImages[1].getHeight()) / 2, 0);
            }

        }
       // The fill width is set after drawing, so the bar shows the previous stage for one frame.
       // With loadingBarWidth 100 and loadStage 3 the fill is 30 px; stage 10 fills it and ends
       // the loading screen.
       dealerCards = (loadingBarWidth * loadStage) / 10;
        if(loadStage >= 10)
        {
            finishState();
        }
    }

    private void releaseLoading()
    {
        if(loadingBarImages != null)
        {
            for(int i = 0; i < loadingBarImages.length; i++)
            loadingBarImages[i] = null;

        }
       loadingBarImages = null;
        if(carLoader != null)
        {
           // The frame image is cleared before the renderer is dropped, so it can be collected.
           carLoader.model.image = null;
            carLoader = null;
        }
        carLoader = null;
        System.gc();
        Thread.yield();
    }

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
        // arrow.png holds 9x9 frames side by side; k picks the frame (0 right, 1 left, 2 up, 3
        // down, as the callers use them). The clip shows only that frame.
        graphics.setClip(i, j, 9, 9);
        graphics.drawImage(arrowImage, i - k * 9, j, 0);
        graphics.setClip(0, 0, 240, 320);
    }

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
        // button.png holds two halves. The left button (s) shows the right half at x = i, and the
        // right button (s1) shows the left half at x = j. Callers pass null for s, so only the
        // right button is drawn.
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

    private void loadState()
    {
        switch(difficulty)
        {
        default:
            break;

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
        // Set even if loading threw, so the bar completes and finishState still runs.
        loadStage = 10;
    }

    private void finishState()
    {
        switch(difficulty)
        {
        default:
            break;

        case 0:
            setMode((byte)0);
            if(bumperHandler != null)
            bumperHandler.stop();
            break;

        case 1:
            setMode((byte)2);
            if(bumperHandler != null)
            bumperHandler.play(-1);
            break;

        case 2:
           setMode((byte)9);
            break;
        }
        // Clearing isDirty ends the repaint thread started in setScreen; the loading images are
        // released only after the next mode is set.
        isDirty = false;
        releaseLoading();
    }

    private void drawHighScores2(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        int i = 0;
        if(highScoreImage != null)
        {
        i = highScoreImage.getHeight();
        if(imageDown != null)
        graphics.drawImage(imageDown, 0, 0, 0);
        else
        {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        graphics.drawImage(highScoreImage, 5, 5, 0);
        int k = 5 + i + UiConstants.fontHeight;
        // Rows that fit below the header at 1.5 font heights each. With a 40 px image and 12 px
        // font, k = 57 and (320 - 57 - 25) / 18 = 13, which the j < 8 test caps at the 8 stored
        // entries.
        labelCount = (320 - k - 20 - 5) / (UiConstants.fontHeight + UiConstants.fontHeight / 2);
        for(int j = 0; j < labelCount; j++)
            if(j < 8)
            {
                drawWrappedText(graphics, (new StringBuffer()).append("").append(j + highScoreScroll + 1).append(".").append(playerNames[j + highScoreScroll]).append(" ").toString(), margin, k, 0, 240 - margin * 2, 10, UiConstants.font, (byte)0, true);
                String s = "";
                String s1 = (new StringBuffer()).append("").append(cardIndexes[j + highScoreScroll]).toString();
                // Commas are inserted after the leading group and every three digits after it,
                // never after the last digit. With a leading group of 2, 50000000 becomes
                // 50,000,000.
                int i1 = groupingStartIndex(s1);
                // insert a comma after the leading group and every three digits after it
                for(int k1 = 0; k1 < s1.length(); k1++)
                {
                    s = s + s1.substring(k1, k1 + 1);
                    if(k1 + 1 >= i1 && (k1 + 1 - i1) % 3 == 0 && k1 + 1 < s1.length())
                    s = s + ",";
                }

                int l = app.stringWidth((new StringBuffer()).append("").append(j + highScoreScroll + 1).append(".").append(s).append(" ").toString().toCharArray());
                drawWrappedText(graphics, (new StringBuffer()).append("").append(s).toString(), margin + l, k, 0, 240 - margin * 2 - l, 10, UiConstants.font, (byte)1, true);
                k += UiConstants.fontHeight + UiConstants.fontHeight / 2;
            }

        if(labelCount + highScoreScroll < 8)
        drawArrow(graphics, 115, 291, 3);
        if(highScoreScroll > 0)
        drawArrow(graphics, 115, 5 + i + UiConstants.fontHeight - 12, 2);
        }
        drawButtons(graphics, null, "", 3, 217, 300);
    }

    private void scrollList(int i, int j)
    {
        // 7 leaves the list and returns to the mode stored in lastCommand. Otherwise 1 (UP) and 6
        // (DOWN) scroll one row.
        if(i == 7)
        {
            setMode(lastCommand);
            return;
        }
        switch(j)
        {
        case 1:
            if(highScoreScroll > 0)
            highScoreScroll--;
            return;

        case 6:
           // Scrolling only while highScoreScroll + labelCount < 8 keeps j + highScoreScroll below
           // 8 for every drawn row.
           if(highScoreScroll + labelCount < 8)
            highScoreScroll++;
            break;
        }
    }

    private void resetHighScores()
    {
        for(int i = 0; i < cardIndexes.length; i++)
        {
            cardIndexes[i] = defaultScores[i];
            playerNames[i] = "AAA";
        }

    }

    private void checkNewHighScore()
    {
        // newScorePosition is a 1-based rank. Only a strictly higher score counts, so a tie ranks
        // below the existing entry. allCleared is only ever set here, never cleared.
        newScorePosition = 0;
        for(int i = 0; i < cardIndexes.length; i++)
        {
            newScorePosition++;
            if(score > cardIndexes[i])
            {
                allCleared = true;
                break;
            }
        }

    }

    private void insertHighScore(String s)
    {
        if(allCleared)
        {
            // Entries from the new rank down shift by one and the lowest entry drops off. For rank
            // 3, indices 2..6 move to 3..7 and the new score goes to index 2.
            for(int i = cardIndexes.length - 1; i > newScorePosition - 1; i--)
            {
                cardIndexes[i] = cardIndexes[i - 1];
                playerNames[i] = playerNames[i - 1];
            }

            cardIndexes[newScorePosition - 1] = score;
            playerNames[newScorePosition - 1] = s;
            saveHighScores();
        }
    }

    private void saveHighScores()
    {
        BlockStorage store = new BlockStorage();
        try
        {
            store.open("highScore");
            // Saved as string pairs "pointN" and "nameN" for N = 0..7. Any RecordStore exception
            // is ignored, so the scores then exist only in memory.
            for(int i = 0; i < cardIndexes.length; i++)
            {
                store.put((new StringBuffer()).append("point").append(i).toString(), (new StringBuffer()).append("").append(cardIndexes[i]).toString());
                store.put((new StringBuffer()).append("name").append(i).toString(), playerNames[i]);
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
        graphics.setClip(0, 0, 240, 27);
        graphics.setColor(background);
        graphics.fillRect(0, 0, 240, 27);
        // Phase 0 shows drawMenu for 21 frames and phase 1 the score counter for 31, then phase 2
        // takes name entry. Only the top 27 rows are redrawn.
        switch(nameEntryStep)
        {
        default:
            break;

        case 0:
           drawMenu(graphics);
            if(cellHeight < 20)
            cellHeight++;
            else
            {
                nameEntryStep = 1;
                cellHeight = 0;
            }
            break;

        case 1:
           drawScoreCounter(graphics);
            if(cellHeight < 30)
            {
                cellHeight++;
                break;
            }
            nameEntryStep = 1;
            cellHeight = 0;
            nameEntryStep = 2;
            break;

        case 2:
           TextBlock textblock = new TextBlock(Strings.nameEntryTitle, 176 - margin * 2, UiConstants.fontHeight, 1, UiConstants.font, true);
            textblock.setStyle((byte)0, 0, 0xffffff, 0);
           textblock.draw(graphics, 32 + margin, 1);
            String s = (new StringBuffer()).append(newScorePosition).append(". ").toString();
           drawWrappedText(graphics, s, 120, 1 + UiConstants.fontHeight, 0, 120, 1, UiConstants.font, (byte)0, true);
            int i = 0;
            i += app.stringWidth(s.toCharArray());
            for(int j = 0; j < digitBuffer.length(); j++)
            {
                if(j != insuranceBet)
                {
                    drawWrappedText(graphics, String.valueOf(digitBuffer.charAt(j)), 120 + i, 1 + UiConstants.fontHeight, 0, 120 - i, 1, UiConstants.font, (byte)0, true);
                } else
                {
                    // the letter under the cursor blinks
                    if(caretVisible)
                    drawWrappedText(graphics, String.valueOf(digitBuffer.charAt(j)), 120 + i, 1 + UiConstants.fontHeight, 0, 120 - i, 1, UiConstants.font, (byte)0, true);
                    // The caret counts up to 10 while shown and back down to 0 while hidden, so it
                    // alternates about every 11 frames.
                    if(caretVisible)
                    if(blinkTimer2 < 10)
                        blinkTimer2++;
                     else
                        caretVisible = false;
                    else
                    if(blinkTimer2 > 0)
                        blinkTimer2--;
                    else
                        caretVisible = true;
                }
                // Every letter slot is two 'W' widths wide, so the cursor position does not depend
                // on the letters.
                i += app.stringWidth("W".toCharArray()) * 2;
            }

            break;
        }
    }

    private void handleNameKey(int i)
    {
        switch(i)
        {
        // LEFT steps the letter under the cursor through A..Z and space, wrapping to A.
        case 2:
            if(doubleBet < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length() - 1)
            doubleBet++;
            else
            doubleBet = 0;
            digitBuffer.setCharAt(insuranceBet, "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(doubleBet));
            return;

        case 8:
           // The name is stored before the game state is reset.
           insertHighScore(digitBuffer.toString());
            setScriptIndex((byte)5);
            resetGame();
            return;

        case 5:
            if(insuranceBet < digitBuffer.length() - 1)
            insuranceBet++;
            else
            insuranceBet = 0;
            // doubleBet is resynced to the letter now under the cursor so the next LEFT continues
            // from it. A character outside the alphabet leaves doubleBet unchanged.
            currentLetter = digitBuffer.charAt(insuranceBet);
            for(int j = 0; j < "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".length(); j++)
            {
                if(currentLetter != "ABCDEFGHIJKLMNOPQRSTUVWXYZ ".charAt(j))
                    continue;
                doubleBet = j;
                break;
            }

            return;

        case 6:
        case 1:
            break;
        }
    }

}
