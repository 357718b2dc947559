package unnamed;
import com.nokia.mid.ui.FullCanvas;

import game.Pinball;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {

   public static AppHost app;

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
            // Outside phase3 0 every flag in both lists is forced to 0, whatever its value.
            // clearFlippers resets only flags at 1.
            if(phase3 == 0)
                handleKeyRelease(action);
            else
            if(effects != null && pendingEvents != null)
            {
                for(int j = 0; j < pendingEvents.size(); j++)
                    ((Entity)pendingEvents.elementAt(j)).flag = 0;

                for(int k = 0; k < effects.size(); k++)
                    ((Entity)effects.elementAt(k)).flag = 0;

            }
            break;
        }
    }

    private void handlePlayKey(int keyCode, int action)
    {
        // With cheatActive set, key 7 leaves for the menu screen before any other handling.
        if(keyCode == 7 && cheatActive)
        {
            Pinball.instance.display.setCurrent(Pinball.instance.menuScreen);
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
                handleUpAction();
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
        buttonStand.trigger(1);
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
                if(((Entity)pendingEvents.elementAt(j)).flag == 0)
                    return;

            flag = true;
            break;

        case 6: // '\006'
            isDoubleDown = false;
            return;

        case 5: // '\005'
            isSurrendered = false;
            for(int l = 0; l < effects.size(); l++)
                if(((Entity)effects.elementAt(l)).flag == 0)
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
     * Moves flags from 0 to 1 only. true picks pendingEvents and false picks effects; entities in
     * any other state are left as they are.
     */
    private void setFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < pendingEvents.size(); i++)
            {
                Entity entity = (Entity)pendingEvents.elementAt(i);
                if(entity.flag == 0)
                    entity.flag = 1;
            }

        } else
        {
            for(int j = 0; j < effects.size(); j++)
            {
                Entity entity = (Entity)effects.elementAt(j);
                if(entity.flag == 0)
                    entity.flag = 1;
            }

        }
    }

    /**
     * The reverse of setFlippers: flags at 1 go back to 0, and other values are untouched.
     */
    private void clearFlippers(boolean flag)
    {
        if(flag)
        {
            for(int i = 0; i < pendingEvents.size(); i++)
            {
                Entity entity = (Entity)pendingEvents.elementAt(i);
                if(entity.flag == 1)
                    entity.flag = 0;
            }

        } else
        {
            for(int j = 0; j < effects.size(); j++)
            {
                Entity entity = (Entity)effects.elementAt(j);
                if(entity.flag == 1)
                    entity.flag = 0;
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
                    for(Enumeration keys = entity.items.keys(); keys.hasMoreElements();)
                    {
                        Object key = keys.nextElement();
                        Sprite sprite = (Sprite)entity.items.get(key);
                        if(sprite != null)
                            drawShape(g, sprite);
                    }

                }
            }

        }
    }

    /**
     * Colour encodes state: green by default, red for state 2, white for state 3. Shapes other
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
        switch(sprite.shape)
        {
        default:
            break;

        case 1: // '\001'
            // Fixed-point coordinates are converted to pixels before the scroll offset is added.
            g.drawLine(offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getStart().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getStart().y), offsetX + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().x), offsetY + FixedMath.toPixels(((MotionModel)sprite.model).getEnd().y));
            break;

        case 2: // '\002'
            int left = offsetX + FixedMath.toPixels(sprite.model.position.x - ((BoxBody)sprite.model).halfSize(0));
            int top = offsetY + FixedMath.toPixels(sprite.model.position.y - ((BoxBody)sprite.model).halfSize(1));
            int right = offsetX + FixedMath.toPixels(sprite.model.position.x + ((BoxBody)sprite.model).halfSize(0));
            int bottom = offsetY + FixedMath.toPixels(sprite.model.position.y + ((BoxBody)sprite.model).halfSize(1));
            // Math.abs keeps width and height non-negative even if a half size is negative.
            g.drawRect(left, top, Math.abs(right - left), Math.abs(bottom - top));
            break;

        case 3: // '\003'
            int cx = offsetX + FixedMath.toPixels(((SquareBody)sprite.model).position.x);
            int cy = offsetY + FixedMath.toPixels(((SquareBody)sprite.model).position.y);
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
            Level rail = (Level)actionMap.get(key);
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
            if(offsetX + board2.width > 120)
            {
                if(offsetX - board2.width + offsetX - 120 > 240 - scrollX)
                    offsetX -= board2.width + offsetX - 120;
                else
                    offsetX = 240 - scrollX;
            }
            // With width 10 and offsetX -50, the right edge is at -40, so offsetX gains 160 to
            // reach 110 and is then capped at 0.
            if(offsetX + board2.width < 120)
            {
                if(offsetX < 0)
                    offsetX += 120 - (offsetX + board2.width);
                // In this branch offsetX is never left positive.
                if(offsetX > 0)
                    offsetX = 0;
            }
            if(offsetY + board2.height > 160)
            {
                if(offsetY > 320 - elapsed - 66)
                    offsetY -= (offsetY + board2.height) - 160;
                if(offsetY < 320 - elapsed - 66)
                    offsetY = 320 - elapsed - 66;
            }
            if(offsetY + board2.height < 160)
            {
                if(offsetY < -39)
                    offsetY += 160 - (offsetY + board2.height);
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
        Enumeration keys = entity.items.keys();
        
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
            Sprite sprite = (Sprite)entity.items.get(key);
            if(sprite == null)
            {
                continue;
            }
            
            Vec2 velocities[] = (Vec2[])imageTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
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
                    if(entity.typeId == 2028997330 || entity.typeId == -1841199380)
                        strength /= 2;
                    // Later contacts push weaker. Multiplying before dividing keeps precision:
                    // strength 100 at i = 10 gives 100 * 36 / 46 = 78, where dividing first would
                    // give 72. At i = 46 the push is 0.
                    strength *= 46 - i;
                    strength /= 46;
                    // Aims three steps further along the path, capped at the last point, so
                    // contacts near the end all use the final point.
                    push.add(positions[i / 2 + 3 <= 23 ? i / 2 + 3 : 23]);
                    // Only the direction survives normalize. The size comes from the -2 factor and
                    // strength, and the impulse takes three times that.
                    push.normalize();
                    push.scale(-FixedMath.fromInt(2));
                    push.scale(strength);
                    Vec2 impulse = new Vec2();
                    impulse.set(push);
                    impulse.scale(FixedMath.fromInt(3));
                    board2.sprite.applyImpulse(impulse.x, impulse.y);
                    Vec2 correction = new Vec2(board2.sprite.model.position);
                    correction.subtract(origin);
                    correction.multiply(FixedMath.fromInt(46 - i));
                    correction.set(origin);
                    board2.sprite.model.position.add(correction);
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
            for(Enumeration keys = entity.items.keys(); keys.hasMoreElements();)
            {
                Object key = keys.nextElement();
                Sprite sprite = (Sprite)entity.items.get(key);
                if(sprite != null)
                {
                    int i = Integer.parseInt((String)animTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString()));
                    // Only a sprite that has moved is sent back to the first path point. An index
                    // already at 0 is written back unchanged.
                    if(i > 0)
                    {
                        i = 0;
                        Vec2 velocities[] = (Vec2[])imageTable.get((new StringBuffer()).append("").append(sprite.getKey()).toString());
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
                    bumperHandler.trigger(-1);
            } else
            if(keyCode == 7)
            {
                soundOn = false;
                setMode((byte)6);
                if(bumperHandler != null)
                    bumperHandler.trigger(-1);
            }
            break;

        case 10: // '\n'
            scrollList(keyCode, action);
            break;

        case 11: // '\013'
            if(action == 8)
                leaveScreen((byte)2);
            break;

        case 1: // '\001'
            handleKey(keyCode, action);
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
            handleSoftKey(keyCode);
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
                        buttonSplit.trigger(1);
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
            CheatState.unlocked = true;
            dropBonus = 999;
        }
        // Every code below works only once CheatState.unlocked is set.
        if(!CheatState.unlocked)
            return;
        if(textBuffer.toString().equals("77"))
        {
            // Turning on records the ball's pixel position. With board2 null nothing toggles, but
            // the buffer is still cleared.
            if(!cheatActive && board2 != null)
            {
                cheatActive = true;
                cheatX = FixedMath.toPixels(board2.sprite.model.position.x);
                cheatY = FixedMath.toPixels(board2.sprite.model.position.y);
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
                setDifficulty((byte)1);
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
                setDifficulty((byte)3);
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
                setDifficulty((byte)3);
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
                setDifficulty((byte)3);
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
				setDifficulty((byte)3);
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
				setDifficulty((byte)3);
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
                setDifficulty((byte)0);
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
    
    public Hashtable levelTable;
    public Hashtable objectTable;
    public Hashtable effectTable;
    public Vector sprites;
    public Globals board;
    public boolean dirty;
    public static final int KEY_ID = FixedMath.parse("1");
    public int offsetX;
    public int offsetY;
    public int scrollX;
    public int elapsed;
    public Vector pendingEvents = new Vector();
    public Vector effects = new Vector();
    public Ball board2;
    public Hashtable imageTable;
    public Hashtable configTable;
    public Hashtable pathPointsC;
    public Hashtable imageTable2;
    public Hashtable animTable;
    public Hashtable animationTable;
    public Hashtable actionMap;
    public Hashtable actionTable;
    public Hashtable fieldTable;
    public Hashtable layoutTable;
    public byte lastCommand;
    public byte screenState = 0;
    public byte phase2;
    public byte bumperCount;
    public byte mode;
    public byte nextStep;
    public byte phase3;
    public byte animPhase2;
    public byte level2;
    public int score2;
    public boolean cheatActive;
    public int cheatX;
    public int cheatY;
    public boolean soundOn = true;
    public boolean ballLost;
    private byte animPhase;
    private byte animStep;
    public byte direction;
    public TextBlock activeAction;
    public int margin = 12;
    public int layoutY;
    public int dropBonus;
    public boolean canFlip;
    public boolean flipActive;
    public int chainCount;
    public int bonusTimer;
    public boolean isLocked;
    public StringBuffer textBuffer = new StringBuffer();
    public long codeStartTime = 0L;
    public boolean codeTiming;
    public boolean isCancelled;
    public boolean isDoubleDown;
    public boolean isInsurance;
    public boolean isSurrendered;
    public boolean isBlackjack;
    private int frameCounter = 0;
    public PlayerState ballSet;
    public ScoreListener bumperHandler;
    public ScoreListener buttonStand;
    public ScoreListener buttonSplit;
}
