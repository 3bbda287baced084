/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package es.zaltaren.sdk.internal;

public interface CacheStore {
}
