package es.zaltaren.sdk.directions;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of modifiers. When made through build(), it holds exactly two: prioritize first, then
 * avoid.
 */
public class DirectionsOptions {

    public List<DirectionsModifier> modifiers = new ArrayList<>();

    public DirectionsOptions(DirectionsOptions.Builder builder) {
        this.modifiers = DirectionsOptions.Builder.getModifiers2(builder);
    }

    /**
     * True as soon as one element of anyIn is found. An empty anyIn always gives false.
     */
    public final boolean containsAny(List<String> lookInside, List<String> anyIn) {
        for (String anyString : anyIn) {
            if (lookInside.contains(anyString))
                return true;
        }
        return false;
    }

    /**
     * Check if this option contains any action.
     * Example: if there is any action named AVOID.
     * @param action to be checked
     * @return true: action happens, false if not.
     */
    public boolean contains(DirectionsModifier.Actions action) {
        for (DirectionsModifier modifier : modifiers) {
            if (modifier.getAction() == action) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if this option contains any modifier with a tag of
     * <ul>
     *   <li>ZALTAREN_NOT_ACCESSIBLE</li>
     *   <li>ZALTAREN_ACCESSIBLE</li>
     * </ul>
     * @return true: tag found, false if not.
     */
    public boolean containsLegacyOptions() {
        // These are the two tag strings of LEGACY_OPTIONS. Only tag names are compared; the action
        // is ignored.
        List<String> legacyOptions = new ArrayList<>();
        legacyOptions.add(DirectionsModifier.LEGACY_OPTIONS.ACCESSIBLE.getValue());
        legacyOptions.add(DirectionsModifier.LEGACY_OPTIONS.NOT_ACCESSIBLE.getValue());
        for (DirectionsModifier modifier : modifiers) {
            if (containsAny(modifier.getTagsString(), legacyOptions )) {
                return true;
            }
        }
        return false;
    }

    public List<DirectionsModifier> getModifiers() {
        return modifiers;
    }

    /**
     * This class remits a {@link DirectionsOptions}.
     */
    public static final class Builder {

        /**
         * Each builder gets its own default modifiers (UNKNOWN action, no tags). An unset slot
         * still takes a place in the built list.
         */
        public DirectionsModifier prioritize = new DirectionsModifier.Builder().build();
        public DirectionsModifier avoid  = new DirectionsModifier.Builder().build();
        public List<DirectionsModifier> modifiers = new ArrayList<>();

        public Builder() {

        }

        /**
         * Replaces any earlier modifiers list on every call. Example: build() twice still gives
         * two modifiers, not four.
         */
        public DirectionsOptions build() {
            this.modifiers = new ArrayList<>();
            this.modifiers.add(prioritize);
            this.modifiers.add(avoid);
            return new DirectionsOptions(this);
        }

        public static List getModifiers2(Builder builder) {
            return builder.modifiers;
        }

        /**
         * A DirectionsModifier with all PRIORITIZE actions from the options.
         *
         * @param prioritize {@link DirectionsModifier} with the prioritize List<String> tags.
         * @return the same builder.
         */
        public Builder prioritizeModifier(DirectionsModifier prioritize) {
            this.prioritize = prioritize;
            return this;
        }

        /**
         * A DirectionsModifier with all AVOID actions from the options.
         *
         * @param avoid {@link DirectionsModifier} with the avoid List<String> tags.
         * @return the same builder.
         */
        public Builder avoidModifier(DirectionsModifier avoid) {
            this.avoid  = avoid;
            return this;
        }

    }
}
