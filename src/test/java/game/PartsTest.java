/*
 * Checks library pieces one at a time, outside a game: ball animations, wrapped and paged text,
 * the key-value record store, fixed-point arithmetic, frame cells read from a byte stream, and the
 * bitmap font. A single MIDlet start hosts them all. One 240x320 off-screen image gives the draw
 * calls a target. The helpers black and pixels make a filled screen-sized image and read it back
 * as RGB, so drawings can be compared pixel by pixel.
 */
package game;

import static game.Game.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.BallModel;
import unnamed.BitmapFont;
import unnamed.BlockStorage;
import unnamed.FixedMath;
import unnamed.FrameData;
import unnamed.TextBlock;
import unnamed.UiConstants;

/** Animations, wrapped text, the record store and fixed-point numbers. */
public class PartsTest {

    static Graphics g;

    @BeforeClass
    public static void host() throws Exception {
        start();
        // An off-screen target lets draw calls run without a display.
        g = Image.createImage(240, 320).getGraphics();
    }

    @Test
    public void animationEndsAfterItsStepsAndOnlyRestartsOnceEnded() {
        BallModel launcher = new BallModel("/res/ball.dat", "/res/ball.png");
        launcher.setAnimation(5); // the launcher: ten steps
        // Nine draws report the animation still running; the tenth, after the loop, reports it
        // ended.
        for (int i = 1; i < 10; i++) {
            assertFalse(launcher.draw(g, 0, 0));
            launcher.setAnimation(5); // selecting it again does not restart it
        }
        assertTrue(launcher.draw(g, 0, 0));
        assertTrue(launcher.draw(g, 0, 0)); // holds its last frame
        launcher.setAnimation(5);
        assertFalse(launcher.draw(g, 0, 0)); // an ended animation starts again
        // With no data file and no image there is nothing to animate, so draw reports the end at
        // once.
        BallModel missing = new BallModel("/res/none.dat", (Image) null);
        assertTrue(missing.draw(g, 0, 0));
    }

    @Test
    public void textWrapsToItsWidthAndTurnsPages() {
        String words = "WORD WORD WORD WORD WORD WORD\nEND";
        // The width fits two words plus two pixels, so the six WORDs wrap to three lines, and END
        // after the newline makes a fourth.
        int width = canvas.bitmapFont.stringWidth("WORD WORD".toCharArray()) + 2;
        // The 2 agrees with pageCount below as lines per page rounded up: four lines make two
        // pages, five make three.
        TextBlock text = new TextBlock(words, width, UiConstants.fontHeight, 2, UiConstants.font, true);
        assertTrue(text.lines.length >= 4);
        for (short[] line : text.lines) {
            assertTrue(line[2] <= width);
        }
        // line[0] is a line's start offset in the text, and line[2] its width.
        assertEquals(words.indexOf("END"), text.lines[text.lines.length - 1][0]); // a new line
        assertEquals((text.lines.length + 1) / 2, text.pageCount);
        int pages = 1;
        // nextPage returns true on the turn that reaches the last page: with two pages the first
        // call returns true and pages stays 1, so pageCount equals pages + 1.
        while (!text.pager.nextPage()) {
            pages++;
        }
        assertEquals(text.pageCount, pages + 1);
        assertEquals(text.pageCount - 1, text.currentPage);
        text.onKey(0, javax.microedition.lcdui.Canvas.UP, (byte) 1);
        assertEquals(text.pageCount - 2, text.currentPage);
        // Drawing after the page turns only has to finish without an exception.
        text.draw(g, 0, 0);
        // The String[] constructor keeps one short word in a wide box on a single line.
        assertEquals(1, new TextBlock(new String[] {"ONE"}, 200, 12, 3, UiConstants.font, true).lines.length);
    }

    @Test
    public void recordStoreIsCreatedWrittenAndReadBack() throws Exception {
        BlockStorage store = new BlockStorage();
        store.open("partsTest");
        // The store is expected to start empty, so name0 is absent and readInt falls back to its
        // default, 7.
        assertNull(BlockStorage.readString("name0"));
        assertEquals(7, BlockStorage.readInt("point0", 7));
        store.put("name0", "ABC");
        store.put("point0", "500");
        // A second put of the same key replaces its value instead of adding a record, as the count
        // of 2 below shows.
        store.put("point0", "600");
        store.close();

        // The reads are called on the class, not an instance, and follow the open just made, so
        // the values come back from the record store itself.
        new BlockStorage().open("partsTest");
        assertEquals("ABC", BlockStorage.readString("name0"));
        assertEquals(600, BlockStorage.readInt("point0", 0));
        RecordStore records = RecordStore.openRecordStore("partsTest", false);
        assertEquals(2, records.getNumRecords()); // one record per key
        records.closeRecordStore();
    }

