package unnamed;

/**
 * A path registered with the PhysicsWorld, which calls onStep once per step.
 */
public abstract class Observer {

	// fixed-point points of the path
	public Vec2[] points = new Vec2[0];

	/**
	 * Implementations read points, which stays empty until a subclass replaces the array.
	 */
	public abstract void onStep();
}
