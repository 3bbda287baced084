/*
 * Wraps one tag string that a DirectionsModifier pairs with an action. The constructor copies the
 * tag from a Builder, so a Builder with no tag set gives a TagModifier whose tag is null.
 */
package es.zaltaren.sdk.directions;

public class TagModifier {

    public TagModifier(Builder builder) {
        this.tag  = Builder.getTag2(builder);
    }

    public String tag;

    public String getTag() {
        return tag;
    }


    @Override
    public String toString() {
        return "TagModifier{" + "tag=" + tag + '}';
    }

    public static final class Builder {

        public String tag;
        public Builder() {

        }

        public TagModifier build() {
            return new TagModifier(this);
        }

        public static String getTag2(Builder builder) {
            return builder.tag;
        }

        /**
         * Sets the tag.
         * @param tag the tag to be assigned an action.
         * @return the same builder.
         */
        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }
    }
}
