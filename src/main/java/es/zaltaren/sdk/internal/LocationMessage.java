package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/**
 * Location message.
 */
public final class LocationMessage extends
    GeneratedMessageLite<LocationMessage, LocationMessage.Builder> implements
    MessageLiteOrBuilder {
  public static final int LATITUDE_FIELD_NUMBER = 1;
  private float latitude_;
  public static final int LONGITUDE_FIELD_NUMBER = 2;
  private float longitude_;
  public static final int ACCURACY_FIELD_NUMBER = 3;
  private float accuracy_;
  public static final int BEARING_FIELD_NUMBER = 4;
  private float bearing_;
  public static final int BEARINGACCURACY_FIELD_NUMBER = 5;
  private float bearingAccuracy_;
  public static final int SPEED_FIELD_NUMBER = 6;
  private float speed_;
  public static final int SPEEDACCURACY_FIELD_NUMBER = 7;
  private float speedAccuracy_;
  public static final int ALTITUDE_FIELD_NUMBER = 8;
  private double altitude_;
  public static final int VERTICALACCURACY_FIELD_NUMBER = 9;
  private float verticalAccuracy_;
  public static final int X_FIELD_NUMBER = 10;
  private float x_;
  public static final int Y_FIELD_NUMBER = 11;
  private float y_;
  public static final int ANGLE_FIELD_NUMBER = 12;
  private float angle_;
  public static final int BUILDINGID_FIELD_NUMBER = 13;
  private long buildingId_;

  public static LocationMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        LocationMessage, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(LocationMessage.getDefaultInstance());
    }

  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new LocationMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "latitude_",
            "longitude_",
            "accuracy_",
            "bearing_",
            "bearingAccuracy_",
            "speed_",
            "speedAccuracy_",
            "altitude_",
            "verticalAccuracy_",
            "x_",
            "y_",
            "angle_",
            "buildingId_",
          };
          String info =
              "\u0000\r\u0000\u0000\u0001\r\r\u0000\u0000\u0000\u0001\u0001\u0002\u0001\u0003\u0001" +
              "\u0004\u0001\u0005\u0001\u0006\u0001\u0007\u0001\b\u0000\t\u0001\n\u0001\u000b\u0001" +
              "\f\u0001\r\u0003";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        Parser<LocationMessage> parser = PARSER;
        if (parser == null) {
          synchronized (LocationMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                new DefaultInstanceBasedParser<LocationMessage>(
                    DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    case SET_MEMOIZED_IS_INITIALIZED: {
      return null;
    }
    }
    throw new UnsupportedOperationException();
  }


  private static final LocationMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new LocationMessage();
    GeneratedMessageLite.registerDefaultInstance(
      LocationMessage.class, DEFAULT_INSTANCE);
  }

  private static volatile Parser<LocationMessage> PARSER;;
}
