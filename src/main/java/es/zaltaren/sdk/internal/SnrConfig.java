/*
 * Supplies the SNR threshold and weight matrix. The default is a threshold of 28 with weights
 * {{0.8, 0.2}, {0.2, 0.8}}; when the options ask for an override, the caller's average threshold
 * is used with the same weights.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.location.OutdoorLocationOptions;

public class SnrConfig {

    public static final float[][] DEFAULT_WEIGHTS = new float[][] {{0.8f, 0.2f}, {0.2f, 0.8f}};
    public static final SnrConfig DEFAULT = new SnrConfig(28.0f, DEFAULT_WEIGHTS, 200.0f);

    public final float snrThreshold;
    public float[][] weights;

    public SnrConfig(float snrThreshold, float[][] weights, float snrMultiantennaLikeThreshold) {
        this.snrThreshold = snrThreshold;
        this.weights = weights;
    }

    public static SnrConfig fromOptions(OutdoorLocationOptions options) {
        // Without the override flag, the same shared DEFAULT instance is returned on every call.
        if (!options.overrideSnrServervalue()) {
            return SnrConfig.DEFAULT;
        }

        float threshold = options.getAverageSnrThreshold();
        return new SnrConfig(threshold, DEFAULT_WEIGHTS, -1.0f);
    }
}
