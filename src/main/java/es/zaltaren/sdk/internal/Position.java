package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

public final class Position extends GeneratedMessageLite<Position, Position.Builder> implements PositionOrBuilder {
    public static final int BUILDINGIDENTIFIER_FIELD_NUMBER = 1;
    public static final int CARTESIANCOORDINATE_FIELD_NUMBER = 3;
    public static final int COORDINATE_FIELD_NUMBER = 4;
    private static final Position DEFAULT_INSTANCE;
    public static final int FLOORIDENTIFIER_FIELD_NUMBER = 2;
    private static volatile Parser<Position> PARSER;
    private int bitField0_;
    private long buildingIdentifier_;
    private CartesianCoordinate2 cartesianCoordinate_;
    private GeoCoordinate2 coordinate_;
    private long floorIdentifier_;

    public static void setBuildingIdentifier(Position aThis, long value) {
        aThis.buildingIdentifier_ = value;
    }

    public static void setFloorIdentifier(Position aThis, long value) {
        aThis.floorIdentifier_ = value;
    }

    public static void setCartesianCoordinate(Position aThis, CartesianCoordinate2 value) {
        aThis.getClass();
        value.getClass();
        aThis.cartesianCoordinate_ = value;
        aThis.bitField0_ |= 1;
    }

    public static void setCoordinate(Position aThis, GeoCoordinate2 value) {
        aThis.getClass();
        value.getClass();
        aThis.coordinate_ = value;
        aThis.bitField0_ |= 2;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Position();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"bitField0_", "buildingIdentifier_", "floorIdentifier_", "cartesianCoordinate_", "coordinate_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0003\u0002\u0003\u0003\u1009\u0000\u0004\u1009\u0001", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Position> p = PARSER;
                if (p == null) {
                    synchronized (Position.class) {
                        p = PARSER;
                        if (p == null) {
                            p = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = p;
                        }
                    }
                }
                return p;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    static {
        Position defaultInstance = new Position();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(Position.class, defaultInstance);
    }

    public static Position getDefault() {
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends GeneratedMessageLite.Builder<Position, Builder> implements PositionOrBuilder {
        public Builder() {
            super(Position.getDefault());
        }

        public Builder setBuildingIdentifier(long value) {
            copyOnWrite();
            Position.setBuildingIdentifier((Position) this.instance, value);
            return this;
        }

        public Builder setFloorIdentifier(long value) {
            copyOnWrite();
            Position.setFloorIdentifier((Position) this.instance, value);
            return this;
        }

        public Builder setCartesianCoordinate(CartesianCoordinate2 value) {
            copyOnWrite();
            Position.setCartesianCoordinate((Position) this.instance, value);
            return this;
        }

        public Builder setCoordinate(GeoCoordinate2 value) {
            copyOnWrite();
            Position.setCoordinate((Position) this.instance, value);
            return this;
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
}
