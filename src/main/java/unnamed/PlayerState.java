/*
 * Tracks the player's lane and a small phase machine over the GameCanvas race cars. handleKey
 * reads LEFT and RIGHT only in phase 0, moves the lane within 0 to 2 and, when findNeighbor picks
 * a car in the lane being moved into, starts phase 2 with a direction code. update runs the phase
 * 2 timer and then pushes the target car one slot, marking it rammed when it leaves slots 0 to 2;
 * in phase 1 it counts idleTimer up to set finished. draw renders each phase from POSITIONS
 * through the game's shared animation objects.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PlayerState {

    // Player state machine: handles input, moves and the idle timer.
    public byte phase;
    public int timer, idleTimer;
    public boolean finished;
    public GameCanvas game;
    public Flipper target;
    public byte direction, moveDir, lane;

    // Pixel positions (x, y) used for drawing, offset by 32 on x.
    public static final int[][] POSITIONS = {
        { 31, 33 }, { 79, 33 }, { 129, 33 }, { 108, 31 }, { 120, 31 },
        { 100, 31 }, { 90, 31 }, { 58, 31 }, { 70, 31 }, { 52, 31 }, { 42, 31 }
    };

    public PlayerState(GameCanvas game) {

        lane = 1;
        phase = 0;
        this.game = game;
    }

    // Renders the sprite or cursor at the current lane position.
    public final void draw(Graphics graphics) {

        int px = 0;
        int py = 0;

        byte startX = 32;
        int startY = 0;

        // Returns before any phase is drawn, so phase 1 shows nothing while displayAnimation is
        // null even if blastAnimation is set.
        if (game.displayAnimation == null) {
            return;
        }

        switch (phase) {

        case 0:
            // A lane outside 0 to 2 leaves px and py at 0. Example: lane 1 draws at (32 + 79, 0 +
            // 33) = (111, 33).
            switch (lane) {
            case 0: {
                px = startX + POSITIONS[0][0];
                py = startY + POSITIONS[0][1];
            } break;

            case 1: {
                px = startX + POSITIONS[1][0];
                py = startY + POSITIONS[1][1];
            } break;

            case 2: {
                px = startX + POSITIONS[2][0];
                py = startY + POSITIONS[2][1];
            } break;
            }
            // setAnimation changes the shared displayAnimation, so after draw it is left on
            // animation 28.
            game.displayAnimation.setAnimation(28);
            game.displayAnimation.draw(graphics, px, py);
            break;

        case 1:
            switch (lane) {
            case 0: {
                px = startX + POSITIONS[0][0];
                py = startY + POSITIONS[0][1];
            } break;

            case 1: {
                px = startX + POSITIONS[1][0];
                py = startY + POSITIONS[1][1];
            } break;

            case 2: {
                px = startX + POSITIONS[2][0];
                py = startY + POSITIONS[2][1];
            } break;
            }
            if (game.blastAnimation != null) {
                game.blastAnimation.draw(graphics, px - 2, py - 8);
            }
            break;

        case 2:
            // Each direction code draws animations 29 and 28 at a fixed pair of POSITIONS entries:
            // 0 uses entries 8 and 7, 1 uses 4 and 3, 2 uses 6 and 5, 3 uses 10 and 9; for
            // direction 0, animation 29 lands at (32 + 70, 31) = (102, 31).
            switch (direction) {

            case 0: {
                game.displayAnimation.setAnimation(29);
                game.displayAnimation.draw(graphics, startX + POSITIONS[8][0], startY + POSITIONS[8][1]);
                game.displayAnimation.setAnimation(28);
                game.displayAnimation.draw(graphics, startX + POSITIONS[7][0], startY + POSITIONS[7][1]);
            } break;

            case 1: {
                game.displayAnimation.setAnimation(29);
                game.displayAnimation.draw(graphics, startX + POSITIONS[4][0], startY + POSITIONS[4][1]);
                game.displayAnimation.setAnimation(28);
                game.displayAnimation.draw(graphics, startX + POSITIONS[3][0], startY + POSITIONS[3][1]);
            } break;

            case 2: {
                game.displayAnimation.setAnimation(29);
                game.displayAnimation.draw(graphics, startX + POSITIONS[6][0], startY + POSITIONS[6][1]);
                game.displayAnimation.setAnimation(28);
                game.displayAnimation.draw(graphics, startX + POSITIONS[5][0], startY + POSITIONS[5][1]);
            } break;

            case 3: {
                game.displayAnimation.setAnimation(29);
                game.displayAnimation.draw(graphics, startX + POSITIONS[10][0], startY + POSITIONS[10][1]);
                game.displayAnimation.setAnimation(28);
                game.displayAnimation.draw(graphics, startX + POSITIONS[9][0], startY + POSITIONS[9][1]);
            } break;

            default:
                break;
            }
            break;

        default:
            break;
        }
    }

    // Handles move input (LEFT/RIGHT), checks for a neighbor flipper, sets the move state.
    public final void handleKey(int key) {

        if (phase != 0) {
            return;
        }

        switch (key) {

        case Canvas.LEFT:
            moveDir = 0;
            // The direction comes from the lane before it changes: lane 1 gives 3 and lane 2 gives
            // 2. From lane 0 no car can match, because findNeighbor would need a slot of -1 that
            // is also at least 0.
            if (findNeighbor(moveDir)) {
                phase = 2;
                timer = 0;

                if (lane == 1) {
                    direction = 3;

                } else if (lane == 2) {
                    direction = 2;
                }
            }

            // The lane moves whether or not a car was found, clamped at 0.
            if (lane > 0) {
                lane--;
            }
            break;

        case Canvas.RIGHT:
            moveDir = 1;
            if (findNeighbor(moveDir)) {
                phase = 2;
                timer = 0;

                // Lane 0 gives 0 and lane 1 gives 1; from lane 2 no car matches, since slot 3
                // fails the slot <= 2 test.
                if (lane == 0) {
                    direction = 0;

                } else if (lane == 1) {
                    direction = 1;
                }
            }

            if (lane < 2) {
                lane++;
            }
            break;

        default:
            break;
        }
    }

    // Advances the move timer, moves the target flipper on completion, and tracks the idle timer.
    public final boolean update() {

        // timer climbs from 0 to 15 one call at a time, so the push happens on the 16th update
        // after the move starts.
        if (phase == 2) {
            if (timer < 15) {
                timer++;

            } else {
                phase = 0;

                if (direction == 0 || direction == 1) {

                    if (target == null) {
                        return finished;
                    }

                    // Directions 0 and 1 push the car one slot right. Example: a car at slot 2
                    // goes to 3, above 2, so it is set to phase 1, carsRammed rises and the ram
                    // sound plays once.
                    target.slot++;
                    if (target.slot > 2) {
                        target.phase = 1;
                        game.carsRammed++;

                        if (game.ramSound != null) {
                            game.ramSound.play(1);
                        }
                    }

                } else if (direction == 2 || direction == 3) {

                    if (target == null) {
                        return finished;
                    }

                    // Directions 2 and 3 push one slot left; a car at slot 0 goes to -1 and counts
                    // as rammed.
                    target.slot--;
                    if (target.slot < 0) {
                        target.phase = 1;
                        game.carsRammed++;

                        if (game.ramSound != null) {
                            game.ramSound.play(1);
                        }
                    }
                }
            }

        } else if (phase == 1) {

            // idleTimer reaches 40 after 40 calls in phase 1 and the next call sets finished; no
            // method in this class clears it again.
            if (idleTimer < 40) {
                idleTimer++;

            } else {
                finished = true;
            }
        }

        return finished;
    }

    // Finds an adjacent flipper in the given direction. Returns true if one is
    // at the next slot.
    private boolean findNeighbor(byte dir) {

        // Cars are scanned in raceCars order and the first match wins; a car qualifies only at
        // stage 2 and in the slot beside the current lane. target is assigned only on success, so
        // a failed search keeps the previous car.
        for (int i = 0; i < game.raceCars.length; ++i) {

            if (dir == 0) {

                if (game.raceCars[i].slot >= 0 && game.raceCars[i].slot == lane - 1 &&
                        game.raceCars[i].stage == 2) {

                    target = game.raceCars[i];
                    return true;
                }

            } else if (dir == 1) {

                if (game.raceCars[i].slot <= 2 && game.raceCars[i].slot == lane + 1 &&
                        game.raceCars[i].stage == 2) {

                    target = game.raceCars[i];
                    return true;
                }
            }
        }
        return false;
    }
}
