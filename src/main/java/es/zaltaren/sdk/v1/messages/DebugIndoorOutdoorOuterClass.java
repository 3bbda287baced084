package es.zaltaren.sdk.v1.messages;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import es.zaltaren.sdk.internal.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class DebugIndoorOutdoorOuterClass {

    public interface DebugIndoorOutdoorOrBuilder extends MessageLiteOrBuilder {
        DebugIndoorOutdoor.DebugInfoCase getDebugInfoCase();

        DeviceInfo getDeviceConsumer();

        Log getLog();

        long getMac();

        long getTimestamp();

        long getTimestampSession();

        boolean hasDeviceConsumer();

        boolean hasLog();
    }

    public interface LogOrBuilder extends MessageLiteOrBuilder {
        String getMessage();

        ByteString getMessageBytes();
    }

    private DebugIndoorOutdoorOuterClass() {
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistryLite) {
    }

    public static final class DebugIndoorOutdoor extends GeneratedMessageLite<DebugIndoorOutdoor, DebugIndoorOutdoor.Builder> implements DebugIndoorOutdoorOrBuilder {
        public static final int DEVICECONSUMER_FIELD_NUMBER = 4;
        private static final DebugIndoorOutdoor DEFAULT_INSTANCE;
        public static final int LOG_FIELD_NUMBER = 5;
        public static final int MAC_FIELD_NUMBER = 1;
        private static volatile Parser<DebugIndoorOutdoor> PARSER = null;
        public static final int TIMESTAMPSESSION_FIELD_NUMBER = 3;
        public static final int TIMESTAMP_FIELD_NUMBER = 2;
        private Object debugInfo_;
        private long mac_;
        private long timestampSession_;
        private long timestamp_;
        private int debugInfoCase_ = 0;

        private DebugIndoorOutdoor() {
        }

        public enum DebugInfoCase {
            DEVICECONSUMER(4),
            LOG(5),
            DEBUGINFO_NOT_SET(0);
            
            private final int value;

            DebugInfoCase(int i) {
                this.value = i;
            }

            @Deprecated
            public static DebugInfoCase valueOf(int i) {
                return forNumber(i);
            }

            public static DebugInfoCase forNumber(int i) {
                if (i == 0) {
                    return DEBUGINFO_NOT_SET;
                }
                if (i == 4) {
                    return DEVICECONSUMER;
                }
                if (i != 5) {
                    return null;
                }
                return LOG;
            }

            public int getNumber() {
                return this.value;
            }
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public DebugInfoCase getDebugInfoCase() {
            return DebugInfoCase.forNumber(this.debugInfoCase_);
        }

        private void clearDebugInfo() {
            this.debugInfoCase_ = 0;
            this.debugInfo_ = null;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public long getMac() {
            return this.mac_;
        }

        private void setMac(long j) {
            this.mac_ = j;
        }

        private void clearMac() {
            this.mac_ = 0;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public long getTimestamp() {
            return this.timestamp_;
        }

        private void setTimestamp(long j) {
            this.timestamp_ = j;
        }

        private void clearTimestamp() {
            this.timestamp_ = 0;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public long getTimestampSession() {
            return this.timestampSession_;
        }

        private void setTimestampSession(long j) {
            this.timestampSession_ = j;
        }

        private void clearTimestampSession() {
            this.timestampSession_ = 0;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public boolean hasDeviceConsumer() {
            return this.debugInfoCase_ == 4;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public DeviceInfo getDeviceConsumer() {
            if (this.debugInfoCase_ == 4) {
                return (DeviceInfo) this.debugInfo_;
            }
            return DeviceInfo.getDefaultInstance();
        }

        private void setDeviceConsumer(DeviceInfo deviceInfo) {
            deviceInfo.getClass();
            this.debugInfo_ = deviceInfo;
            this.debugInfoCase_ = 4;
        }

        private void mergeDeviceConsumer(DeviceInfo deviceInfo) {
            deviceInfo.getClass();
            if (this.debugInfoCase_ != 4 || this.debugInfo_ == DeviceInfo.getDefaultInstance()) {
                this.debugInfo_ = deviceInfo;
            } else {
                this.debugInfo_ = ((DeviceInfo.Builder) DeviceInfo.newBuilder((DeviceInfo) this.debugInfo_).mergeFrom(deviceInfo)).buildPartial();
            }
            this.debugInfoCase_ = 4;
        }

        private void clearDeviceConsumer() {
            if (this.debugInfoCase_ == 4) {
                this.debugInfoCase_ = 0;
                this.debugInfo_ = null;
            }
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public boolean hasLog() {
            return this.debugInfoCase_ == 5;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
        public Log getLog() {
            if (this.debugInfoCase_ == 5) {
                return (Log) this.debugInfo_;
            }
            return Log.getDefaultInstance();
        }

        private void setLog(Log log) {
            log.getClass();
            this.debugInfo_ = log;
            this.debugInfoCase_ = 5;
        }

        private void mergeLog(Log log) {
            log.getClass();
            if (this.debugInfoCase_ != 5 || this.debugInfo_ == Log.getDefaultInstance()) {
                this.debugInfo_ = log;
            } else {
                this.debugInfo_ = ((Log.Builder) Log.newBuilder((Log) this.debugInfo_).mergeFrom(log)).buildPartial();
            }
            this.debugInfoCase_ = 5;
        }

        private void clearLog() {
            if (this.debugInfoCase_ == 5) {
                this.debugInfoCase_ = 0;
                this.debugInfo_ = null;
            }
        }

        public static DebugIndoorOutdoor parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static DebugIndoorOutdoor parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static DebugIndoorOutdoor parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static DebugIndoorOutdoor parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static DebugIndoorOutdoor parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static DebugIndoorOutdoor parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static DebugIndoorOutdoor parseFrom(InputStream inputStream) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static DebugIndoorOutdoor parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static DebugIndoorOutdoor parseDelimitedFrom(InputStream inputStream) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static DebugIndoorOutdoor parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static DebugIndoorOutdoor parseFrom(CodedInputStream codedInputStream) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static DebugIndoorOutdoor parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (DebugIndoorOutdoor) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(DebugIndoorOutdoor debugIndoorOutdoor) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(debugIndoorOutdoor);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<DebugIndoorOutdoor, Builder> implements DebugIndoorOutdoorOrBuilder {
            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public DebugInfoCase getDebugInfoCase() {
                return ((DebugIndoorOutdoor) this.instance).getDebugInfoCase();
            }

            public Builder clearDebugInfo() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearDebugInfo();
                return this;
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public long getMac() {
                return ((DebugIndoorOutdoor) this.instance).getMac();
            }

            public Builder setMac(long j) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setMac(j);
                return this;
            }

            public Builder clearMac() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearMac();
                return this;
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public long getTimestamp() {
                return ((DebugIndoorOutdoor) this.instance).getTimestamp();
            }

            public Builder setTimestamp(long j) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setTimestamp(j);
                return this;
            }

            public Builder clearTimestamp() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearTimestamp();
                return this;
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public long getTimestampSession() {
                return ((DebugIndoorOutdoor) this.instance).getTimestampSession();
            }

            public Builder setTimestampSession(long j) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setTimestampSession(j);
                return this;
            }

            public Builder clearTimestampSession() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearTimestampSession();
                return this;
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public boolean hasDeviceConsumer() {
                return ((DebugIndoorOutdoor) this.instance).hasDeviceConsumer();
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public DeviceInfo getDeviceConsumer() {
                return ((DebugIndoorOutdoor) this.instance).getDeviceConsumer();
            }

            public Builder setDeviceConsumer(DeviceInfo deviceInfo) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setDeviceConsumer(deviceInfo);
                return this;
            }

            public Builder setDeviceConsumer(DeviceInfo.Builder builder) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setDeviceConsumer(builder.build());
                return this;
            }

            public Builder mergeDeviceConsumer(DeviceInfo deviceInfo) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).mergeDeviceConsumer(deviceInfo);
                return this;
            }

            public Builder clearDeviceConsumer() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearDeviceConsumer();
                return this;
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public boolean hasLog() {
                return ((DebugIndoorOutdoor) this.instance).hasLog();
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.DebugIndoorOutdoorOrBuilder
            public Log getLog() {
                return ((DebugIndoorOutdoor) this.instance).getLog();
            }

            public Builder setLog(Log log) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setLog(log);
                return this;
            }

            public Builder setLog(Log.Builder builder) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).setLog(builder.build());
                return this;
            }

            public Builder mergeLog(Log log) {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).mergeLog(log);
                return this;
            }

            public Builder clearLog() {
                copyOnWrite();
                ((DebugIndoorOutdoor) this.instance).clearLog();
                return this;
            }

            private Builder() {
                super(DebugIndoorOutdoor.DEFAULT_INSTANCE);
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new DebugIndoorOutdoor();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0005\u0001\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0003\u0002\u0003\u0003\u0003\u0004<\u0000\u0005<\u0000", new Object[]{"debugInfo_", "debugInfoCase_", "mac_", "timestamp_", "timestampSession_", DeviceInfo.class, Log.class});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<DebugIndoorOutdoor> parser = PARSER;
                    if (parser == null) {
                        synchronized (DebugIndoorOutdoor.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            DebugIndoorOutdoor debugIndoorOutdoor = new DebugIndoorOutdoor();
            DEFAULT_INSTANCE = debugIndoorOutdoor;
            GeneratedMessageLite.registerDefaultInstance(DebugIndoorOutdoor.class, debugIndoorOutdoor);
        }

        public static DebugIndoorOutdoor getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<DebugIndoorOutdoor> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

    public static final class Log extends GeneratedMessageLite<Log, Log.Builder> implements LogOrBuilder {
        private static final Log DEFAULT_INSTANCE;
        public static final int MESSAGE_FIELD_NUMBER = 1;
        private static volatile Parser<Log> PARSER;
        private String message_ = "";

        private Log() {
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.LogOrBuilder
        public String getMessage() {
            return this.message_;
        }

        @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.LogOrBuilder
        public ByteString getMessageBytes() {
            return ByteString.copyFromUtf8(this.message_);
        }

        private void setMessage(String str) {
            str.getClass();
            this.message_ = str;
        }

        private void setMessageBytes(ByteString byteString) {
            GeneratedMessageLite.checkByteStringIsUtf8(byteString);
            this.message_ = byteString.toStringUtf8();
        }

        private void clearMessage() {
            this.message_ = getDefaultInstance().getMessage();
        }

        public static Log parseFrom(ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Log parseFrom(ByteBuffer byteBuffer, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Log parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Log parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Log parseFrom(byte[] bArr) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr);
        }

        public static Log parseFrom(byte[] bArr, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bArr, extensionRegistryLite);
        }

        public static Log parseFrom(InputStream inputStream) throws IOException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Log parseFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Log parseDelimitedFrom(InputStream inputStream) throws IOException {
            return (Log) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Log parseDelimitedFrom(InputStream inputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (Log) GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Log parseFrom(CodedInputStream codedInputStream) throws IOException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Log parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return (Log) GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return (Builder) DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(Log log) {
            return (Builder) DEFAULT_INSTANCE.createBuilder(log);
        }

        public static final class Builder extends GeneratedMessageLite.Builder<Log, Builder> implements LogOrBuilder {
            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.LogOrBuilder
            public String getMessage() {
                return ((Log) this.instance).getMessage();
            }

            @Override // es.zaltaren.sdk.v1.messages.DebugIndoorOutdoorOuterClass.LogOrBuilder
            public ByteString getMessageBytes() {
                return ((Log) this.instance).getMessageBytes();
            }

            public Builder setMessage(String str) {
                copyOnWrite();
                ((Log) this.instance).setMessage(str);
                return this;
            }

            public Builder setMessageBytes(ByteString byteString) {
                copyOnWrite();
                ((Log) this.instance).setMessageBytes(byteString);
                return this;
            }

            public Builder clearMessage() {
                copyOnWrite();
                ((Log) this.instance).clearMessage();
                return this;
            }

            private Builder() {
                super(Log.DEFAULT_INSTANCE);
            }
        }

        @Override // com.google.protobuf.GeneratedMessageLite
        public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke methodToInvoke, Object obj, Object obj2) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE:
                    return new Log();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO:
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u0208", new Object[]{"message_"});
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER:
                    Parser<Log> parser = PARSER;
                    if (parser == null) {
                        synchronized (Log.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        static {
            Log log = new Log();
            DEFAULT_INSTANCE = log;
            GeneratedMessageLite.registerDefaultInstance(Log.class, log);
        }

        public static Log getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Log> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }
}
