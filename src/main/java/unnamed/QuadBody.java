package unnamed;

public class QuadBody extends Body {

    // Four cornered body for exact intersection testing.
    public int[] halfSize;
    public Vec2[] corners;

    public QuadBody(int width, int height) {

        halfSize = new int[2];
        corners = new Vec2[4];

        for (int i = 0; i < corners.length; ++i) {
            corners[i] = null;
            corners[i] = new Vec2();
        }

        // Integer halves: an odd width of 5 gives 2.
        halfSize[0] = width/2;
        halfSize[1] = height/2;
        step();
    }

    // Updates corner positions and recomputes bounds from the four corners.
    public final void step() {

        // The offsets start at zero and grow through add and scale in setCorner.
        Vec2 dotX = new Vec2(), dotY = new Vec2();
        setCorner(dotX, 0);
        setCorner(dotY, 1);

        // Corners go round the center: +x+y, -x+y, -x-y, +x-y.
        corners[0].set(centre);
        corners[0].add(dotX);
        corners[0].add(dotY);

        corners[1].set(centre);
        corners[1].subtract(dotX);
        corners[1].add(dotY);

        corners[2].set(centre);
        corners[2].subtract(dotX);
        corners[2].subtract(dotY);

        corners[3].set(centre);
        corners[3].add(dotX);
        corners[3].subtract(dotY);

        // Fit the bounds to minimum/maximum corner coordinates
        int minX = FixedMath.min(FixedMath.min(FixedMath.min(corners[0].x, corners[1].x), corners[2].x), corners[3].x);
        int minY = FixedMath.min(FixedMath.min(FixedMath.min(corners[0].y, corners[1].y), corners[2].y), corners[3].y);
        int maxX = FixedMath.max(FixedMath.max(FixedMath.max(corners[0].x, corners[1].x), corners[2].x), corners[3].x);
        int maxY = FixedMath.max(FixedMath.max(FixedMath.max(corners[0].y, corners[1].y), corners[2].y), corners[3].y);

        super.bounds.set(minX, minY, maxX, maxY);
    }

    public final int getHalfSize(int axis) {
        return halfSize[axis];
    }

    // Sets a corner offset from center for the given axis index (0 or 1).
    public final void setCorner(Vec2 corner, int index) {

        // Adds the axis to corner, then scales it by the half size.
        corner.add(axisFor(index));
        corner.scale(halfSize[index]);
    }

    // Copies state, half sizes and corners from another quad body.
    public void copyFrom(Body other) {

        super.copyFrom(other);

        QuadBody quad = (QuadBody) other;

        for (int i = 0; i < halfSize.length; ++i) {
            halfSize[i] = quad.halfSize[i];
        }

        for (int i = 0; i < corners.length; ++i) {
            corners[i].set(quad.corners[i]);
        }
    }
}
