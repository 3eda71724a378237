/*
 * Smooths float arrays in place, moving each output element toward its input by a fraction that
 * grows with their gap; output carries state between calls.
 */
package com.evvivo.common.services.sensors.internal;

final class LowPassFilter {

    private final int alpha;

    /**
     * @param alpha cutoff of the low-pass filter expected to be between 1 and 360
     */
    LowPassFilter(int alpha) throws IllegalArgumentException {
        if (alpha < 1 || alpha > 360) {
            throw new IllegalArgumentException("Alpha need to be between 1 and 360");
        }
        this.alpha = alpha;
    }

    /**
     * Output must be at least as long as input.
     */
    void applyFilter(float[] input, float[] output) {
        for (int i = 0; i < input.length; i++) {
            // With alpha 10, input 5 and output 0, v is 0.5, so output becomes 2.5; a gap of 10 or
            // more snaps straight to input.
            float v = Math.abs(input[i] - output[i]) / alpha;
            if (v >= 1) {
                output[i] = input[i];
            } else {
                output[i] = output[i] + v * (input[i] - output[i]);
            }
        }
    }
}
