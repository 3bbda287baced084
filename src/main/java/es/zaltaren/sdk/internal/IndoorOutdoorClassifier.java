/*
 * Classifies indoor or outdoor from the newest satellite snapshot with a two-state hidden Markov
 * model whose state probabilities carry over between calls. Each call turns that snapshot into a
 * binary observation and runs one predict-and-update step. It reports and returns OUTDOOR when
 * state 1 is above 0.5, and INDOOR otherwise. sampleCount and averageValue hold the last call's
 * inputs and are broadcast with the result. stateProbabilities is replaced on each call, so
 * concurrent calls would interfere.
 */
package es.zaltaren.sdk.internal;

import java.util.ArrayList;
import java.util.List;

public final class IndoorOutdoorClassifier implements LocationTypes{

    /**
     * Static, so every instance shares it. Rows are the previous state and columns the next state,
     * and each row sums to 1.
     */
    public static float transitionMatrix[][] = {{0.99f, 0.01f}, {0.01f, 0.99f}};
    public float stateProbabilities[] = {0.5f, 0.5f};
    public float emissionMatrix[][] = new float[][]{{0.8f, 0.2f}, {0.2f, 0.8f}};
    public int sampleCount = 0;
    public float averageValue = 0;
    public SnrConfig threshold = SnrConfig.DEFAULT;

    public Environment classify(List<SatelliteSnapshot> indoorOutdoorSnr){
        int observedSignal=0;

        List<SatelliteEntry> list = new ArrayList<>();
        // Only the last snapshot in the list is used, and entries whose snr is 0 are dropped.
        if (!indoorOutdoorSnr.isEmpty()){
        for(SatelliteEntry me : indoorOutdoorSnr.get(indoorOutdoorSnr.size()-1).entries) {
            if(me.snr!=0)
                list.add(me);
        }
            // At least five nonzero entries are needed. With four or fewer, or with an empty list,
            // the observation stays 0 and both stats reset to zero.
            if (list.size() > 4) {
                float value = 0;
                if (!list.isEmpty()) {
                    for (SatelliteEntry entry : list) {
                        value += entry.snr;
                    }
                    value /= list.size();
                }
                sampleCount = list.size();
                averageValue = value;
            // Observation 1 means the average snr is above the threshold; six entries averaging 30
            // against a threshold of 25 would give 1.
            if (value > threshold.snrThreshold)
                observedSignal = 1;

            } else {
                sampleCount = 0;
                averageValue = 0;
            }
        }else{
            sampleCount = 0;
            averageValue = 0;
        }


        // Hidden Markov model step: predict with the transition matrix, then weight by the observation
        float predictedProbabilities[] = new float[]{
                (transitionMatrix[0][0] * stateProbabilities[0] + transitionMatrix[1][0] * stateProbabilities[1]),
                (transitionMatrix[0][1] * stateProbabilities[0] + transitionMatrix[1][1] * stateProbabilities[1])
        };

        // Takes each state's likelihood of the current observation from column observedSignal,
        // then adds 0.05 to each and normalizes. Observation 1 gives 0.2 and 0.8, then 0.25 and
        // 0.85, which normalize to about 0.227 and 0.773.
        float emissionProbabilities[] = new float[]{
                emissionMatrix[0][observedSignal],
                emissionMatrix[1][observedSignal]
        };
        emissionProbabilities[0]+=0.05f;
        emissionProbabilities[1]+=0.05f;
        emissionProbabilities = normalize(emissionProbabilities);

        // The posterior is prediction times likelihood, normalized to sum to 1. From 0.5 and 0.5
        // the symmetric matrix predicts 0.5 and 0.5, so observation 1 ends near 0.227 and 0.773,
        // which gives OUTDOOR.
        stateProbabilities[0] = predictedProbabilities[0] * emissionProbabilities[0];
        stateProbabilities[1] = predictedProbabilities[1] * emissionProbabilities[1];

        stateProbabilities = normalize(stateProbabilities);

        float p0 = predictedProbabilities[0], p1 = predictedProbabilities[1],
                e0 = emissionProbabilities[0], e1 = emissionProbabilities[1],
                s0 = stateProbabilities[0], s1 = stateProbabilities[1];
        // A tie at exactly 0.5 gives INDOOR.
        if( stateProbabilities[1] > 0.5) {
            AppComponents.broadcaster.notifyIndoorOutdoorInfo("OUTDOOR", sampleCount, averageValue);
            return LocationTypes.Environment.OUTDOOR;
        }else {
            AppComponents.broadcaster.notifyIndoorOutdoorInfo("INDOOR", sampleCount, averageValue);
            return LocationTypes.Environment.INDOOR;
        }
    }

    /**
     * Divides the array in place by its sum and returns that same array; an all-zero input makes
     * every entry NaN.
     */
    public final float[] normalize(float probabilities[]) {
        float somaProb = 0;
        for(float p : probabilities)
            somaProb+=p;

        for (int i = 0; i < probabilities.length; i++) {
            probabilities[i]=probabilities[i]/somaProb;
        }
        return probabilities;
    }



}
