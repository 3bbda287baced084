/*
 * Declares no members; implementing it only adds this type to a class.
 */
package es.zaltaren.sdk.internal;

public interface RouteExclusion {}
