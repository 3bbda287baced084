package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.directions.Indication;
import es.zaltaren.sdk.model.directions.RouteStep;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the steps of a route into the indications that lead along it.
 */
public class IndicationBuilder {

    /**
     * @param steps       the steps of the route
     * @param floorLevels the level of each floor, by floor identifier
     * @param bearingFrom the cartesian bearing of the user at the start, or null
     */
    public List<Indication> buildIndications(List<RouteStep> steps, Map<String, Integer> floorLevels, Angle bearingFrom) {
        List<Indication> indications = new ArrayList<>();
        Double heading = bearingFrom == null ? null : bearingFrom.radians();
        for (int i = 0; i < steps.size(); i++) {
            RouteStep step = steps.get(i);
            Integer fromLevel = floorLevels.get(step.getFrom().getFloorIdentifier());
            Integer toLevel = floorLevels.get(step.getTo().getFloorIdentifier());
            int levels = fromLevel == null || toLevel == null ? 0 : toLevel - fromLevel;
            Indication indication = new Indication.Builder()
                    .setStepIdxOrigin(i)
                    .setStepIdxDestination(i + 1)
                    .setDistance(levels == 0 ? step.getDistance() : 0)
                    .setDistanceToNextLevel(levels)
                    .setNextLevel(levels == 0 ? null : toLevel)
                    .build();
            double turn = 0;
            if (levels == 0 && step.getDistance() > 0) {
                double direction = directionOf(step.getFrom(), step.getTo());
                if (heading != null) {
                    // Counterclockwise (positive) turns are to the left, in (-PI, PI]
                    turn = Math.atan2(Math.sin(direction - heading), Math.cos(direction - heading));
                }
                heading = direction;
            }
            indication.setOrientation(turn);
            indications.add(indication);
        }
        indications = IndicationFilterChain.createDefault().filter(indications);
        indications.add(new Indication.Builder().setStepIdxOrigin(steps.size()).setStepIdxDestination(steps.size())
                .setInstructionType(Indication.Action.END).build());
        return indications;
    }

    private static double directionOf(Point from, Point to) {
        CartesianCoordinate a = from.getCartesianCoordinate();
        CartesianCoordinate b = to.getCartesianCoordinate();
        return Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
    }
}
