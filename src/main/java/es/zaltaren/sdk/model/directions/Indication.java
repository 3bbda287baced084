package es.zaltaren.sdk.model.directions;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import es.zaltaren.sdk.R;
import es.zaltaren.sdk.internal.AppComponents;
import es.zaltaren.sdk.model.MapperInterface;
import es.zaltaren.sdk.model.internal.FromMap;
import es.zaltaren.sdk.model.internal.FromMapConverter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class which contains information about how to reach the given point.
 */

public class Indication implements Parcelable, MapperInterface {

    /**
     * Empty indication instance.
     */
    public final static Indication EMPTY = new Indication.Builder().build();

    /** There is no more instruction to give. */
    public final static Indication END = new Indication.Builder().setInstructionType(Action.END).build();
    /** Instruction telling the client that the route is being calculated. */
    public final static Indication CALCULATING = new Indication.Builder().setInstructionType(Action.CALCULATING).build();
    /**
     * Fields marked with FromMap are filled by FromMapConverter in fromMap; orientationType has no
     * mark and is parsed by hand there.
     */
    @FromMap
    private int stepIdxOrigin = 0;
    @FromMap
    private int stepIdxDestination = 0;
    @FromMap
    private Action indicationType = Action.INVALID_ACTION;
    /**
     * Defaults to INVALID_ORIENTATION rather than null, so hashCode and the switches in toText do
     * not see null unless a setter or parcel puts it there.
     */
    public Orientation orientationType = Orientation.INVALID_ORIENTATION;
    @FromMap
    private double orientation = 0;
    @FromMap
    private double distance = 0;
    @FromMap
    private boolean needLevelChange = false;
    @FromMap
    private int distanceToNextLevel = 0;
    /**
     * Kept only while there is a level change; the constructors set it to null when
     * distanceToNextLevel is 0.
     */
    public Integer nextLevel;
    @FromMap
    private String humanReadableMessage;

    /**
     * Creates an empty indication.
     */

    public Indication() {
    }

    /**
     * Creates an indication from a parcel.
     *
     * @param parcel the parcel
     */
    public Indication(Parcel parcel) {
        // Reads must follow the exact order of writeToParcel; any change to one must be made to
        // the other.
        stepIdxOrigin = parcel.readInt();
        stepIdxDestination = parcel.readInt();
        // An ordinal of -1 marks a null enum on the writing side. Ordinals follow declaration
        // order, so reordering Action or Orientation constants changes what parceled data decodes
        // to.
        int ordinal = parcel.readInt();
        indicationType = ordinal == -1 ? Action.INVALID_ACTION : Action.values()[ordinal];
        ordinal = parcel.readInt();
        orientationType = ordinal == -1 ? Orientation.INVALID_ORIENTATION : Orientation.values()[ordinal];
        orientation = parcel.readDouble();
        distance = parcel.readDouble();
        needLevelChange = parcel.readByte() != 0;
        distanceToNextLevel = parcel.readInt();
        humanReadableMessage = parcel.readString();
        nextLevel = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }

    /**
     * Creates an indication from the values of a builder.
     *
     * @param builder the builder
     */
    public Indication(Builder builder) {
        // Null types in the builder leave the field defaults (INVALID_ACTION, INVALID_ORIENTATION)
        // in place, so a built indication never holds a null type.
        stepIdxOrigin = Builder.stepIdxOriginOf(builder);
        stepIdxDestination = Builder.stepIdxDestinationOf(builder);
        if (Builder.indicationTypeOf(builder) != null) {
            indicationType = Builder.indicationTypeOf(builder);
        }
        if (Builder.orientationTypeOf(builder) != null) {
            orientationType = Builder.orientationTypeOf(builder);
        }
        orientation = Builder.orientationOf(builder);
        distance = Builder.distanceOf(builder);
        distanceToNextLevel = Builder.distanceToNextLevelOf(builder);
        // needLevelChange is derived here and cannot be set through the builder. For example,
        // distanceToNextLevel -2 gives true and 0 gives false.
        needLevelChange = Math.abs(distanceToNextLevel) != 0;
        if (Builder.humanReadableMessageOf(builder) != null) {
            humanReadableMessage = Builder.humanReadableMessageOf(builder);
        }
        // The next level is only kept when there is a level change
        nextLevel = needLevelChange && distanceToNextLevel != 0 ? Builder.nextLevelOf(builder) : null;
    }

