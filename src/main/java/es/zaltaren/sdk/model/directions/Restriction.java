package es.zaltaren.sdk.model.directions;

import es.zaltaren.sdk.directions.DirectionsModifier;

/**
 * The type Restriction.
 */
public class Restriction {

    /**
     * The fields are public, so they can be changed after build, and neither is checked for null
     * or range.
     */
    public DirectionsModifier modifier;
    public int routeStepIndex;

    public Restriction(Builder builder) {
        this.modifier = Builder.modifierOf(builder);
        this.routeStepIndex = Builder.routeStepIndexOf(builder);
    }

    /**
     * Gets modifier.
     *
     * @return the modifier
     */
    public DirectionsModifier getModifier() {
        return modifier;
    }

    /**
     * Gets route step index.
     *
     * @return the route step index
     */
    public int getRouteStepIndex() {
        return routeStepIndex;
    }

    @Override
    public String toString() {
        return "Restriction{" + "routeStepIndex=" + routeStepIndex + ", modifier=" + modifier + '}';
    }

    /**
     * The type Builder.
     */
    public static class Builder {

        /**
         * Each builder creates its own default modifier, so restrictions from different builders
         * do not share one instance.
         */
        public DirectionsModifier modifier = new DirectionsModifier.Builder().build();
        /**
         * Defaults to step 0 when no index is given.
         */
        public int routeStepIndex = 0;

        /**
         * Build restriction.
         *
         * @return the restriction
         */
        public Restriction build(){
            return new Restriction(this);
        }

        public static DirectionsModifier modifierOf(Builder builder){
            return builder.modifier;
        }

        public static int routeStepIndexOf(Builder builder){
            return builder.routeStepIndex;
        }

        /**
         * Modifier builder.
         *
         * @param modifier the modifier
         * @return the builder
         */
        public Builder modifier(DirectionsModifier modifier) {
            // Null is accepted and passed on to the restriction as is.
            this.modifier = modifier;
            return this;
        }

        /**
         * Route step index builder.
         *
         * @param routeStepIndex the route step index
         * @return the builder
         */
        public Builder routeStepIndex(int routeStepIndex) {
            this.routeStepIndex = routeStepIndex;
            return this;
        }
    }
}
