package unnamed;

public final class BoundsPair {

    // Pair of Vec2 values filled by collision tests.
    public Vec2 min, max;

    public BoundsPair() {

        min = new Vec2();
        max = new Vec2();
    }
}
