package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite sheet frame data: cell definitions, frame layouts and rendering.
public final class FrameData {

    // Count read from the stream header
    public int count;

    // Steps per animation: a frame byte and a duration byte each
    public byte[][] animationSteps;

    // Step count per animation
    public byte[] stepCounts;

    // Flag byte per animation
    public byte[] animationFlags;

    // Cell references per frame: [cellIndex, flipFlags, offsetX, offsetY] quads
    public byte[][] frameCells;

    // Cell atlas: [srcX, srcY, width, height] quads, 4 shorts per cell
    public short[] cellData;

    // Per-animation signed shorts stored after the flag byte, 4 slots per animation
    public short[] animationOffsets;

    public Image image;

    // Image dimensions used for flipped drawing
    public int imageWidth;
    public int imageHeight;

    // Loads frame data from a stream.
    public final void load(DataInputStream dataStream) throws Exception {

        // The first header short is read only to advance the stream; its value is unused.
        dataStream.readUnsignedShort();

        count = dataStream.readUnsignedShort();

        int cellCount = dataStream.readUnsignedShort();
        // Four entries per cell, so cell n starts at index n * 4; each byte is read unsigned,
        // giving 0..255.
        cellData = new short[cellCount * 4];
        for (int i = 0; i < cellCount; i++) {
            cellData[4 * i] = (short) (dataStream.readByte() & 255);
            cellData[4 * i + 1] = (short) (dataStream.readByte() & 255);
            cellData[4 * i + 2] = (short) (dataStream.readByte() & 255);
            cellData[4 * i + 3] = (short) (dataStream.readByte() & 255);
        }

        int frameCount = dataStream.readUnsignedShort();
        frameCells = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            // A leading byte per frame is skipped before the cell reference count.
            dataStream.readUnsignedByte();

            int cellRefCount = dataStream.readUnsignedByte();
            frameCells[i] = new byte[cellRefCount * 4];
            // The preceding allocation is replaced by the array this call returns; frames with
            // zero references end up with an empty array.
            frameCells[i] = (GameCanvas.readBytes(dataStream, cellRefCount * 4));
            // Two 4-byte blocks follow each frame's references and are read only to keep the
            // stream aligned.
            GameCanvas.readBytes(dataStream, 4);
            GameCanvas.readBytes(dataStream, 4);
        }

        int animationCount = dataStream.readUnsignedShort();
        stepCounts = new byte[animationCount];
        animationSteps = new byte[animationCount][];
        animationFlags = new byte[animationCount];
        // Room for at most four shorts per entry; a record holding more than eight trailing bytes
        // would overflow into the next entry's slots or past the end.
        animationOffsets = new short[animationCount * 4];

