package game;

import static game.Game.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BallModel;
import unnamed.BlockStorage;
import unnamed.FixedMath;
import unnamed.TextBlock;
import unnamed.UiConstants;

/** Animations, wrapped text, the record store and fixed-point numbers. */
public class PartsTest {

    static Graphics g;

    @BeforeClass
    public static void host() throws Exception {
        start();
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void animationEndsAfterItsStepsAndOnlyRestartsOnceEnded() {
        BallModel launcher = new BallModel("/res/ball.dat", "/res/ball.png");
        launcher.setFrame(5); // the launcher: ten steps
        for (int i = 1; i < 10; i++) {
            assertFalse(launcher.draw(g, 0, 0));
            launcher.setFrame(5); // selecting it again does not restart it
        }
        assertTrue(launcher.draw(g, 0, 0));
        assertTrue(launcher.draw(g, 0, 0)); // holds its last frame
        launcher.setFrame(5);
        assertFalse(launcher.draw(g, 0, 0)); // an ended animation starts again
        BallModel missing = new BallModel("/res/none.dat", (Image) null);
        assertTrue(missing.draw(g, 0, 0));
    }

    @Test
    public void textWrapsToItsWidthAndTurnsPages() {
        String words = "WORD WORD WORD WORD WORD WORD\nEND";
        int width = canvas.app.stringWidth("WORD WORD".toCharArray()) + 2;
        TextBlock text = new TextBlock(words, width, UiConstants.fontHeight, 2, UiConstants.font, true);
        assertTrue(text.lines.length >= 4);
        for (short[] line : text.lines) {
            assertTrue(line[2] <= width);
        }
        assertEquals(words.indexOf("END"), text.lines[text.lines.length - 1][0]); // a new line
        assertEquals((text.lines.length + 1) / 2, text.pageCount);
        int pages = 1;
        while (!text.sprite.nextFrame()) {
            pages++;
        }
        assertEquals(text.pageCount, pages + 1);
        assertEquals(text.pageCount - 1, text.currentPage);
        text.onKey(0, javax.microedition.lcdui.Canvas.UP, (byte) 1);
        assertEquals(text.pageCount - 2, text.currentPage);
        text.draw(g, 0, 0);
        assertEquals(1, new TextBlock(new String[] {"ONE"}, 200, 12, 3, UiConstants.font, true).lines.length);
    }

    @Test
    public void recordStoreIsCreatedWrittenAndReadBack() throws Exception {
        BlockStorage store = new BlockStorage();
        store.open("partsTest");
        assertNull(BlockStorage.readString("name0"));
        assertEquals(7, BlockStorage.readInt("point0", 7));
        store.put("name0", "ABC");
        store.put("point0", "500");
        store.put("point0", "600");
        store.close();

        new BlockStorage().open("partsTest");
        assertEquals("ABC", BlockStorage.readString("name0"));
        assertEquals(600, BlockStorage.readInt("point0", 0));
        RecordStore records = RecordStore.openRecordStore("partsTest", false);
        assertEquals(2, records.getNumRecords()); // one record per key
        records.closeRecordStore();
    }

    @Test
    public void fixedPointHoldsSmallFractionsAndLargeImpulses() {
        assertEquals(FixedMath.ONE * 3 / 100, FixedMath.parse("0.03"), 1);
        assertEquals(-FixedMath.ONE, FixedMath.parse("-1"));
        assertEquals(3000, FixedMath.toPixels(FixedMath.parse("3000")));
        assertEquals(-17, FixedMath.toPixels(FixedMath.div(FixedMath.fromInt(-3000), FixedMath.fromInt(180))));
        assertEquals("0.75", FixedMath.format(UiConstants.SCALE));
    }
}
