/*
 * Keeps body lists and advances them one step at a time: addBody sorts each Actor into
 * dynamicBodies when its mass is positive and into staticBodies otherwise, and step integrates the
 * dynamic ones, gathers candidate contacts with a bounds test, then either sub-steps with
 * narrow-phase collision response or advances by the whole dt. The contacts and contactBuffer
 * vectors are scratch storage rebuilt during step. Gravity, the step count and the iteration count
 * are static, so every PhysicsWorld instance shares them.
 */
package unnamed;

import java.util.Vector;

public final class PhysicsWorld {

    // Physics world managing body simulation, collisions, and integration.
    // Holds all bodies, applies gravity to dynamic ones, and
    // provides the core update step.
    public Vector bodies, dynamicBodies, staticBodies, contacts,
                  contactBuffer, listeners;

    /**
     * Built with FixedMath.fromInt, so its components use the same fixed-point scale as the
     * bodies; the pull is along +y only.
     */
    public static Vec2 gravity = new Vec2(FixedMath.fromInt(0), FixedMath.fromInt(100));

    private static int stepCount = 0;

    // Sub-step count used when contacts are found (default 6)
    private static int iterations = 6;

    public static void setGravity(int x, int y, int z) {

        // z is not used; x and y become the gravity vector's components.
        gravity.set(x, y);
    }

    public static void setStepCount(int stepCount) {

        PhysicsWorld.stepCount = stepCount;
    }

    public static int getStepCount() {

        return stepCount;
    }

    /**
     * Takes effect on the next step and must be positive, because step divides dt by it and zero
     * throws ArithmeticException.
     */
    public static void setIterations(int iterations) {

        PhysicsWorld.iterations = iterations;
    }

    public PhysicsWorld() {

        bodies = new Vector();
        dynamicBodies = new Vector();
        staticBodies = new Vector();
        contacts = new Vector();
        contactBuffer = new Vector();
        listeners = new Vector();
    }

    /**
     * Gravity is handed to the actor only here, at insertion, and only for dynamic bodies; a mass
     * of zero or less makes the body static, so it is tested against but never integrated or
     * advanced.
     */
    public final void addBody(Actor actor) {

        bodies.addElement(actor);
        if (actor.mass > 0) {
            dynamicBodies.addElement(actor);
            actor.applyGravity(gravity);
        } else {
            staticBodies.addElement(actor);
        }
    }

    /**
     * The list is chosen from the mass at removal time, so the mass must keep the same sign it had
     * when addBody ran, or the actor stays in dynamicBodies or staticBodies.
     */
    public final void removeBody(Actor actor) {

        bodies.removeElement(actor);
        if (actor.mass > 0) {
            dynamicBodies.removeElement(actor);
        } else {
            staticBodies.removeElement(actor);
        }
    }

    public final void addListener(Observer observer) {

        listeners.addElement(observer);
    }