    public static int stepIdxDestinationOf(Indication indication) {
        return indication.stepIdxDestination;
    }

    public static Action indicationTypeOf(Indication indication) {
        return indication.indicationType;
    }

    public static Orientation orientationTypeOf(Indication indication) {
        return indication.orientationType;
    }

    public static double orientationOf(Indication indication) {
        return indication.orientation;
    }

    public static double distanceOf(Indication indication) {
        return indication.distance;
    }

    public static int distanceToNextLevelOf(Indication indication) {
        return indication.distanceToNextLevel;
    }

    public static Integer nextLevelOf(Indication indication) {
        return indication.nextLevel;
    }

    public static String humanReadableMessageOf(Indication indication) {
        return indication.humanReadableMessage;
    }

    public static int stepIdxOriginOf(Indication indication) {
        return indication.stepIdxOrigin;
    }

    public static final Creator<Indication> CREATOR = new Creator<Indication>() {
        @Override
        public Indication createFromParcel(Parcel in) {
            return new Indication(in);
        }

        @Override
        public Indication[] newArray(int size) {
            return new Indication[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates a new Indication from a {@link Map<String, Object>} object.
     *
     * @param map Description object. It must at least have a not null orientationType entry, to be able
     *            to instantiate an Indication object.
     * @return An Indication object with given properties from the {@link Map<String, Object>} object param.
     * @throws IllegalArgumentException When given params are not correct.
     */
    public static Indication fromMap(Map<String, Object> map) throws IllegalArgumentException {
        // Fields marked with FromMap are converted first; the orientation type is then applied on
        // top of them.
        Indication.Builder builder = new Indication.Builder(FromMapConverter.convert(map, Indication.class));
        // The map must hold a non-null String under "orientationType", or a NullPointerException
        // or ClassCastException is thrown.
        String orientationType = (String) map.get("orientationType");
        // "AROUND" maps to BACKWARD and an empty string to INVALID_ORIENTATION. Any other name
        // goes to Orientation.valueOf, which throws IllegalArgumentException for unknown names.
        builder.setOrientationType(orientationType.equals("AROUND") ?
                Orientation.BACKWARD :
                orientationType.equals("") ?
                        Orientation.INVALID_ORIENTATION :
                        Orientation.valueOf(orientationType));

        return builder.build();
    }

    /**
     * Getter of the distance to go from current position to get to destination.
     *
     * @return the distance in meters.
     */

    public double getDistance() {
        return distance;
    }

    /**
     * Gets distance to the next level Change.
     *
     * @return the distance to next level change. If it equals to 0, it means that the level of the next
     * indication is the same as in current indication
     */

    public int getDistanceToNextLevel() {
        return distanceToNextLevel;
    }

    /**
     * Instruction type to reach next point.
     *
     * @return one of the possible values from InstructionType
     */

    public Action getIndicationType() {
        return indicationType;
    }

    /**
     * Next level.
     *
     * @return the level to reach when there is a level change, or null if it is not known.
     */

    public Integer getNextLevel() {
        return nextLevel;
    }

    /**
     * Relative angle to arrive to the next point.
     * <p>
     * Possible values are between -PI and PI.
     * <p>
     * -PI stands a backwards turn from current position to reach destination
     * <p>
     * -PI/4 stands a slight turn to the right.
     * <p>
     * 0 means walking straight ahead
     * <p>
     * PI/4 stands a slight turn to the left.
     * <p>
     * PI stands a backwards turn from current position to reach destination.
     *
     * @return the angle in which you should head next.
     */

    public double getOrientation() {
        return orientation;
    }

    /**
     * Orientation for instruction.
     *
     * @return the Orientation given relative to current orientation, to head to the next instruction.
     */

    public Orientation getOrientationType() {
        return orientationType;
    }

    /**
     * The step destination indentifier.
     *
     * @return the step index this indication points to.
     */

    public int getStepIdxDestination() {
        return stepIdxDestination;
    }

    /**
     * Getter of the step origin identifier.
     *
     * @return the step index this indication came from.
     */
    public int getStepIdxOrigin() {
        return stepIdxOrigin;
    }

    /**
     * Returns a new Indication which contains the union of current Indication with the one given as
     * parameter.
     *
     * @param indication The Indication with which the union is done
     * @return the indication
     */
    public Indication chunk(Indication indication) {
        // Distance, orientation angle and distanceToNextLevel are summed. The action, orientation
        // type and next level come from this indication. The orientation type is not recomputed
        // from the summed angle, and humanReadableMessage is not carried over. If the level
        // distances cancel out (+1 and -1), the build drops nextLevel and needLevelChange becomes
        // false.
        return new Indication.Builder()
                .setStepIdxOrigin(getStepIdxOrigin())
                .setStepIdxDestination(indication.stepIdxOrigin)
                .setInstructionType(getIndicationType())
                .setDistance(getDistance() + indication.getDistance())
                .setOrientation(getOrientation() + indication.getOrientation())
                .setOrientationType(getOrientationType())
                .setDistanceToNextLevel(getDistanceToNextLevel() + indication.getDistanceToNextLevel())
                .setNextLevel(getNextLevel())
                .build();
    }

    /**
     * Tells whether the given indication can be merged into this one.
     *
     * @param indication the indication to chunk with
     * @return the boolean
     */
    public boolean isChunckableWith(Indication indication) {
        // && binds tighter than ||, so the first clause reads (GO_AHEAD or TURN) followed by
        // GO_AHEAD. For example, CHANGE_FLOOR at 2 m followed by GO_AHEAD at 2.5 m is chunkable,
        // since 4.5 < 5. A CHANGE_FLOOR followed by another CHANGE_FLOOR qualifies only when this
        // one has distance 0.
        return (getIndicationType() == Action.GO_AHEAD || getIndicationType() == Action.TURN)
                && indication.getIndicationType() == Action.GO_AHEAD
                || (getIndicationType() == Action.CHANGE_FLOOR &&
                indication.getIndicationType() == Action.CHANGE_FLOOR &&
                getDistance() == 0)
                || (getIndicationType() == Action.CHANGE_FLOOR
                && indication.getIndicationType() == Action.GO_AHEAD
                && getDistance() + indication.getDistance() < 5);
    }

    /**
     * Says if there is level change.
     *
     * @return true if there are a level change, false otherwise
     */
    public boolean isNeededLevelChange() {
        return needLevelChange;
    }

    /**
     * Tells if this is a valid Indication or not.
     *
     * @return true, if is valid
     */
    public boolean isValid() {
        // A valid action or a valid orientation type on its own is enough. EMPTY, with both
        // invalid, is the case that returns false.
        return indicationType != Action.INVALID_ACTION
                || orientationType != Orientation.INVALID_ORIENTATION;
    }

    /**
     * Setter of the distance to go from current position to get to destination.
     *
     * @param distance Distance in meters.
     */

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Setter of the distance to next level change.
     * This method also sets the isNeededLevelChange property to true if necessary/
     *
     * @param distanceToNextLevel The distance to next level change.
     */

    public void setDistanceToNextLevel(int distanceToNextLevel) {
        // needLevelChange is kept in step with the distance, but indicationType is not recomputed
        // here; setOrientation does that.
        this.distanceToNextLevel = distanceToNextLevel;
        this.needLevelChange = distanceToNextLevel != 0;
    }

    /**
     * Sets step idx origin.
     *
     * @param stepIdxOrigin the step idx origin
     */
    public void setStepIdxOrigin(int stepIdxOrigin) {
        this.stepIdxOrigin = stepIdxOrigin;
    }

    /**
     * Convert to String, passing language to instructions
     *
     * @param context where to look for string strings
     * @param locale non standard (system) locale to be used to translate the instructions
     * @return converted instruction
     */
    public String toText(Context context, Locale locale) {

        Resources resources;

        /** If locale is non null, we create the Resources set for that language */
        if (locale != null) {
            Resources contextResources = context.getResources();
            AssetManager assets = contextResources.getAssets();
            DisplayMetrics metrics = contextResources.getDisplayMetrics();
            // The context's configuration is copied, so changing the locale does not alter the
            // context's own Resources.
            Configuration config = new Configuration(contextResources.getConfiguration());
            config.locale = locale;
            resources = new Resources(assets, metrics, config);
        } else {
            resources = context.getResources();
        }

        String instructionText = "";

        switch (getIndicationType()) {
            case CALCULATING: {
                instructionText = resources.getString(R.string.calculating_directions);
                break;
            }
            case TURN: {
                // Orientation types other than LEFT, RIGHT and BACKWARD leave the text empty
                // before the distance part.
                switch (getOrientationType()) {
                    case LEFT:
                        instructionText = resources.getString(R.string.turn_left);
                        break;
                    case RIGHT:
                        instructionText = resources.getString(R.string.turn_right);
                        break;
                    case BACKWARD:
                        instructionText = resources.getString(R.string.turn_around);
                        break;
                }
                // The distance is rounded up for display, so 2.1 m is shown as 3 metres.
                int distance = (int) Math.ceil(getDistance());
                instructionText += getDistance() > 0 ? " " + resources.getString(R.string.go_ahead2) + " " +
                        resources.getQuantityString(R.plurals.metre, distance, distance)
                        : "";
                break;
            }
            case PASS_THROUGH: {
                instructionText = resources.getString(R.string.pass_through);
                break;
            }
            case END: {
                instructionText = resources.getString(R.string.end);
                break;
            }
            case GO_AHEAD: {
                int distance = (int) Math.ceil(getDistance());
                instructionText = resources.getString(R.string.go_ahead1) + " " + resources.getQuantityString(R.plurals.metre, distance, distance);
                break;
            }
            case CHANGE_FLOOR: {
                if (getNextLevel() != null) {
                    // Digits are formatted with the device default locale, not the locale
                    // argument. A distanceToNextLevel of 0 leaves the text empty in this branch.
                    if (getDistanceToNextLevel() > 0)
                        instructionText = String.format(Locale.getDefault(), resources.getString(R.string.go_up_to_floor), getNextLevel());
                    else if (getDistanceToNextLevel() < 0)
                        instructionText = String.format(Locale.getDefault(), resources.getString(R.string.go_down_to_floor), getNextLevel());
                } else {
                    if (getDistanceToNextLevel() > 0)
                        instructionText = resources.getString(R.string.go_up);
                    else if (getDistanceToNextLevel() < 0)
                        instructionText = resources.getString(R.string.go_down);
                    // The floor count is shown as a magnitude; the direction is already given by
                    // the up or down text.
                    instructionText += " " + resources.getQuantityString(R.plurals.floor, Math.abs(getDistanceToNextLevel()), Math.abs(getDistanceToNextLevel()));
                    if (getDistance() > 0) {
                        int distance = (int) Math.ceil(getDistance());
                        instructionText += " " + resources.getString(R.string.go_ahead2) + " " +
                                resources.getQuantityString(R.plurals.metre, distance, distance);
                    }
                }
                break;
            }

            default:
                instructionText = resources.getString(R.string.undefined);
        }

        return instructionText;
    }

    /**
     * To string.
     *
     * @param context the context
     * @return the string
     */
// Returns the human readable instruction of an Indication
    public String toText(Context context) {

        // A stored message takes precedence here. The locale overload ignores it and always builds
        // the text from resources.
        if(humanReadableMessage != null){
            return humanReadableMessage;
        }

        return toText(context, null);

    }

    @Override
    public int hashCode() {
        // humanReadableMessage is left out of both hashCode and equals, so indications that differ
        // only in their message are equal.
        int result = stepIdxOrigin;
        result = 31 * result + stepIdxDestination;
        result = 31 * result + indicationType.hashCode();
        result = 31 * result + orientationType.hashCode();
        // Doubles are hashed through their bit patterns, matching Double.compare in equals. 0.0
        // and -0.0 therefore differ, and NaN equals NaN.
        long temp = Double.doubleToLongBits(orientation);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (needLevelChange ? 1 : 0);
        result = 31 * result + distanceToNextLevel;
        result = 31 * result + (nextLevel != null ? nextLevel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Indication{" + "stepIdxOrigin=" + stepIdxOrigin +
                ", stepIdxDestination=" + stepIdxDestination +
                ", indicationType=" + indicationType +
                ", orientationType=" + orientationType +
                ", orientation=" + orientation +
                ", distance=" + distance +
                ", needLevelChange=" + needLevelChange +
                ", distanceToNextLevel=" + distanceToNextLevel +
                ", nextLevel=" + nextLevel +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Indication that = (Indication) o;

        if (stepIdxOrigin != that.stepIdxOrigin) return false;
        if (stepIdxDestination != that.stepIdxDestination) return false;
        if (Double.compare(that.orientation, orientation) != 0) return false;
        if (Double.compare(that.distance, distance) != 0) return false;
        if (needLevelChange != that.needLevelChange) return false;
        if (distanceToNextLevel != that.distanceToNextLevel) return false;
        if (indicationType != that.indicationType) return false;
        if (orientationType != that.orientationType) return false;
        return nextLevel != null ? nextLevel.equals(that.nextLevel) : that.nextLevel == null;

    }

    //Stores the angle (in radians) and derives the orientation type and the indication type from it.
    public void setOrientation(double orientation) {
        // Both orientationType and indicationType are overwritten, so any value set earlier is
        // lost.
        this.orientation = orientation;
        orientationType = Orientation.INVALID_ORIENTATION;

        //Converting this to degrees:
        //forward: (-45º,45º)
        //right: [-135º,-45º]
        //left: [45º,135º]
        //backward: below -135º or above 135º

        if (orientation > -Math.PI / 4 && orientation < Math.PI / 4) {
            //Between (-45º,45º): go ahead
            orientationType = Orientation.STRAIGHT;
        }
        // The first test is strict, so exactly -PI/4 falls here as RIGHT and exactly PI/4 below as
        // LEFT. Exactly ±3PI/4 also stays RIGHT or LEFT.
        if (orientation <= -Math.PI / 4 && orientation >= -3 * Math.PI / 4) {
            //Between [-135º,-45º]: go right
            orientationType = Orientation.RIGHT;
        }
        if (orientation >= Math.PI / 4 && orientation <= 3 * Math.PI / 4) {
            //Between [45º,135º]: go left
            orientationType = Orientation.LEFT;
        }
        // Angles outside [-PI, PI] still land here. For example, 4.0 rad gives BACKWARD. A NaN
        // angle matches no test and stays INVALID_ORIENTATION.
        if (orientation < -3 * Math.PI / 4 || orientation > 3 * Math.PI / 4) {
            //Below -135º or above 135º: go backwards
            orientationType = Orientation.BACKWARD;
        }

        // Defining the type of movement (go straight, turn, etc.) of the indication
        Action indicationActionType = Action.INVALID_ACTION;

        // A level change wins over the angle, so the type is CHANGE_FLOOR whatever the
        // orientation. This is why the constructors assign distanceToNextLevel before calling this
        // method.
        if (Math.abs(distanceToNextLevel) > 0)
            indicationActionType = Action.CHANGE_FLOOR;
        else {
            // For example, 0.5 rad (about 29°) gives STRAIGHT and so GO_AHEAD. An
            // INVALID_ORIENTATION leaves the action INVALID_ACTION.
            switch (orientationType) {
                case STRAIGHT:
                    indicationActionType = Action.GO_AHEAD;
                    break;

                case BACKWARD:
                case LEFT:
                case RIGHT:
                case VEER_RIGHT:
                case VEER_LEFT:
                case SHARP_RIGHT:
                case SHARP_LEFT:
                    indicationActionType = Action.TURN;
                    break;
            }
        }

        indicationType = indicationActionType;

    }

    @Override
    public Map<String, Object> toMap() {

        HashMap<String, Object> output = new HashMap<>();

        output.put("distance", getDistance());
        output.put("distanceToNextLevel", getDistanceToNextLevel());
        // Enum names are written as strings. fromMap reads "orientationType" back through
        // Orientation.valueOf.
        output.put("indicationType", getIndicationType().toString());
        output.put("orientation", getOrientation());
        output.put("orientationType", getOrientationType().toString());
        output.put("stepIdxDestination", getStepIdxDestination());
        output.put("stepIdxOrigin", getStepIdxOrigin());
        // The key is "neededLevelChange", not the field name.
        output.put("neededLevelChange", isNeededLevelChange());

        // The message entry is present only when AppComponents.context is set. When it is, the
        // entry holds either the stored message or text built from resources.
        Context context = AppComponents.context;
        if (context != null) {
            output.put("humanReadableMessage", this.toText(context));
        }
        output.put("nextLevel", getNextLevel());

        return output;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(stepIdxOrigin);
        parcel.writeInt(stepIdxDestination);
        // Null enums are written as -1, which the parcel constructor maps back to the invalid
        // constant.
        parcel.writeInt(indicationType == null ? -1 : indicationType.ordinal());
        parcel.writeInt(orientationType == null ? -1 : orientationType.ordinal());
        parcel.writeDouble(orientation);
        parcel.writeDouble(distance);
        parcel.writeByte((byte) (needLevelChange ? 1 : 0));
        parcel.writeInt(distanceToNextLevel);
        parcel.writeString(humanReadableMessage);
        // writeValue allows a null nextLevel, which readValue restores as null.
        parcel.writeValue(nextLevel);
    }

    /**
     * Orientation of the current instruction.
     * <p>
     * It tells you in which direction you have to head to arrive to the next step.
     * <p>
     * <p>
     * BACKWARD will be returned when you have to go backwards to arrive.
     * <p>
     * LEFT/RIGHT will be returned when you have to turn left/right.
     * <p>
     * STRAIGHT will be returned when you have to walk straight to arrive the next step.
     * <p>
     * VEER_LEFT/ VEER_RIGHT will be returned when you have to perform a rather smooth left/right
     * turn.
     */
    public enum Orientation {

        /**
         * The invalid orientation.
         */
        INVALID_ORIENTATION,
        /**
         * Straight orientation.
         */
        STRAIGHT,
        /**
         * Veer right orientation.
         */
        VEER_RIGHT,
        /**
         * Right orientation.
         */
        RIGHT,
        /**
         * Sharp right orientation.
         */
        SHARP_RIGHT,
        /**
         * Veer left orientation.
         */
        VEER_LEFT,
        /**
         * Left orientation.
         */
        LEFT,
        /**
         * Sharp left orientation.
         */
        SHARP_LEFT,
        /**
         * Backward orientation.
         */
        BACKWARD;
    }

    /**
     * Type of next instruction.
     * <p>
     * GO_AHEAD will be returned when you have to just walk to arrive to the next step.
     * <p>
     * CHANGE_FLOOR will be returned when you have to use lifts, stairs or something to change from
     * one floor to another.
     * <p>
     * TURN will be returned when you have to turn.
     * <p>
     * END will be returned when you have arrived to destination.
     */
    public enum Action {
        /**
         * Calculating directions instruction.
         */
        CALCULATING,
        /**
         * Invalid action instruction.
         */
        INVALID_ACTION,
        /**
         * Turn instruction.
         */
        TURN,
        /**
         * Go ahead instruction.
         */
        GO_AHEAD,
        /**
         * Change floor instruction.
         */
        CHANGE_FLOOR,
        /**
         * Pass through instruction.
         */
        PASS_THROUGH,
        /**
         * End instruction.
         */
        END
    }

    /**
     * Null types and a null message here mean "keep the Indication default" when built.
     */
    public static class Builder {
        public int stepIdxOrigin = 0;
        public int stepIdxDestination = 0;
        public Action indicationType;
        public Orientation orientationType;
        public double orientation = 0;
        public double distance = 0;
        public int distanceToNextLevel = 0;
        public Integer nextLevel = null;
        public String humanReadableMessage;

        public Indication build() {
            return new Indication(this);
        }

        public Builder() {
        }

        /**
         * needLevelChange is not copied; build derives it again from distanceToNextLevel.
         */
        public Builder(Indication indication) {
            this.stepIdxOrigin = Indication.stepIdxOriginOf(indication);
            this.stepIdxDestination = Indication.stepIdxDestinationOf(indication);
            this.indicationType = Indication.indicationTypeOf(indication);
            this.orientationType = Indication.orientationTypeOf(indication);
            this.orientation = Indication.orientationOf(indication);
            this.distance = Indication.distanceOf(indication);
            this.distanceToNextLevel = Indication.distanceToNextLevelOf(indication);
            this.nextLevel = Indication.nextLevelOf(indication);
            this.humanReadableMessage = Indication.humanReadableMessageOf(indication);
        }

        public static int stepIdxOriginOf(Builder builder) {
            return builder.stepIdxOrigin;
        }

        public static int stepIdxDestinationOf(Builder builder) {
            return builder.stepIdxDestination;
        }

        public static Action indicationTypeOf(Builder builder) {
            return builder.indicationType;
        }

        public static Orientation orientationTypeOf(Builder builder) {
            return builder.orientationType;
        }

        public static double orientationOf(Builder builder) {
            return builder.orientation;
        }

        public static double distanceOf(Builder builder) {
            return builder.distance;
        }

        public static int distanceToNextLevelOf(Builder builder) {
            return builder.distanceToNextLevel;
        }

        public static String humanReadableMessageOf(Builder builder) {
            return builder.humanReadableMessage;
        }

        public static Integer nextLevelOf(Builder builder) {
            return builder.nextLevel;
        }

        public Builder setDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder setDistanceToNextLevel(int distanceToNextLevel) {
            this.distanceToNextLevel = distanceToNextLevel;
            return this;
        }

        public Builder setHumanReadableMessage(String humanReadableMessage) {
            this.humanReadableMessage = humanReadableMessage;
            return this;
        }

        public Builder setInstructionType(Action indicationType) {
            this.indicationType = indicationType;
            return this;
        }

        public Builder setNextLevel(Integer nextLevel) {
            this.nextLevel = nextLevel;
            return this;
        }

        public Builder setOrientation(double orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setOrientationType(Orientation orientationType) {
            this.orientationType = orientationType;
            return this;
        }

        public Builder setStepIdxDestination(int stepIdxDestination) {
            this.stepIdxDestination = stepIdxDestination;
            return this;
        }

        public Builder setStepIdxOrigin(int stepIdxOrigin) {
            this.stepIdxOrigin = stepIdxOrigin;
            return this;
        }
    }


    /**
     * Constructor.
     *
     * @param stepIdxDestination The step indentifier
     * @param orientation        The angle represented by this indication
     * @param distance           The distance to go from former step to next with this indication
     * @param distanceToNextLevel Distance to next level change.
     */
    public Indication(int stepIdxDestination, double orientation, double distance, int distanceToNextLevel) {
        this.stepIdxDestination = stepIdxDestination;
        // Origin and destination start out as the same step.
        this.stepIdxOrigin = stepIdxDestination;
        this.distance = distance;
        this.distanceToNextLevel = distanceToNextLevel;
        this.needLevelChange = Math.abs(distanceToNextLevel) != 0;
        this.nextLevel = null;
        // Must run after distanceToNextLevel is set, because it picks CHANGE_FLOOR from it.
        setOrientation(orientation);
    }

    /**
     * Constructor.
     *
     * @param stepIdxDestination The step indentifier
     * @param orientation        The angle represented by this indication
     * @param distance           The distance to go from former step to next with this indication
     * @param distanceToNextLevel Distance to next level change
     * @param nextLevel          Next level identifier for next indication
     */
    public Indication(int stepIdxDestination, double orientation, double distance, int distanceToNextLevel, Integer nextLevel) {
        this(stepIdxDestination, orientation, distance, distanceToNextLevel);
        // nextLevel is stored only when there is a level change; otherwise it stays null.
        if (needLevelChange && distanceToNextLevel != 0)
            this.nextLevel = nextLevel;
    }


}
