/*
 * Holds a mutable active flag and one shared static Token instance.
 */
package es.zaltaren.sdk.internal;

public final class SharedState {
    public static final Token token = new Token();

    public boolean active;

    public static final class Token {
    }
}