        for (int i = 0; i < animationCount; i++) {
            int length = dataStream.readUnsignedByte();
            int stepCount = dataStream.readUnsignedByte();
            stepCounts[i] = (byte) stepCount;
            animationSteps[i] = new byte[stepCount * 2];
            animationSteps[i] = (GameCanvas.readBytes(dataStream, stepCount * 2));
            animationFlags[i] = (byte) dataStream.readUnsignedByte();

            // length is the record length in bytes after the length byte: the step count byte, the
            // pairs and the flag byte are subtracted. Example: length 10 with 2 pairs leaves
            // 10 - 1 - 4 - 1 = 4 bytes, or 2 shorts.
            int remaining = length - 1 - stepCount * 2 - 1;
            // An odd leftover byte is not read, which would misalign every later record.
            int offsetPairs = remaining / 2;
            for (int j = 0; j < offsetPairs; j++) {
                animationOffsets[i * 4 + j] = dataStream.readShort();
            }
        }
    }

    // Returns the frame of an animation's step, or -1 if out of range.
    // Steps are packed as 2 bytes each.
    public final int frameAt(int animation, int step) {

        if (animation < 0 || animation >= stepCounts.length) {
            return -1;
        }
        // stepCounts holds signed bytes, so a stored count above 127 reads as negative and
        // rejects every index.
        if (step < 0 || step >= stepCounts[animation]) {
            return -1;
        }
        // Step n starts at byte n * 2; only its first byte is returned, unsigned.
        return animationSteps[animation][step << 1] & 255;
    }

    // Returns [minDelta, maxDelta] X-extent of a frame relative to its anchor.
    // Cell coord bytes are signed.
    public final int[] getBounds(int frameIndex) {

        int[] result = new int[2];
        byte[] quads = frameCells[frameIndex];
        int minDelta = 0;
        int maxDelta = 0;

        for (int i = 0; i < quads.length; i += 4) {
            int val;
            // Index 2 of the cell's quad is its width.
            short width = cellData[(val = (quads[i] & 255) << 2) + 2];
            int coord = quads[i + 2];

            // The first cell sets both ends; maxDelta is then set from it by the shared assignment
            // below.
            if (i == 0) {
                minDelta = coord;
            } else {
                if (minDelta > coord) {
                    minDelta = coord;
                }
                // maxDelta only grows, keeping the furthest right edge seen.
                if (maxDelta >= coord + width) {
                    continue;
                }
            }
            maxDelta = coord + width;
        }
        result[0] = minDelta;
        result[1] = maxDelta;
        return result;
    }

    // Renders one frame at screen position (x, y) with horizontal and vertical flip flags.
    public final void paint(Graphics graphics, int screenX, int screenY, boolean flipH, boolean flipV, int frameIndex) {

        byte[] quads = frameCells[frameIndex];

        for (int i = 0; i < quads.length; i += 4) {

            int val;
            int cellFlip = quads[i + 1] & 255;
            // srcW and srcH hold the cell's source X and Y in the atlas, not a size.
            short srcW = cellData[val = (quads[i] & 255) << 2];
            short srcH = cellData[val + 1];
            short cellW = cellData[val + 2];
            short cellH = cellData[val + 3];

            // A cell's own flip bits cancel the frame flip: flipping a cell already mirrored
            // restores it.
            boolean effH = flipH ^ (cellFlip & 1) != 0;
            boolean effV = flipV ^ (cellFlip & 2) != 0;

            int curX = screenX;
            int curY = screenY;
            if (flipH) {
                val = curX;
                // Under a frame flip the cell offset is mirrored about the anchor.
                curX = val - quads[i + 2];
            } else {
                curX += quads[i + 2];
            }
            if (flipV) {
                val = curY;
                curY = val - quads[i + 3];
            } else {
                curY += quads[i + 3];
            }
            // Under a frame flip the cell's far edge lands at the mirrored offset, so its origin
            // moves back by its size; a cell's own flip mirrors it in place.
            curX -= !flipH ? (short) 0 : cellW;
            curY -= !flipV ? (short) 0 : cellH;

            int transform = toTransform(effH, effV);

            // Only draw cells intersecting the visible area (240x320)
            if (curY > 320 || curY + cellH < 0) {
                // Cells wholly outside a 240x320 area are skipped; the bounds test is inclusive at
                // the edges.
                continue;
            }
            if (curX > 240 || curX + cellW < 0) {
                continue;
            }

            drawPiece(graphics, srcW, srcH, cellW, cellH, transform, curX, curY);
        }
    }

    // Maps flip flags to a transform: 0 none, 1 vertical flip, 2 horizontal flip, 3 both.
    private static int toTransform(boolean flipH, boolean flipV) {

        // Codes match the switch in drawPiece: 1 vertical, 2 horizontal, 3 both.
        if (!flipH && !flipV) {
            return 0;
        }
        if (flipH && !flipV) {
            return 2;
        }
        if (!flipH && flipV) {
            return 1;
        }
        return 3;
    }

    // Draws a clipped quad from the sprite atlas at (destX, destY) with the given size and transform.
    private void drawPiece(Graphics graphics, int srcX, int srcY, int width, int height, int transform, int destX, int destY) {

        if (graphics == null) {
            return;
        }

        int oldClipX = graphics.getClipX();
        int oldClipY = graphics.getClipY();
        int oldClipW = graphics.getClipWidth();
        int oldClipH = graphics.getClipHeight();

        // Clipping to the cell lets the whole atlas be drawn while only the cell shows.
        graphics.setClip(destX, destY, width, height);

        int imgExtentX = 0;
        int imgExtentY = 0;

        DirectGraphics directGraphics = GameCanvas.directGraphics;

        if (transform != 0) {
            // A flipped atlas mirrors source coordinates, so the far edge is measured from the
            // image size. Example: width 100, srcX 10, cell 20 gives a source edge at 100 - 10 -
            // 20 = 70.
            imgExtentX = imageWidth;
            imgExtentY = imageHeight;
        }

        switch (transform) {

            case 0:
                // Shifting by the source position puts the cell's atlas corner at the destination.
                graphics.drawImage(this.image, destX - srcX, destY - srcY, 0);
                break;

            case 1:
                directGraphics.drawImage(this.image, destX - srcX, destY - (imgExtentY - srcY - height), 0, 16384);
                break;

            case 2:
                directGraphics.drawImage(this.image, destX - (imgExtentX - srcX - width), destY - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
                break;

            case 3:
                directGraphics.drawImage(this.image, destX - (imgExtentX - srcX - width), destY - (imgExtentY - srcY - height), 0, 180);
                break;
        }

        // The caller's clip is restored so later drawing is not limited to this cell.
        graphics.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
}
