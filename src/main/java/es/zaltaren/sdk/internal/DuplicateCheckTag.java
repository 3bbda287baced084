/*
 * An empty final class with no members, so its instances hold no state.
 */
package es.zaltaren.sdk.internal;

public final class DuplicateCheckTag {
}
