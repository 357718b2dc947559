package unnamed;

public final class SquareBody extends Body {

    // Square body for fast intersection tests: just four bounds inequalities.
    public int radius;

    public SquareBody(Vec2 centre, int radius) {

        this.radius = radius;
        setCentre(centre);
        // Called twice so that both the current and the earlier bounds state are set from the
        // starting position.
        step();
        step();
    }

    // Updates bounds from the current position and radius.
    public final void step() {

        // The center is read from centre; bounds span radius on each side of it.
        super.bounds.set(centre.x - radius, centre.y - radius, centre.x + radius, centre.y + radius);
    }

    // Copies state and radius from another square body.
    public final void copyFrom(Body other) {

        super.copyFrom(other);
        // other must be a SquareBody or the cast throws.
        radius = ((SquareBody) other).radius;
    }
}
