/*
 * Holds the game's texts as public static fields that are not final, so other code can replace any
 * of them at run time; each array groups the labels of one menu, result set or row of cities by
 * index.
 */
package unnamed;

/**
 * Every text the game shows.
 */
public final class Strings {

	// start-up title on the status strip
	public static String title = "PINBALL";

	// sound question (screen 9)
	public static String intro = "PLAY WITH SOUND?\n\nLEFT SOFT KEY: YES\nRIGHT SOFT KEY: NO";

	// credits (screen 11)
	public static String credits = "PINBALL\n\nA TABLE GAME\nFOR YOUR PHONE";

	// city rows; each row may hold at most 9 cities
	public static String[] modeNames = { "BOSTON", "NEW YORK", "PHILADELPHIA", "WASHINGTON", "ATLANTA",
			"NEW ORLEANS", "HOUSTON", "PHOENIX", "LOS ANGELES" };
	/**
	 * Nine entries, like modeNames; the two rows hold different cities, and NEW YORK appears in
	 * both, at index 1 of the first row and index 8 of this one.
	 */
	public static String[] modeLabels = { "SEATTLE", "PORTLAND", "SAN FRANCISCO", "LAS VEGAS", "DENVER",
			"CHICAGO", "DETROIT", "MIAMI", "NEW YORK" };

	public static String cityLabel = "CITY:";

	// status strip titles for display step 24, from 1
	public static String[] titles = { "GO!", "MISSION", "MISSION DONE", "EXTRA BALL", "JACKPOT", "HINT" };

	/**
	 * Reads the same as the second main-menu entry, but it is a separate field, so changing one
	 * leaves the other as it is.
	 */
	public static String bonusMessage = "HIGH SCORES";

	// in-game menu
	public static String[] optionLabels = { "CONTINUE", "SOUND", "MAIN MENU", "QUIT" };
	public static String headerText = "PAUSED";
	public static String quitPrompt = "QUIT THE GAME?";
	public static String restartPrompt = "BACK TO THE MAIN MENU?";
	public static String promptText = "BALL LOST";
	public static String readyText = "NEW HIGH SCORE!";
	/**
	 * The two values for the sound setting; optionLabels and menuLabels each also hold a SOUND
	 * entry.
	 */
	public static String soundOnText = "ON";
	public static String soundOffText = "OFF";

	// main menu
	public static String[] menuLabels = { "NEW GAME", "HIGH SCORES", "HELP", "SOUND", "MORE GAMES", "ABOUT",
			"QUIT" };
	public static String tickerText = "LEFT AND RIGHT CHOOSE, FIRE SELECTS";
	/**
	 * Its two newline characters make three paragraphs, and the middle paragraph is two pieces
	 * joined through the space after CITY.
	 */
	public static String helpLines = "FLIPPERS: LEFT AND RIGHT, OR 4 AND 6. FIRE MOVES BOTH AND LAUNCHES THE BALL.\n"
			+ "HIT TARGETS TO SCORE AND TRAVEL FROM CITY TO CITY. "
			+ "KICK-OUT HOLES START THE RACE AND THE ROULETTE.\n"
			+ "LEFT SOFT KEY: MENU.";
	// the line before last is replaced by the MIDlet-Version
	public static String[] aboutLines = { "PINBALL", "VERSION", "", "" };
	public static String nameEntryTitle = "ENTER YOUR NAME";

	// match spin and bonus count
	public static String spinPrompt = "MATCH";
	public static String spinLostTitle = "GAME OVER";
	/**
	 * Labels for the bonus tiers that BallLostTest weighs at 10,000, 20,000, 30,000 and 100,000
	 * points each.
	 */
	public static String tenThousandLabel = "X 10,000";
	public static String twentyThousandLabel = "X 20,000";
	public static String thirtyThousandLabel = "X 30,000";
	public static String hundredThousandLabel = "X 100,000";
	public static String totalBonusLabel = "TOTAL BONUS";

	// race
	public static String raceStartTitle = "RACE! LEFT AND RIGHT STEER";
	public static String[] resultTitles = { "RACE OVER", "CRASH!" };
	public static String raceBonusTitle = "RACE BONUS";

	// roulette
	public static String choiceLeftText = "LEFT: ROLL";
	public static String choiceRightText = "RIGHT: DRAW";
	public static String choiceHelpText = "LEFT ROLLS SIX SYMBOLS: THREE ALIKE PAY 1,000,000. RIGHT DRAWS A REWARD.";
	/**
	 * Seven rewards, two of which move between cities.
	 */
	public static String[] bonusLabels = { "EXTRA LIFE", "EXTRA BALL", "HINT", "100 POINTS", "1000 POINTS",
			"NEXT CITY", "PREVIOUS CITY" };

	// status pages
	public static String levelTitle = "BALL";
	public static String livesTitle = "LIVES";
}
