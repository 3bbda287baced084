package es.zaltaren.sdk.directions;

import java.util.ArrayList;
import java.util.List;

/**
 * One action applied to a set of tags. DirectionsOptions holds these, and DirectionsRequest
 * parcels them.
 */
public class DirectionsModifier {

    public DirectionsModifier(Builder builder) {
        // The builder's tag list is stored by reference. Later changes to the list passed to
        // tags() show up in this modifier.
        this.action = Builder.getAction2(builder);
        this.tags = Builder.getTags2(builder);
    }

    public enum LEGACY_OPTIONS {
        ACCESSIBLE("ZALTAREN_ACCESSIBLE"),
        NOT_ACCESSIBLE("ZALTAREN_NOT_ACCESSIBLE");
        public String value;
        LEGACY_OPTIONS(String value) {
            this.value = value;
        }

        public String getValue() {return this.value; }
    }

    public DirectionsModifier.Actions action;
    public List<TagModifier> tags;


    /**
     * DirectionsRequest parcels these by ordinal and reads them back with values()[i]. Reordering
     * or inserting constants changes what existing parcels decode to.
     */
    public enum Actions {
        UNKNOWN("UNKNOWN"),
        PRIORITIZE("PRIORITIZE"),
        AVOID("AVOID");

        public String value;

        Actions(String value) {
            this.value = value;
        }
    }

    public Actions getAction() {
        return action;
    }

    public List<TagModifier> getTags() {
        return tags;
    }

    /**
     * Requires tags to be non-null. A TagModifier with no tag contributes a null entry.
     */
    public List<String> getTagsString() {
        List<String> tagNames = new ArrayList<>();
        for(TagModifier tm : tags) {
            tagNames.add(tm.getTag());
        }
        return tagNames;
    }

    @Override
    public String toString() {
        // Requires a non-null action.
        return "DirectionsModifier{" +
                "action=" + action.value +
                ", tags=" + tags +
                '}';
    }

    /**
     * This class remits a {@link DirectionsModifier}.
     */
    public static final class Builder {

        /**
         * With these defaults, a bare build() gives an UNKNOWN modifier with an empty tag list.
         */
        public DirectionsModifier.Actions action = DirectionsModifier.Actions.UNKNOWN;
        public List<TagModifier> tags = new ArrayList<>();
        public Builder() {
        }

        public DirectionsModifier build() {
            return new DirectionsModifier(this);
        }

        public static Actions getAction2(Builder builder) {
            return builder.action;
        }

        public static List getTags2(Builder builder) {
            return builder.tags;
        }

        /**
         * Sets the action to be taken with the regarding tag or tags.
         * @param action {@link Actions}
         * @return the same builder.
         */
        public Builder action(DirectionsModifier.Actions action) {
            this.action = action;
            return this;
        }

        /**
         * Sets the list of tags to be treated with the same action.
         * @param tags the list of {@link TagModifier}.
         * @return the same builder.
         */
        public DirectionsModifier.Builder tags(List<TagModifier> tags) {
            this.tags = tags;
            return this;
        }

    }
}
