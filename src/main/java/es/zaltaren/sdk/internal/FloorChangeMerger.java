/*
 * Collapses each run of consecutive CHANGE_FLOOR indications that keep one direction into the
 * run's last indication. Other indications pass through unchanged. The merged indication is the
 * caller's own object, changed in place.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.directions.Indication;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges consecutive floor changes that do not reverse direction into one indication.
 */
public class FloorChangeMerger implements IndicationFilter {

    @Override
    public List<Indication> filter(List<Indication> indications) {
        List<Indication> filtered = new ArrayList<>();
        int stepIdxOrigin = -1;
        int distAcc = 0;
        int subLevelsAcc = 0;
        for (int i = 0; i < indications.size(); i++) {
            Indication indication = indications.get(i);
            boolean isSameDirection = false;
            if (i + 1 < indications.size()) {
                Indication nextIndication = indications.get(i + 1);
                // The direction counts as the same unless the two level deltas have strictly
                // opposite signs, so a delta of zero matches either direction.
                isSameDirection = !((indication.getDistanceToNextLevel() > 0 && nextIndication.getDistanceToNextLevel() < 0)
                        || (indication.getDistanceToNextLevel() < 0 && nextIndication.getDistanceToNextLevel() > 0));

                // This item is dropped from the output; its distance and level delta carry over to
                // the next one, and the origin of the first item in the run is kept.
                if (indication.getIndicationType() == Indication.Action.CHANGE_FLOOR
                        && nextIndication.getIndicationType() == Indication.Action.CHANGE_FLOOR
                        && isSameDirection) {
                    distAcc += indication.getDistance();
                    subLevelsAcc += indication.getDistanceToNextLevel();
                    if (stepIdxOrigin == -1) {
                        stepIdxOrigin = indication.getStepIdxOrigin();
                    }

                    continue;
                }
            }

            // Reached for the last item of a run or for a lone floor change. Example with deltas
            // +1, +1, -1: the first is dropped, the second is emitted with +2, and the third is
            // emitted alone with -1.
            if (indication.getIndicationType() == Indication.Action.CHANGE_FLOOR) {
                distAcc += indication.getDistance();
                subLevelsAcc += indication.getDistanceToNextLevel();
                if (stepIdxOrigin == -1) {
                    stepIdxOrigin = indication.getStepIdxOrigin();
                }

                indication.setDistance(distAcc);
                indication.setDistanceToNextLevel(subLevelsAcc);
                indication.setStepIdxOrigin(stepIdxOrigin);

                // Resetting here starts the next run with fresh totals.
                stepIdxOrigin = -1;
                distAcc = 0;
                subLevelsAcc = 0;
            }

            filtered.add(indication);
        }

        return filtered;
    }
}
