package es.zaltaren.sdk.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class DeviceInfo extends GeneratedMessageLite<DeviceInfo, DeviceInfo.Builder> implements MessageLiteOrBuilder {
    public static final int APPIDENTIFIER_FIELD_NUMBER = 4;
    private static final DeviceInfo DEFAULT_INSTANCE;
    public static final int DEVICEVENDOR_FIELD_NUMBER = 1;
    public static final int OSVERSION_FIELD_NUMBER = 3;
    private static volatile Parser<DeviceInfo> PARSER = null;
    public static final int PEDOMETERVERSION_FIELD_NUMBER = 6;
    public static final int PROTOVERSION_FIELD_NUMBER = 7;
    public static final int RTLSVERSION_FIELD_NUMBER = 5;
    public static final int SDKVERSION_FIELD_NUMBER = 2;
    private String deviceVendor_ = "";
    private String sdkVersion_ = "";
    private String osVersion_ = "";
    private String appIdentifier_ = "";
    private String rtlsVersion_ = "";
    private String pedometerVersion_ = "";
    private String protoVersion_ = "";

    static {
        DeviceInfo deviceInfo = new DeviceInfo();
        DEFAULT_INSTANCE = deviceInfo;
        GeneratedMessageLite.registerDefaultInstance(DeviceInfo.class, deviceInfo);
    }

    public String getAppIdentifier() {
        return this.appIdentifier_;
    }

    public static void setAppIdentifier(DeviceInfo message, String value) {
        value.getClass();
        message.appIdentifier_ = value;
    }

    public String getDeviceVendor() {
        return this.deviceVendor_;
    }

    public static void setDeviceVendor(DeviceInfo message, String value) {
        value.getClass();
        message.deviceVendor_ = value;
    }

    public String getOsVersion() {
        return this.osVersion_;
    }

    public static void setOsVersion(DeviceInfo message, String value) {
        value.getClass();
        message.osVersion_ = value;
    }

    public static void setRtlsVersion(DeviceInfo message, String value) {
        value.getClass();
        message.rtlsVersion_ = value;
    }

    public String getSdkVersion() {
        return this.sdkVersion_;
    }

    public static void setSdkVersion(DeviceInfo message, String value) {
        value.getClass();
        message.sdkVersion_ = value;
    }

    @Override // com.google.protobuf.GeneratedMessageLite
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new DeviceInfo();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = {"deviceVendor_", "sdkVersion_", "osVersion_", "appIdentifier_", "rtlsVersion_", "pedometerVersion_", "protoVersion_"};
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006Ȉ\u0007Ȉ", objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<DeviceInfo> parser = PARSER;
                if (parser == null) {
                    synchronized (DeviceInfo.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(DeviceInfo prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends GeneratedMessageLite.Builder<DeviceInfo, Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(DeviceInfo.DEFAULT_INSTANCE);
        }

        public Builder setDeviceVendor(String value) {
            copyOnWrite();
            DeviceInfo.setDeviceVendor(this.instance, value);
            return this;
        }

        public Builder setSdkVersion(String value) {
            copyOnWrite();
            DeviceInfo.setSdkVersion(this.instance, value);
            return this;
        }

        public Builder setOsVersion(String value) {
            copyOnWrite();
            DeviceInfo.setOsVersion(this.instance, value);
            return this;
        }

        public Builder setAppIdentifier(String value) {
            copyOnWrite();
            DeviceInfo.setAppIdentifier(this.instance, value);
            return this;
        }

        public Builder setRtlsVersion(String value) {
            copyOnWrite();
            DeviceInfo.setRtlsVersion(this.instance, value);
            return this;
        }
    }

    public static DeviceInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DeviceInfo getInstance() {
        return DEFAULT_INSTANCE;
    }
}