    public final void step(int dt) {

        int i;

        // Integrate all dynamic bodies.
        for (i = 0; i < dynamicBodies.size(); ++i) {

            ((Actor) dynamicBodies.elementAt(i)).integrate(dt);
        }

        // Rebuild the contacts buffer
        contacts.removeAllElements();

        // Collect bodies whose bounds overlap. Once any overlap is found,
        // every later non-fixed dynamic body is added as well.
        boolean touched = false;

        // An actor is collected for a non-frozen dynamic body when it is not that body, shares at
        // least one layerMask bit with it and has intersecting bounds; one actor can be added
        // several times, once per dynamic body it touches.
        for (i = 0; i < dynamicBodies.size(); ++i) {

            Actor dynActor = (Actor) dynamicBodies.elementAt(i);

            if (dynActor.frozen) {
                continue;
            }

            for (int j = 0; j < bodies.size(); ++j) {

                Actor actor = (Actor) bodies.elementAt(j);

                if (actor == dynActor || (actor.layerMask & dynActor.layerMask) == 0 ||
                        !dynActor.model.bounds.intersects(actor.model.bounds)) {
                    continue;
                }

                touched = true;
                contacts.addElement(actor);
            }

            if (touched) {
                contacts.addElement(dynActor);
            }
        }

        if (touched) {

            // Sub-step all dynamic bodies and resolve contacts.
            int substep = dt / iterations;
            // Integer division drops the remainder: dt 20 with 6 iterations gives substeps of 3,
            // so the bodies advance 18 in total this step instead of 20.
            int iteration = 0;

            while (iteration < iterations) {

                int k;
                for (i = 0; i < dynamicBodies.size(); ++i) {

                    Actor a = (Actor) dynamicBodies.elementAt(i);

                    a.advance(substep);
                }

                // Respond to contacts.
                for (i = 0; i < dynamicBodies.size(); ++i) {

                    Actor a = (Actor) dynamicBodies.elementAt(i);

                    // Every dynamic body is checked against the whole contacts list, not only the
                    // actors it overlapped in the broad phase; the casts of a.model to SquareBody
                    // require every dynamic body to hold a SquareBody model.
                    for (k = 0; k < contacts.size(); ++k) {

                        Actor b = (Actor) contacts.elementAt(k);
                        if (b != a) {

                            // Narrow-phase test by shape type.
                            boolean overlapping = false;

                            // Types 1 and 2 use the quad-against-square test and 3 the
                            // square-against-square test; any other type leaves overlapping false,
                            // so b gets the one-argument call below.
                            switch (b.shapeType) {
                            case 1:
                            case 2:
                                overlapping = Body.collides((QuadBody) b.model, (SquareBody) a.model);
                                break;

                            case 3:
                                overlapping = Body.overlaps((SquareBody) b.model, (SquareBody) a.model);
                                break;

                            default:
                                break;
                            }

                            if (overlapping) {

                                // Sensors (restitution 0 or less) take the contact response
                                // directly; solid bodies are first repositioned from the
                                // separation results.
                                if (b.restitution <= 0) {
                                    a.collideWith(b, contactBuffer);

                                } else {

                                    contactBuffer.removeAllElements();
                                    switch (b.shapeType) {
                                    case 1:
                                    case 2:
                                        Body.collide((QuadBody) b.model, (SquareBody) a.model, contactBuffer);
                                        break;

                                    case 3:
                                        Body.separate((SquareBody) b.model, (SquareBody) a.model, contactBuffer);
                                        break;

                                    default:
                                        break;
                                    }

                                    // Each pair sets a's centre to its point plus negatedNormal
                                    // scaled by a's radius, putting the body one radius off the
                                    // contact; with several pairs the last one decides the
                                    // position.
                                    for (int m = 0; m < contactBuffer.size(); ++m) {

                                        BoundsPair contact = (BoundsPair) contactBuffer.elementAt(m);
                                        Vec2 offset;

                                        (offset = new Vec2(contact.negatedNormal)).scale(((SquareBody) a.model).radius);

                                        Vec2 centre = new Vec2(contact.point);
                                        centre.add(offset);

                                        a.model.centre.set(centre);
                                    }

                                    a.collideWith(b, contactBuffer);
                                }

                            } else {
                                // Actors that fail the narrow test still get this call, once per
                                // contact per iteration.
                                a.collideWith(b);
                            }
                        }
                    }
                }

                ++iteration;
            }

        } else {
            // With no broad-phase overlap there is one advance by the full dt and no collision
            // calls.
            for (i = 0; i < dynamicBodies.size(); ++i) {

                Actor a = (Actor) dynamicBodies.elementAt(i);

                a.advance(dt);
            }
        }

        // Listeners run after all movement for this step, in the order they were added.
        for (i = 0; i < listeners.size(); ++i) {
            Observer listener = (Observer) listeners.elementAt(i);

            listener.onStep();
        }
    }
}
