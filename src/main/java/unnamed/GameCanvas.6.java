package unnamed;
import com.nokia.mid.ui.FullCanvas;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameCanvas extends FullCanvas implements Runnable
{


	private void runScript(Sprite sprite, int action_type_code, Actor element)
	{
		try
		{
			Object sub_array[] = null;
			Sprite elem;
			if (element != null)
				elem = element.linkedSprite;
			else
				elem = sprite;
			String s;
			int code = elem.getKey();
			s = new StringBuffer().append("").append(code).toString();
			// Scripts are keyed by the element's code as a decimal string. The action type selects
			// an array of action lists.
			Object levelMap[][][] = (Object[][][]) levelTable.get(s);
			Object actions[][] = null;
			if (levelMap != null)
				actions = levelMap[action_type_code];
			if (actions != null && actions.length > 0)
			{
				for (int i1 = 0; i1 < this.actions.size(); i1++)
				{
					conditionIndex = 0;
					// Entries in this.actions are decimal strings naming which action lists to
					// run, in order.
					sub_array = actions[Integer.parseInt((String) this.actions.elementAt(i1))];
					if (sub_array != null)
					{
						// Each list is flat: an opcode stored as a decimal string, then usually
						// one operand array. conditionIndex is a field, so the catch below can log
						// where a failing script stopped.
						while (conditionIndex < sub_array.length)
						{
							byte instruction = 0;
							try
							{ 
								instruction = Byte.parseByte((String) (sub_array[conditionIndex]));
								conditionIndex++;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

							int target;
							byte targetState;
							Sprite targetWidget;

							switch (instruction)
							{
							case 0:
								byte sub1[][];
								sub1 = ( byte[] [] ) sub_array[conditionIndex];
								conditionIndex = (short) (conditionIndex + 1);
								setTurnState((byte) sub1[0][0]);
								break;


					case 1:   //добавить бонус времени
						int sub2[][];
						sub2 = ( int[][]) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub2!=null)board2.addTimeBonus(sub2[0][0], sub2[0][1]);
						break;
					case 2:  //Добавить очков
						int sub[][];
						sub = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub!=null)addScore(sub[0][0]);
						break;
					case 3:     // поменять состояние спрайта из одного из списков
						int sub3[][];
						sub3 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub3!=null)
							for(int k=0; k<sub3.length; k++)				
							{
								target = sub3[k][1];
								targetState = (byte)sub3[k][2];
								// Script states 0, 1 and 2 are stored as 2, 3 and 4. Any other
								// value passes through unchanged.
								switch(targetState)
								{
								case 0:
									targetState = 2;
									break;						
								case 1:
									targetState = 3;							
									break;				
								case 2:
									targetState = 4;							
									break;				
								}
								// The first column picks the store: 0 fieldTable, 1 actionTable, 2
								// effectTable, 3 the sprites Vector.
								switch(sub3[k][0])
								{
									case 0:								
										setTertiarySpriteState(target, targetState);
										break;					
									case 1:
										setSecondarySpriteState(target, targetState);
										break;
									case 2:
										setQuaternarySpriteState(target, targetState);
										break;
									case 3:
										findSprite(target).state = targetState;
										break;				
								}
							}						
						break;
					case 4:     // поменять состояние спрайта из списка виджетов
						int sub4[][];
						sub4 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub4!=null)
							for(int k=0; k<sub4.length; k++)				
							{						
								targetWidget = findWidget(sub4[k][0]);
								if (targetWidget != null) targetWidget.state = (byte)sub4[k][1];							
							}						
						break;
					case 5:     // поменять индекс скрипта
						byte sub6[][] ;
						sub6 = ( byte[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						byte newScriptIndex = (byte) sub6[0][0];
						setScriptIndex(newScriptIndex);
						break;
					case 6:
						byte sub7[][] ;
						sub7 = ( byte[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						level2 = (byte) sub7[0][0];
						break;
					case 7:    // поменять состояние объекта или всех объектов
						int sub8[][] ;
						sub8 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub8!=null)
							for(int k=0; k<sub8.length; k++)
							{					
								target = sub8[k][0];
								targetState = (byte)sub8[k][1];
								switch(targetState)
								{
									case 0:
										targetState = 2;
										break;						
									case 1:
										targetState = 3;							
										break;				
									case 2:
										targetState = 4;							
										break;				
								}
								// A target of -1 applies the state to every object instead of one.
								if(target!=-1)setMainSpriteState(target, targetState);
								else setAllStates(targetState);
								
							}
						break;
					case 8:
						int sub9[][] ;
						sub9 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub9!=null)
							for(int k=0; k<sub9.length; k++)
							{					
								targetWidget = findWidget(sub9[k][0]);
								if(targetWidget!=null)targetWidget.minValue = FixedMath.fromInt(sub9[k][1]);

							}
						break;
					case 9:
						int sub10[][] ;
						sub10 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub10!=null)
							for(int k=0; k<sub10.length; k++)
							{					
								targetWidget = findWidget(sub10[k][0]);
								if(targetWidget!=null)targetWidget.maxValue = FixedMath.fromInt(sub10[k][1]);
							}
						break;
					case 10:    //Показать анимацию виджета
						int sub11[][] ;
						sub11 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
							for(int k=0; k<sub11.length; k++)
							{					
							   targetWidget = findWidget(sub11[k][0]);
							   if(targetWidget!=null)targetWidget.playAnimation((byte) (sub11[k][1]));
							}

						break; 
				case 11:    //Показать анимацию спрайта
					int sub12[][] ;
						sub12 = ( int[][] ) sub_array[conditionIndex];
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
							for(int k=0; k<sub12.length; k++)
							{					
								Actor actor2 = findWidget(sub12[k][0]);
								byte t2 = (byte)sub12[k][1];
								// Animation states are shifted by one instead: 0, 1 and 2 become
								// 1, 2 and 3.
								switch(t2)
								{
									case 0:
										t2 = 1;
										break;						
									case 1:
										t2 = 2;							
										break;				
									case 2:
										t2 = 3;							
										break;				
								}
								if(actor2!=null)
									actor2.subState = t2;
							}

						break;
					case 12:    //обнулить время анимации виджета
						sub11 = ( int[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
						for(int k=0; k<sub11.length; k++)
						{				
							targetWidget = findWidget(sub11[k][0]);
							if(targetWidget != null) targetWidget.resetAnimation();
						}

						break;
					case 13:    //установить шарик в указанную точку
						sub12 = ( int[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
						{
							// Coordinates pass through their decimal text into FixedMath, e.g. 40
							// becomes "40".
							String xs = new StringBuffer().append("").append(sub12[0][0]).toString();
							String ys = new StringBuffer().append("").append(sub12[0][1]).toString();
							board2.sprite.setPosition(new Vec2(FixedMath.parse(xs),FixedMath.parse(ys)));
						}
				break;
					case 14:    //начать отсчет
						sub11 = ( int[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub11!=null)
							startTimer((long) (sub11[0][0]*1000));
					break;
					case 15:    //установить/снять 
						sub7 = ( byte[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						bumperCount = (byte)sub7[0][0];
						break;
					case 16:    //установить/снять 
						sub7 = ( byte[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						mode = (byte)sub7[0][0];
						break;
					case 17:   
						if(lastKey == -1)
						{
							conditionIndex++;
							// For every lastKey-gated opcode, return leaves the whole method, not
							// just this list. The remaining instructions and later lists are
							// skipped, and triggered stays set.
							return;
						}
						
						sub12 = ( int[][] ) sub_array[conditionIndex] ;
						conditionIndex = (short) (conditionIndex + 1);
						if(sub12!=null)
						{
							// кидаем шарик
							int ballType = sub12[0][0];
							// Operand layout: ballType, iX, iY, x, y, nextState, angle.
							int iX = sub12[0][1];
							int iY = sub12[0][2];
							String Xs = new StringBuffer().append("").append(sub12[0][3]).toString();
							String Ys = new StringBuffer().append("").append(sub12[0][4]).toString();
							nextState = sub12[0][5];
							int angle = sub12[0][6];

							board2.velocity = new Vec2(FixedMath.parse(Xs),FixedMath.parse(Ys));

							// Only ballType -1 or higher changes the script index. Lower values
							// keep the current one.
							if(ballType>=-1)
								setScriptIndex((byte)ballType);
							Actor targetTile = null;
							int tX = 0;
							int tY = 0;
							// The target point depends on the element's code. A code not listed
							// here launches toward 0,0.
							switch(code)
							{
							case 1424022587:
								tX = 180;
								tY = 260;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.minValue = FixedMath.parse("-1");
								}							
								break;
							case 1633502098:
								tX = 32;
								tY = 219;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.minValue = FixedMath.parse("-1");
								}
								break;
							case -1263613789:
								tX = 155;
								tY = 120;
								if(cursorWidget!=null)
								{
									cursorWidget.minValue = FixedMath.parse("-1");
								}
								break;
							case 169783816:
								tX = 27;
								tY = 292;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.minValue = FixedMath.parse("-1");
								}
								break;

							case -1981960918:
								tX = 4;
								tY = 262;
								break;

							case -1698465452:
								tX = 191;
								tY = 311;
								if(rightTile!=null)
								{
									targetTile = rightTile;
									targetTile.minValue = FixedMath.parse("-1");
								}					
								break;
							case -1669908746:
								tX = 79;
								tY = 170;
								if(playerWidget!=null)
								{
									targetTile = playerWidget;
									targetTile.minValue = FixedMath.parse("-1");
								}
								break;
							}
							board2.release(angle, iX, iY, tX, tY);					
							if(buttons!=null)				
							{
								for(int k=0; k<buttons.length; k++)				
								{
									buttons[k].state = 1;
								}
							}
						}

						break;
				case 18:    //обнулить время анимации шарика
					sub12 = ( int[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub12!=null)
						board2.resetAnimation();
					break;
				case 19:    //Отнять время из оставшегося
					sub11 = ( int[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub11!=null)
					{
						// Moves startTime back by whole seconds, e.g. 3 shifts it by 3000 ms.
						long inc = sub11[0][0]*1000;
						startTime -= inc;
					}
					break;
				case 20:    //установить нужный шаг
					sub7 = ( byte[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					nextStep = (byte) sub7[0][0];
					break;
				case 21:    //Ранг
					sub7 = ( byte[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					rank = (byte) sub7[0][0];
					break;
				case 22:    //Выпало объектов
					sub7 = ( byte[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					dropCount = (byte) sub7[0][0];
					break;
				case 29:    //сбросить время блокировки таймера у виджета
					sub4 = ( int[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub4!=null)
					{
						for(int k=0; k<sub4.length; k++)				
						{
							int spriteCode =sub4[k][0];
							// A code of -1 clears every widget's block timer rather than one.
							if(spriteCode!=-1)
							{
								Sprite widget = findWidget(spriteCode);
								if(widget!=null)widget.blockTimer = 0;
							}
							else
							{
								clearTimers();
							}
						}
					}
					break;
				case 30:    //сбросить время блокировки таймера попаданий у виджета
					sub4 = ( int[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub4!=null)
					{
						for(int k=0; k<sub4.length; k++)				
						{
							int spriteCode =sub4[k][0];
							// A code of -1 clears every hit count rather than one widget's timer.
							if(spriteCode!=-1)
							{
								Sprite widget = findWidget(spriteCode);
								if(widget!=null)widget.amount = 0;
							}
							else
							{
								clearHitCounts();
							}
						}
					}
					break;
				case 31:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					// Opcodes 31, 32, 37, 38, 39, 41 and 42 read no operand but still step past
					// one slot, so scripts must put a placeholder after them.
					conditionIndex = (short) (conditionIndex + 1);
					if (board2!=null)
						board2.bounces++;
					break;
				case 32:    //добавить бонусы в класс шарика
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// multiplier is capped at 10.
					if (board2!=null && board2.multiplier<10)
					{
						board2.multiplier++;
					}
					break;
				case 33:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					byte N[][];
					N = ( byte[] [] ) sub_array[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					byte  entityType = (byte) N[0][0];
					Random random = new Random();
					int r = 0;
					if(entityType>=0)
						r = entityType;					
					else
					{
						r = random.nextInt();
						// nextInt() % 5 lies in -4..4, and abs folds it to 0..4. An explicit
						// entityType of 5 or more matches no branch, but its operand is still
						// consumed.
						r =  Math.abs(r%5);
					}
					switch(r)
					{
					case 0:
						setScriptIndex((byte)6);
						setMainSpriteState(-1975016202, (byte)4);
						setMainSpriteState(-1772968300, (byte)4);
						startTimer(30000L);
						nextStep = 1;
						break;
					case 1:
						setScriptIndex((byte)10);
						setMainSpriteState(1610963651, (byte)4);
						setMainSpriteState(1860627295, (byte)4);
						startTimer(30000L);
						nextStep = 11;
						break;
					case 2:
						setScriptIndex((byte)14);
						setMainSpriteState(824485276, (byte)4);
						startTimer(30000L);
						nextStep = 31;
						targetWidget = findWidget(-279726673);
						if(targetWidget!=null) targetWidget.blockTimer = 0;
						break;
					case 3:
						setMainSpriteState(-1772968300, (byte)4);
						startTimer(10000L);
						nextStep = 21;
						setScriptIndex((byte)22);
						targetWidget = findWidget(-1470348462);
						if(targetWidget!=null) targetWidget.blockTimer = 0;
						break;
					case 4:
						setMainSpriteState(1610963651, (byte)4);
						startTimer(20000L);
						nextStep = 41;
						setScriptIndex((byte)26);
						break;
					}
					break;
				case 34:  
					sub12 = ( int[][] ) sub_array[conditionIndex] ;
					conditionIndex = (short) (conditionIndex + 1);
					if(sub12!=null)
					{
						int points = sub12[0][0];
						score2-=points;
						// score2 never drops below zero.
						if(score2<0)score2 = 0;
					}			
					break;
				
				case 35:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					
					N = ( byte[] [] ) sub_array[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					byte destination = (byte) N[0][0];
					switch(destination)
					{
					case 0:
						initCells();
						phase3 = 7;
						break;
					case 1:
						initChoices();
						phase3 = 10;
						break;
					}
					
					break;
				case 37:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					showHint();
					break;
				case 38:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					if(board2!=null)
						board2.frames++;
					break;
				case 39:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
			        if(board2!=null)
			        	board2.holdTicks++;
					break;
				case 40:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					N = ( byte[] [] ) sub_array[conditionIndex];
					conditionIndex = (short) (conditionIndex + 1);
					byte  buttonIndex = (byte) N[0][0];
					// buttonIndex comes straight from the script and must be a valid index into
					// buttonArray.
					if (buttonArray!=null)
						buttonArray[buttonIndex].play(1);
					break;
				case 41:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					GameCanvas main = this;
					main.setQuaternarySpriteState(-308403130, (byte) 2);
					phase2 = 0;
					bumperCount = 0;
					resetHits();
					// lastKey is a column into cityCodes[labelRow]. cityCodes has two rows of
					// nine, so labelRow must be 0 or 1 and lastKey 0..8. The current entry gets
					// state 3, and the next gets 4 only if cityNames[labelRow] has one.
					main.setQuaternarySpriteState(cityCodes[labelRow][lastKey], (byte) 3);
					if((lastKey+1)<=(cityNames[labelRow].length-1))main.setQuaternarySpriteState(cityCodes[labelRow][lastKey + 1], (byte) 4);					
					break;
				case 42:
					if(lastKey == -1)
					{
						conditionIndex++;
						return;
					}
					conditionIndex = (short) (conditionIndex + 1);
					// After this, every lastKey-gated opcode ends the script at once until lastKey
					// is set again.
					lastKey = -1;
					main = this;
					main.setQuaternarySpriteState(-1, (byte) 2);
					break;
				}
						}
					}
				}

				// triggered is cleared only when every list ran to the end.
				if (elem != null)
					elem.triggered = false;
			}
		}
		catch (Exception e)
		{
			logMessage(new StringBuffer().append("doEvent error ").append(conditionIndex).toString());
			e.printStackTrace();
		}
	}

	/**
	 * Linear search of discardPile by id. Null slots are skipped, and null is returned when
	 * nothing matches or the array is absent.
	 */
	public final Sprite findWidget(int i)
	{
		if (discardPile != null)
			for (int j = 0; j < discardPile.length; j++)
			{
				Sprite p = null;
				if ((p = discardPile[j]) != null && p.id == i)
					return p;
			}
		return null;
	}

	/**
	 * Searches the sprites Vector by id. Null is returned if none matches.
	 */
	private Entity findSprite(int i)
	{
		if (sprites != null)
			for (int j = 0; j < sprites.size(); j++)
			{
				Entity sprite = (Entity) sprites.elementAt(j);
				if (sprite.id == i)
					return sprite;
			}

		return null;
	}

	private Entity findSpriteInMain(int i)
	{
		if (items != null)
			return (Entity) items.get(new StringBuffer().append("").append(i).toString());
		else
			return null;
	}

/**
 * items must be non-null here. Unlike the other setters, this one keeps the prior state in
 * previousState.
 */
public final void setMainSpriteState(int i, byte state)
	{
		Entity sprite = (Entity) items.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
		{
			sprite.previousState = sprite.state;
			sprite.state = state;
		}
	}

	private Entity findSpriteInTertiary(int i)
	{
		if (fieldTable != null)
			return (Entity)  fieldTable.get(new StringBuffer().append("").append(i).toString());
		else
			return null;
	}

	/**
	 * actionTable must be non-null. An unknown id is ignored.
	 */
	private void setSecondarySpriteState(int i, byte state)
	{
		Entity sprite = (Entity) actionTable.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * fieldTable must be non-null. An unknown id is ignored.
	 */
	private void setTertiarySpriteState(int i, byte state)
	{
		Entity sprite = (Entity)  fieldTable.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * effectTable must be non-null. An unknown id is ignored.
	 */
	private void setQuaternarySpriteState(int i, byte state)
	{
		Entity sprite = (Entity) effectTable.get(new StringBuffer().append("").append(i).toString());
		if (sprite != null)
			sprite.state = state;
	}

	/**
	 * Sets every entry. A null table does nothing.
	 */
	private void setAllQuaternaryStates(byte state)
	{
		if (effectTable != null)
		{
			for (Enumeration enumeration = effectTable.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) effectTable.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}

	private void setAllSecondaryStates(byte state)
	{
		if (actionTable != null)
		{
			for (Enumeration enumeration = actionTable.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) actionTable.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}

	private void setAllTertiaryStates(byte state)
	{
		if (fieldTable != null)
		{
			for (Enumeration enumeration = fieldTable.keys(); enumeration.hasMoreElements();)
			{
				Object obj = enumeration.nextElement();
				Entity sprite = (Entity) fieldTable.get(obj);
				if (sprite != null)
					sprite.state = state;
			}

		}
	}


}
