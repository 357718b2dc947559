package unnamed;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class GameCanvas extends FullCanvas implements Runnable {

	// Reads key/value pairs: a key byte, then a data type (0 bytes, 1 numbers as text,
	// 2 ints, 3 shorts, 4 no data) with row and column counts.
	private Object[] readActions(DataInputStream in) {
		try {
			byte[][] byteRows = null;
			int[][] intRows = (int[][]) null;
			short[][] shortRows = (short[][]) null;
			byte entryCount = in.readByte();
			// The count is a signed byte, so a count of zero or of 128 or more returns null.
			if (entryCount <= 0)
				return null;
			// Even slots hold the key as decimal text and odd slots hold its data. Type 4 reads no
			// row or column counts and leaves the data slot null.
			Object[] entries = new Object[entryCount * 2];
			for (byte i = 0; i < entryCount; i++) {
				byte key = in.readByte();
				entries[i * 2] = "" + key;
				byte dataType = in.readByte();
				if (dataType != 4) {
					byte rows = in.readByte();
					byte columns = in.readByte();
					switch (dataType) {
					case 0:
						byteRows = new byte[rows][];
						for (byte row = 0; row < rows; row++)
							byteRows[row] = readBytes(in, columns);
						entries[i * 2 + 1] = byteRows;
						break;
					case 1:
						intRows = new int[rows][columns];
						for (byte row = 0; row < rows; row++) {
							for (byte col = 0; col < columns; col++) {
								// Numbers arrive as UTF strings. One that does not parse makes the
								// whole read return null.
								String text = in.readUTF();
								intRows[row][col] = Integer.parseInt(text);
							}
						}
						entries[i * 2 + 1] = intRows;
						break;
					case 2:
						intRows = new int[rows][];
						for (byte row = 0; row < rows; row++) {
							int[] intRow = new int[columns];
							for (byte col = 0; col < columns; col++)
								intRow[col] = in.readInt();
							intRows[row] = intRow;
						}
						entries[i * 2 + 1] = intRows;
						break;
					case 3:
						shortRows = new short[rows][];
						for (byte row = 0; row < rows; row++) {
							short[] shortRow = new short[columns];
							for (byte col = 0; col < columns; col++)
								shortRow[col] = in.readShort();
							shortRows[row] = shortRow;
						}
						entries[i * 2 + 1] = shortRows;
						break;
					}
				}
			}
			return entries;
		} catch (Exception exception) {
			logMessage("readAction error");
			exception.printStackTrace();
			// Any read or parse failure returns null, the same result as an empty table.
			return null;
		}
	}

	public static final byte[] readBytes(DataInputStream in, int length) throws Exception {
		byte[] bytes = new byte[length];
		// readFully blocks until all bytes arrive and throws EOFException if the stream ends
		// first.
		in.readFully(bytes, 0, length);
		return bytes;
	}

	// Collects the indices of all condition sets that currently hold for the sprite and trigger
	private void collectMatches(Sprite mainSprite, int index, Actor actor) {
		Sprite sprite = null;
		// When an actor is given, its sprite is used in place of mainSprite.
		if (actor != null) {
			sprite = actor.linkedSprite;
		} else {
			sprite = mainSprite;
		}
		int key = sprite.getKey();
		Object[][][] table = null;
		Object[][] conditionSets = null;
		// Only sprites in state 0 are checked; any other state adds nothing to actions.
		if (sprite.state != 0)
			return;
		table = (Object[][][]) this.conditionTable.get("" + key);
		if (table != null)
			conditionSets = table[index];
		if (conditionSets != null) {
			int count = conditionSets.length;
			for (byte i = 0; i < count; i++) {
				Object[] conditions = conditionSets[i];
				if (conditions != null) {
					if (!matchConditions(conditions))
						continue;
					// Matches are stored as the set index in decimal text. A null condition set
					// always counts as a match.
					this.actions.addElement("" + i);
				} else {
					this.actions.addElement("" + i);
				}
			}
		}
	}

	// Conditions come as pairs of a type string and its data; all must hold
	private boolean matchConditions(Object[] content) {
		// conditionIndex is a field that advances twice per condition, once for the type string
		// and once for its data. Each pair must therefore be complete.
		for (this.conditionIndex = 0; this.conditionIndex < content.length;) {
			int value = 0;
			int id = 0;
			int[][] ints = (int[][]) null;
			Sprite widget;
			Entity entity;
			byte conditionType = Byte.parseByte((String) content[this.conditionIndex++]);
			byte[][] bytes;
			switch (conditionType) {
			case 0:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.phase2 == value)
					continue;
				return false;
			case 1:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.level2 == value)
					continue;
				return false;
			case 2:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					id = ints[i][0];
					// The stored code is cast to byte, then codes 0 to 3 map to entity states 2 to
					// 5. Any other code is compared unchanged.
					value = (byte) ints[i][1];
					switch (value) {
					case 0:
						value = 2;
						break;
					case 1:
						value = 3;
						break;
					case 2:
						value = 4;
						break;
					case 3:
						value = 5;
						break;
					}
					entity = findSpriteInMain(id);
					if (entity.state == value)
						continue;
					return false;
				}
				continue;
			case 3:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					widget = findWidget(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					if (value == widget.state)
						continue;
					return false;
				}
				continue;
			case 4:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					widget = findWidget(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					// Passes when the widget's amount is at least the listed value.
					if (value <= widget.amount)
						continue;
					return false;
				}
				continue;
			case 5:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					entity = findSprite(ints[i][0]);
					if (entity == null)
						return false;
					value = ints[i][1];
					if (value == entity.value)
						continue;
					return false;
				}
				continue;
			case 6:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					entity = findSprite(ints[i][0]);
					if (entity == null)
						return false;
					value = ints[i][1];
					if (value == entity.state)
						continue;
					return false;
				}
				continue;
			case 7:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					value = ints[i][0];
					switch (value) {
					// Only subtype 1 is checked, and it passes while score2 does not exceed the
					// bound. Other subtypes pass without a check.
					case 1:
						value = ints[i][1];
						if (this.score2 <= value)
							break;
						return false;
					}
				}
				continue;
			case 8:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				for (byte i = 0; i < ints.length; i++) {
					widget = findWidget(ints[i][0]);
					if (widget == null)
						return false;
					value = ints[i][1];
					if (value == widget.subState)
						continue;
					return false;
				}
				continue;
			case 9:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.bumperCount == value)
					continue;
				return false;
			case 10:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.mode == value)
					continue;
				return false;
			case 11:
				ints = (int[][]) content[this.conditionIndex++];
				if (ints == null)
					continue;
				// Only the first row is read. ints[0][0] picks the comparison: 0 means "at most",
				// any other value means "greater than". ints[0][1] is the bound, and -1 means no
				// bound.
				value = ints[0][0];
				id = ints[0][1];
				if (value == 0) {
					if (id != -1) {
						// With duration 5000, startTime 3000 and id 2000 the test reads 2000 <=
						// 3000 and passes. It reduces to startTime >= id. An id of -1 instead asks
						// whether duration - startTime is not positive.
						if (this.duration - this.startTime <= (this.duration - id))
							continue;
						return false;
					}
					if (this.duration - this.startTime <= 0L)
						continue;
					return false;
				}
				if (id != -1) {
					if (this.duration - this.startTime > (this.duration - id))
						continue;
					return false;
				}
				if (this.duration - this.startTime > 0L)
					continue;
				return false;
			case 12:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.rank == value)
					continue;
				return false;
			case 13:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.nextStep == value)
					continue;
				return false;
			case 14:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.dropCount == value)
					continue;
				return false;
			case 15:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				// Types 15 to 20 are the negated forms of types 0, 9, 10, 12, 13 and 14.
				if (this.phase2 != value)
					continue;
				return false;
			case 16:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.bumperCount != value)
					continue;
				return false;
			case 17:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.mode != value)
					continue;
				return false;
			case 18:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.rank != value)
					continue;
				return false;
			case 19:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.nextStep != value)
					continue;
				return false;
			case 20:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.dropCount != value)
					continue;
				return false;
			case 21:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				// lastKey starts at -1, so a listed -1 matches until lastKey changes.
				if (this.lastKey == value)
					continue;
				return false;
			case 22:
				bytes = (byte[][]) content[this.conditionIndex++];
				value = bytes[0][0];
				if (this.lastKey != value)
					continue;
				return false;
			}
		}
		return true;
	}

	private void refreshMatches(Sprite mainSprite, int index, Actor actor) {
		// Cleared first so only this trigger's matches remain. Collecting still happens for a
		// disabled sprite, but the script then does not run.
		this.actions.removeAllElements();
		collectMatches(mainSprite, index, actor);
		if (actor != null) {
			// A disabled actor sprite still runs its script when the actor has this one id.
			if (actor.linkedSprite == null || !actor.linkedSprite.enabled && actor.id != 1642394776)
				return;
		} else if (mainSprite == null || !mainSprite.enabled) {
			return;
		}
		runScript(mainSprite, index, actor);
	}
}
