package unnamed;

public final class BoundsPair {

    // Pair of Vec2 values filled by collision tests.
    public Vec2 point, negatedNormal;

    public BoundsPair() {

        point = new Vec2();
        negatedNormal = new Vec2();
    }
}
