package unnamed;

public final class SquareBody extends Body {

    // Square body for fast intersection tests: just four bounds inequalities.
    public int radius;

    public SquareBody(Vec2 position, int radius) {

        this.radius = radius;
        addVelocity(position);
        // Called twice so that both the current and the earlier bounds state are set from the
        // starting position.
        step();
        step();
    }

    // Updates bounds from the current position and radius.
    public final void step() {

        // The center is read from velocity; bounds span radius on each side of it.
        super.bounds.set(velocity.x - radius, velocity.y - radius, velocity.x + radius, velocity.y + radius);
    }

    // Copies state and radius from another square body.
    public final void copyFrom(Body other) {

        super.copyFrom(other);
        // other must be a SquareBody or the cast throws.
        radius = ((SquareBody) other).radius;
    }
}
