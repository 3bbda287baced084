package es.zaltaren.sdk.internal;

import com.google.protobuf.MessageLiteOrBuilder;

/** Read access to a {@link Position}, as protoc writes it beside the message (no caller reads a field through it). */
public interface PositionOrBuilder extends MessageLiteOrBuilder {
}
