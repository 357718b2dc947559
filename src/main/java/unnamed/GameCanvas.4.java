package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable
{
	private void advanceSprites (Entity entity)
	{
		if (entity != null)
		{
			if (board2 != null)
			{
				if (this.board2.sprite.frozen)
				{
					return;
				}

				Enumeration keys = entity.spriteTable.keys ();
				boolean isBreaking = false;

				while (keys.hasMoreElements ())
				{
					if (isBreaking)
					{
						return;
					}

					Object key = keys.nextElement ();
					Sprite currentSprite;
					if ((currentSprite = (Sprite)entity.spriteTable.get (key)) != null)
					{
						Vec2[] pointsArray = (Vec2[])this.configTable.get (
								new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ());
						Vec2[] originalPointsArray = (Vec2[])this.imageTable2.get (
								new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ());

						MotionModel actor = (MotionModel)currentSprite.model;
						Vec2 spriteCenterPoint = actor.getStart ();

						if (pointsArray != null && originalPointsArray != null)
						{
							// imageTable holds each sprite's path step as a decimal string
							// from 0 to 46. A missing entry makes parseInt throw.
							int animationNumber = Integer.parseInt ((String)this.imageTable.get (
									new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ()));

							// step the sprite along its path until it hits the ball
							while (animationNumber < 46)
							{
								currentSprite.model.addVelocity (pointsArray[animationNumber / 2]);
								currentSprite.model.setPosition (originalPointsArray[animationNumber / 2]);
								currentSprite.model.step ();
								animationNumber += 2;

								if (Body.collides ((QuadBody)currentSprite.model,
										(SquareBody)this.board2.sprite.model))
								{
									// After a collision, the rest of the current sprite is still
									// stored, but the next outer iteration returns. Only one
									// sprite can hit the ball per call.
									isBreaking = true;

									Vector collisionVector = new Vector ();
									Body.collide ((QuadBody)currentSprite.model,
											(SquareBody)this.board2.sprite.model,
											collisionVector);
									BoundsPair collisionPair = (BoundsPair)collisionVector
											.elementAt (0);
									Vec2 direction = new Vec2 (collisionPair.min);
									Vec2 spriteCenter = new Vec2 (spriteCenterPoint.x,
											spriteCenterPoint.y);
									direction.subtract (spriteCenter);

									int offset = direction.length ();
									if (entity.id == -2134082004)
									{
										offset /= 2;
									}
									else if (entity.id == -1733051872)
									{
										offset /= 4;
									}

									// The push weakens the later the hit comes on the path. At
									// step 30 the offset keeps 16/46 of its length.
									offset = offset * (46 - animationNumber) / 46;
									direction.set (originalPointsArray[animationNumber / 2 + 3 > 23
											? 23
											: animationNumber / 2 + 3]);
									direction.normalize ();
									// The scale factor is -(-2), so the direction is doubled, not
									// flipped.
									direction.scale (-FixedMath.fromInt (-2));
									direction.scale (offset);
									Vec2 moveVec = new Vec2 ();
									moveVec.add (direction);
									moveVec.scale (FixedMath.fromInt (3));
									this.board2.sprite.applyImpulse (moveVec.x, moveVec.y);
									Vec2 positionVec = new Vec2 (
											this.board2.sprite.model.velocity);
									positionVec.subtract (spriteCenter);
									// The ball is put back on the line through the sprite centre,
									// at a distance of 46 - step from it, so that it no longer
									// overlaps the sprite.
									positionVec.setLength (-FixedMath.fromInt (46 - animationNumber));
									positionVec.add (spriteCenter);
									this.board2.sprite.model.velocity.set (positionVec);
									this.board2.update ();
									break;
								}
							}

							this.imageTable.put (
									new StringBuffer ().append ("").append (
											currentSprite.getKey ()).toString (),
									new StringBuffer ().append ("").append (animationNumber).toString ());
						}
					}
				}
			}
		}
	}

	private void resetSprites (Entity entity)
	{
		if (entity != null)
		{
			// A stopped ball freezes the sprites in place, with no reset either.
			if (this.board2 != null && this.board2.sprite.frozen)
			{
				return;
			}

			Enumeration keys = entity.spriteTable.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Sprite currentSprite;
				if ((currentSprite = (Sprite)entity.spriteTable.get (key)) != null)
				{
					int animationNumber = Integer.parseInt ((String)this.imageTable.get (
							new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ()));

					if (animationNumber > 0)
					{
						animationNumber = 0;

						Vec2[] pointsArray = (Vec2[])this.configTable.get (
								new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ());
						Vec2[] originalPointsArray = (Vec2[])this.imageTable2.get (
								new StringBuffer ().append ("").append (currentSprite.getKey ()).toString ());

						// Sprites are reset only if they have moved, and they go back to the first
						// path point and orientation.
						currentSprite.model.addVelocity (pointsArray[0]);
						currentSprite.model.setPosition (originalPointsArray[0]);
						currentSprite.model.step ();
					}

					this.imageTable.put (
							new StringBuffer ().append ("").append (currentSprite.getKey ()).toString (),
							new StringBuffer ().append ("").append (animationNumber).toString ());
				}
			}
		}
	}

	/**
	 * Entities in state 1 advance along their path and those in state 0 return to its start.
	 * Nothing moves while board2 is null.
	 */
	private void updateItems ()
	{
		if (pendingEvents != null)
		{
			for (int i = 0; i < pendingEvents.size (); ++i)
			{
				Entity entity;
				if ((entity = (Entity)pendingEvents.elementAt (i)) != null)
				{
					if (this.board2 != null)
					{
						if (entity.state == 1)
						{
							advancePath (entity);
						}
						else if (entity.state == 0)
						{
							resetPath (entity);
						}
					}
				}
			}
		}

		if (effects != null)
		{
			for (int i = 0; i < effects.size (); ++i)
			{
				Entity entity;
				if ((entity = (Entity)effects.elementAt (i)) != null)
				{
					if (this.board2 != null)
					{
						if (entity.state == 1)
						{
							advanceSprites (entity);
						}
						else if (entity.state == 0)
						{
							resetSprites (entity);
						}
					}
				}
			}
		}
	}

	private void drawObjectLayer (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.items != null)
		{
			// Hashtable order is unspecified, so overlapping entities within one layer have no
			// fixed draw order. State 3 draws statically, and states 4 and 5 draw animated.
			Enumeration keys = this.items.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.items.get (key)) != null)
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

	private void drawHudLayer (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.fieldTable != null)
		{
			Enumeration keys = this.fieldTable.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.fieldTable.get (key)) != null)
				{
					if (entity.state == 3)
					{
						entity.draw (graphics, x, y);
					}
				}
			}
		}
	}

	private void drawFgLayer (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.effectTable != null)
		{
			Enumeration keys = this.effectTable.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.effectTable.get (key)) != null)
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

	private void drawBgLayer (Graphics graphics, int x, int y)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.actionTable != null)
		{
			Enumeration keys = this.actionTable.keys ();

			while (keys.hasMoreElements ())
			{
				Object key = keys.nextElement ();
				Entity entity;
				if ((entity = (Entity)this.actionTable.get (key)) != null)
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
			// If the image fails to load, background2 keeps its earlier value (null the first
			// time) and the renderer is still built with it.
			this.background2 = Image.createImage ("/res/display.png");
		}
		catch (IOException e)
		{

		}

		this.bgSprite = null;
		this.bgSprite = new BallModel ("/res/display.dat", this.background2);
	}

	private void drawStatusBar (Graphics g)
	{
		g.setClip (0, 0, 240, 0 + 27);
		g.setColor (this.background);
		g.fillRect (0, 0, 240, 27);
		// A negative nextPhase skips the phase content, but the banner and scanlines are always
		// drawn.
		if (this.nextPhase >= 0)
		{
			switch (this.phase)
			{
				case -99:
				{
					paintScore (g);
					break;
				}
				case -98:
				{
					paintMessage (g);
					break;
				}
				case 23:
				{
					drawIntro (g);
					break;
				}
				case 24:
				{
					drawMenu (g);
					break;
				}
				case 25:
				{
					drawIntro (g);
					drawTimer (g);
					break;
				}
				case 26:
				{
					drawIntro (g);
					drawBonusCounter (g);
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
	 * lastPhase records the script being left so that script 20 can return to it. The first step
	 * runs at once.
	 */
	private void setScriptIndex (byte ph)
	{
		lastPhase = nextPhase;
		nextPhase = ph;
		scriptPos = 0;

		runScript ();
	}

	private void runScript ()
	{
		if (nextPhase >= 0)
		{
			if (moveQueue != null)
			{
				if (bgSprite != null)
				{
					if (moveQueue.size () > 0)
					{
						// Each moveQueue entry is one script: a flat array of pairs, a phase code
						// as a string followed by its arguments. The arguments are int[][] for
						// phase 36 and byte[][] for every other phase. nextPhase indexes this
						// vector.
						Object[] curPhase = (Object[])moveQueue.elementAt (nextPhase);
						// Per-step counters are cleared before every step. tickScript measures the
						// wait against them.
						cellHeight = 0;
						scriptArg = 0;
						imageReady = false;
						isOver = false;

						if (curPhase != null)
						{
							if (scriptPos < curPhase.length)
							{
								phase = (byte)Byte.parseByte ((String)nextScriptArg (curPhase));
								byte bytes[][] = null;
								int ints[][] = null;

								if (phase != 36)
								{
									bytes = (byte[][])(byte[][])nextScriptArg (curPhase);
								}
								else
								{
									ints = (int[][])(int[][])nextScriptArg (curPhase);
								}

								switch (phase)
								{
									case 23:
									{
										byte value = bytes[0][0];
										scriptArg = bytes[0][1];

										if (bgSprite != null)
										{
											bgSprite.setFrame (value);
										}
										break;
									}

									case 24:
									{
										byte value = bytes[0][0];
										scriptArg = bytes[0][1];

										if (value == 0)
										{
											// This needs labelRow and lastKey to be valid indexes
											// into cityNames. Nonzero values index titles from 1.
											setTitle (Strings.cityLabel + " "
													+ cityNames[labelRow][lastKey]);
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
										scriptArg = bytes[0][0];
										break;

									case 36:
										if (ints != null)
										{
											cursorY = ints[0][0];
											scriptArg = ints[0][1];
										}
										break;

									case 28:
									{
										byte n = bytes[0][0];
										// A negative target restarts the current script. Each jump
										// re-enters runScript recursively.
										byte ph = (byte)(n >= 0 ? n : nextPhase);
										setScriptIndex (ph);
										break;
									}
								}
							}
							else
							{
								// At the end of a script, 16 switches to the score display, 7
								// chains to script 46, 20 returns to the previous script, and any
								// other script loops.
								if (nextPhase == 16)
								{
									this.phase = -99;
									this.menuPosition = 0;
									this.animTick = 0;
								}
								else if (nextPhase == 7)
								{
									setScriptIndex ((byte)46);
								}
								else if (nextPhase == 20)
								{
									setScriptIndex (lastPhase);
								}
								else
								{
									setScriptIndex (nextPhase);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * cellHeight counts ticks against scriptArg, and a negative scriptArg holds the step forever.
	 * With scriptArg 3, the step advances on the fourth tick.
	 */
	private void tickScript ()
	{
		switch (phase)
		{
			case 23:
			{
				// Phase 23 starts counting only once drawIntro reports the renderer finished.
				if (this.imageReady)
				{
					if (scriptArg >= 0)
					{
						if (cellHeight >= scriptArg)
						{
							runScript ();
						}
						else
						{
							++cellHeight;
						}
					}
				}
				break;
			}

			case 24:
			{
				if (isOver)
				{
					if (scriptArg >= 0)
					{
						if (cellHeight >= scriptArg)
						{
							runScript ();
						}
						else
						{
							++cellHeight;
						}
					}
				}
				else if (menu != null)
				{
					// A multi-line menu scrolls one notch every 51 ticks until the scroller
					// reports the end. A single line finishes at once.
					if (menu.lines.length > 1)
					{
						if (this.menuDelay < 50)
						{
							++this.menuDelay;
						}
						else
						{
							isOver = menu.sprite.nextFrame ();
							this.menuDelay = 0;
						}
					}
					else
					{
						isOver = true;
					}
				}
				break;
			}

			case 25:
			case 26:
			case 27:
			case 36:
			{
				if (scriptArg >= 0)
				{
					if (cellHeight >= scriptArg)
					{
						runScript ();
					}
					else
					{
						++cellHeight;
					}
				}
				break;
			}
		}
	}

	/**
	 * Arguments must be read in the order the script data stores them.
	 */
	private Object nextScriptArg (Object[] phase)
	{
		Object value;
		value = phase[scriptPos];
		++scriptPos;
		return value;
	}

	private void drawMenu (Graphics g)
	{
		if (this.menu != null)
		{
			int height = this.phase3 == 7 ? 51 : 27;
			g.setClip (0, 0, 176, height);
			if (this.menu.lines.length > 1 && this.menu.lines.length < 3)
			{
				if (this.phase3 == 7)
				{
					this.menu.draw (g, 32, 13);
				}
				else
				{
					this.menu.draw (g, 32, 1);
				}
			}
			else if (this.menu.lines.length >= 3)
			{
				// Three or more lines are centred vertically in the strip. Two lines use fixed
				// offsets, and one line is centred alone.
				this.menu.draw (g, 32, 1 + (height - this.menu.lines.length * UiConstants.fontHeight) / 2);
			}
			else
			{
				this.menu.draw (g, 32, 1 + (height - UiConstants.fontHeight) / 2);
			}
			g.setClip (0, 0, 240, 320);
		}
	}

	private void drawScoreCounter (Graphics graphics)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.background3 != null)
		{
			String scoreStr = null;

			int digitsWidth = 0;
			if (this.phase == 36)
			{
				// Phase 36 shows cursorY in place of score.
				digitsWidth = this.digitsWidth (this.cursorY, 2);

				scoreStr = new StringBuffer ().append ("").append (this.cursorY).toString ();
			}
			else
			{
				digitsWidth = this.digitsWidth (this.score, 2);

				scoreStr = new StringBuffer ().append ("").append (this.score).toString ();
			}
			// This centres the number in the 176-pixel area starting at x 32. A width of 40 gives
			// x = 100.
			this.drawDigits (graphics, this.background3, scoreStr, 32 + (176 - digitsWidth) / 2,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
		}
	}

	private void drawBonusCounter (Graphics graphics)
	{
		graphics.setClip (0, 0, 240, 320);

		if (this.background3 != null)
		{
			int digitsWidth = this.digitsWidth (this.score2, 2);
			String number = new StringBuffer ().append ("").append (this.score2).toString ();

			// left
			this.drawDigits (graphics, this.background3, number, 32,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
			// right
			this.drawDigits (graphics, this.background3, number, 208 - digitsWidth,
					(27 - this.digitHeight) / 2, this.digitWidth, this.digitHeight, 2);
		}
	}

	private boolean drawIntro (Graphics graphics)
	{
		graphics.setClip (0, 0, 176, 27);
		if (this.bgSprite != null)
		{
			this.imageReady = this.bgSprite.draw (graphics, 120, 0);
		}
		else
		{
			// Without a renderer, the intro counts as finished at once.
			this.imageReady = true;
			if (this.nextPhase != 5)
			{
				paintScore (graphics);
			}
		}
		// Finishing the intro of script 5 enters the bonus round with cleared counters.
		if (this.imageReady && this.nextPhase == 5)
		{
			this.phase3 = 8;
			this.bonusCount = 0;
			this.cardsDealt = 0;
			this.cardsLeft = 0;
			setTitle (Strings.bonusMessage);
		}
		return this.imageReady;
	}

	private void drawTimer (Graphics g)
	{
		g.setClip (0, 0, 240, 320);

		if (this.background3 != null)
		{
			// Elapsed time in whole seconds, truncated by integer division.
			int digitsWidth = digitsWidth ((int)((this.duration - this.startTime) / 1000L), 2);
			String number = new StringBuffer ().append ("")
					.append ((this.duration - this.startTime) / 1000L).toString ();

			// left
			drawDigits (g, this.background3, number, 32, (27 - this.digitHeight) / 2, this.digitWidth,
					this.digitHeight, 2);

			// right
			drawDigits (g, this.background3, number, 208 - digitsWidth, (27 - this.digitHeight) / 2,
					this.digitWidth, this.digitHeight, 2);
		}
	}

	/**
	 * Digits are cut from a horizontal strip image with one cell per digit, and a string starting
	 * with "-" draws nothing at all.
	 */
	private void drawDigits (Graphics g, Image image, String numString, int anchorX, int anchorY,
			int offsetX, int offsetY, int digitGap)
	{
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

		if (numString.equals ("0"))
		{
			g.setClip (anchorX, anchorY, spriteoffsetX, spriteoffsetY);
			g.drawImage (image, anchorX, anchorY, 0);
		}
		else
			for (int i = 0; i < stringLength; i++)
			{
				// With comma always i + 1, this reads the single character at i.
				int digit = Integer.parseInt (numString.substring (i, comma));

				// The strip is shifted left by one cell width per digit value and clipped to the
				// pen position, so only that digit's cell shows. For a width of 10 and digit 7,
				// the image is drawn at x - 70 and clipped to [x, x + 10).
				int px = x - spriteoffsetX * digit;

				g.setClip (px + spriteoffsetX * digit, anchorY, spriteoffsetX, spriteoffsetY);
				g.drawImage (image, px, anchorY, 0);

				comma += 1;
				// The pen moves by digitGap + width - 1, so a gap of 2 and a width of 10 step 11
				// pixels.
				x += digitGap + spriteoffsetX - 1;

				// Commas come after the first group and then after every three digits.
				// groupingStartIndex gives 1 for "1234567", which prints as 1,234,567, and 3 for
				// "123456", which prints as 123,456.
				if (i + 1 < stringLength && i + 1 >= groupingStartIndex)
				{
					if ((i + 1 - groupingStartIndex) % 3 == 0)
					{
						g.setClip (0, 0, 240, 320);
						// The comma sits on the digit baseline, using commaWidth as its height.
						// The clip is widened first so the comma is not cut by the last digit's
						// clip.
						g.drawImage (this.commaImage, x,
								anchorY + this.digitHeight - this.commaWidth, 0);

						x += this.commaWidth;
					}
				}
			}

		g.setClip (0, 0, 240, 320);
	}

	private int digitsWidth (int i, int digitGap)
	{
		String string = new StringBuffer ().append ("").append (i).toString ();
		int length = string.length ();

		int result;

		// The comma count is (length - 1) / 3 in effect: one for 4 to 6 digits, two for 7 to 9.
		// With width 10 and gap 2, 1234 measures 4 * 12 + commaWidth.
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
	 * Gives the length of the leading digit group, which is always between 1 and 3.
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

	public final void handleEvent (Actor sp)
	{
		int value = sp.id;
		// A dormant linked sprite is woken by its first event.
		if (sp.linkedSprite != null && sp.linkedSprite.state == 0)
		{
			sp.linkedSprite.activate ();
		}

		if (value == -1209005715)
		{
			this.bonusFlag = true;
		}

		if (value == -1214345623)
		{
			this.extraFlag = true;
		}

		refreshMatches (sp.linkedSprite, 0, sp);

		// Hashtable.contains checks values, not keys.
		if (this.objectTable.contains (sp.linkedSprite))
		{
			Sprite sprite = sp.linkedSprite;
			Effect effect = (Effect)this.actionMap.get (new StringBuffer ().append ("").append (
					sprite.linkId).toString ());
			int translation = 0;

			int g = FixedMath.add (PhysicsWorld.gravity.length (), this.board2.sprite.mass);
			// The effect's translation is (|gravity| + mass) * 0.05 in fixed point.
			translation = FixedMath.mul (g, FixedMath.parse ("0.05"));

			this.board2.sprite.startEffect (effect, this.board2.sprite.velocity.length (), translation);

			setCursorFromPath (effect);
		}
		else if (this.layoutTable.contains (sp.linkedSprite))
		{
			if (this.lives != -1)
			{
				// lives holds the event id queued by queueEvent, not a count. Clearing it to -1
				// allows one mode switch per queued id.
				if (this.layoutTable.containsKey (new StringBuffer ().append ("").append (this.lives)
						.toString ()))
				{
					if (sp.linkedSprite != null)
					{
						// Side 0 switches the ball from layerMask 1 to 2, and side 1 switches it back.
						if (sp.linkedSprite.side == 0)
						{
							if (this.board2.sprite.layerMask == 1)
							{
								this.board2.sprite.layerMask = 2;

								this.lives = -1;
							}
						}
						else if (sp.linkedSprite.side == 1)
						{
							if (this.board2.sprite.layerMask == 2)
							{
								this.board2.sprite.layerMask = 1;
								this.lives = -1;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This relaunches the actor along the cursor direction at its current speed. setCursorFromPath
	 * must have set cursor first.
	 */
	public final void prepareEvent (Actor sprite)
	{
		sprite.reset ();
		int dist = sprite.velocity.length ();
		cursor.toUnit ();
		cursor.scale (dist);
		sprite.push (cursor.x, cursor.y, 0);
		sprite.layerMask = 1;
	}

	public final void queueEvent (Actor sp)
	{
		int value = sp.id;

		if (this.layoutTable.containsKey (new StringBuffer ().append ("").append (value).toString ()))
		{
			this.lives = value;
		}

		sp.linkedSprite.triggered = true;
	}

	/**
	 * The cursor becomes the direction of the last path segment, so the path needs at least two
	 * points.
	 */
	private void setCursorFromPath (Observer path)
	{
		Vec2[] points = path.points;
		cursor = null;
		cursor = new Vec2 (FixedMath.sub (points[points.length - 1].x, points[points.length - 2].x),
				FixedMath.sub (points[points.length - 1].y, points[points.length - 2].y));
	}

	private void readSection (Sprite sprite, DataInputStream dis)
	{
		try
		{
			if (sprite != null)
			{
				Object[][][] todoEventsEntryList = new Object[modeOrder.length][][];
				Object[][][] observersEventsEntryList = new Object[modeOrder.length][][];
				boolean empty = true;

				for (int i = 0; i < modeOrder.length; i++)
				{
					int numberOfEvents = dis.readShort ();
					if (numberOfEvents <= 0)
					{
						todoEventsEntryList[i] = null;
						observersEventsEntryList[i] = null;
					}
					else
					{
						empty = false;

						if (numberOfEvents > 0)
						{
							Object[][] curTodoEventsVector = new Object[numberOfEvents][];
							Object[][] curObserversEventsVector = new Object[numberOfEvents][];

							for (int j = 0; j < numberOfEvents; j++)
							{
								// For this event id, the first list becomes a script in moveQueue
								// and the second is read only to keep the stream aligned. The
								// stored slots stay null.
								if (sprite.id != -1470348462)
								{
									curTodoEventsVector[j] = readActions (dis);
									curObserversEventsVector[j] = readActions (dis);
								}
								else
								{
									// this sprite's events feed the script queue instead
									Object[] scriptEvents = readActions (dis);
									moveQueue.addElement (scriptEvents);

									readActions (dis);
								}
							}

							todoEventsEntryList[i] = curTodoEventsVector;
							observersEventsEntryList[i] = curObserversEventsVector;
							// Sprites with events for mode index 1 are also added to history.
							if (i == 1 && numberOfEvents > 0)
							{
								history.addElement (sprite);
							}
						}
					}
				}
				// If every count is zero, nothing is stored for the sprite.
				if (empty)
				{
					todoEventsEntryList = null;
					observersEventsEntryList = null;
				}
				if (todoEventsEntryList != null)
				{
					this.levelTable.put (
							new StringBuffer ().append ("").append (sprite.id).toString (),
							todoEventsEntryList);
				}
				if (observersEventsEntryList != null)
				{
					this.conditionTable.put (
							new StringBuffer ().append ("").append (sprite.id).toString (),
							observersEventsEntryList);
				}
			}
			else
			{
				// With no sprite, the same bytes are still consumed so the next section starts at
				// the right place.
				for (int i = 0; i < modeOrder.length; i++)
				{
					int numberOfEvents = dis.readShort ();
					for (int j = 0; j < numberOfEvents; j++)
					{
						readActions (dis);
						readActions (dis);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, which leaves the stream partway through the
			// section.
			logMessage ("readEvent error");
			e.printStackTrace ();
		}
	}
}