    @Test
    public void fixedPointHoldsSmallFractionsAndLargeImpulses() {
        // 0.03 has no exact fixed-point form, so one unit of difference is allowed.
        assertEquals(FixedMath.ONE * 3 / 100, FixedMath.parse("0.03"), 1);
        assertEquals(-FixedMath.ONE, FixedMath.parse("-1"));
        assertEquals(3000, FixedMath.toPixels(FixedMath.parse("3000")));
        // -3000 / 180 is about -16.67, and the expected -17 means the result is not cut toward
        // zero.
        assertEquals(-17, FixedMath.toPixels(FixedMath.div(FixedMath.fromInt(-3000), FixedMath.fromInt(180))));
        assertEquals("0.75", FixedMath.format(UiConstants.TIME_STEP));
    }

    /**
     * Reads a 240x320 image into one int per pixel, row by row, so pixel (x, y) is at y * 240 + x.
     */
    static int[] pixels(Image image) {
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /**
     * Filled with the graphics' default colour, black, so any drawn pixel stands out.
     */
    static Image black() {
        Image image = Image.createImage(240, 320);
        image.getGraphics().fillRect(0, 0, 240, 320);
        return image;
    }

    @Test
    public void frameCellsKeepTheSignOfTheirOffsetAndMirrorAboutTheAnchorOnlyUnderAFrameFlip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {0, 0, 0, 1, 0, 1, 0, 0, 10, 10, 0, 1, 0, 2}); // one 10x10 cell, one frame of two
        out.write(new byte[] {0, 1, -8, 0, 0, 1, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}); // both cells flipped
        FrameData frame = new FrameData();
        frame.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The bounds keep the sign of the negative offset.
        assertArrayEquals(new int[] {-8, 30}, frame.getBounds(0));
        frame.image = Image.createImage(10, 10);
        Graphics red = frame.image.getGraphics();
        red.setColor(0xff0000);
        red.fillRect(0, 0, 10, 10);
        Image screen = black();
        // Painted with the flag set, which mirrors the cell at offset 20 to the left of the anchor
        // at x = 100.
        frame.paint(screen.getGraphics(), 100, 100, true, false, 0);
        int[] rgb = pixels(screen);
        assertEquals(0xff0000, rgb[105 * 240 + 75] & 0xffffff); // 100 - 20 - 10 up to 100 - 20
        // Column 85 lies past the mirrored cell's right edge, so it keeps the black background.
        assertEquals(0, rgb[105 * 240 + 85] & 0xffffff);
    }

    @Test
    public void fontReadsAnAtlasDeliveredInPiecesAndDrawsNoMoreLinesThanFit() {
        final int[] read = new int[1];
        // The wrapper counts every byte the font reader takes and hands out at most 16 per bulk
        // read, so the reader has to loop over short reads to get the whole atlas.
        BitmapFont font = new BitmapFont(new DataInputStream(new FilterInputStream(
                getClass().getResourceAsStream("/res/font.ssf")) {
            public int read() throws IOException {
                read[0]++;
                return super.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, Math.min(len, 16));
                read[0] += Math.max(n, 0);
                return n;
            }
        }));
        assertEquals(461, read[0]); // the whole file, atlas and all
        Image one = black(), four = black();
        String text = "WORD\nWORD\nWORD\nWORD";
        int line = font.lineHeight + font.spacing;
        // The box is one line tall, so asking for one line and for four must paint the same
        // pixels: only the first WORD fits.
        font.drawWrappedRange(one.getGraphics(), text, 0, 0, 200, line, Graphics.TOP | Graphics.LEFT, 0, 1);
        font.drawWrappedRange(four.getGraphics(), text, 0, 0, 200, line, Graphics.TOP | Graphics.LEFT, 0, 4);
        assertArrayEquals(pixels(one), pixels(four));
    }
}
