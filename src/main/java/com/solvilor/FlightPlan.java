/*
 * Produces alternating left and right turn amounts for a flying dragon.
 */
package com.solvilor;

import java.util.Random;

/**
 * Turns for a flying dragon: each one between 10 and 60, in the direction
 * opposite to the previous turn.
 */
public final class FlightPlan {

    private FlightPlan() {}

    public static final double HOME_RANGE = 180.0;

    /**
     * A turn of at least 10 and below 60, opposite to the previous turn;
     * random direction if there was none.
     */
    public static double turn(double previous, Random random) {
        // Example: a previous turn of 5 with nextDouble 0.5 gives magnitude 35, returned as -35.
        double magnitude = 10.0 + random.nextDouble() * 50.0;
        if (previous == 0.0) return random.nextBoolean() ? magnitude : -magnitude;
        return previous > 0.0 ? -magnitude : magnitude;
    }

}
