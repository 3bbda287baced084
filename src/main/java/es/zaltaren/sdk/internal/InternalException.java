/*
 * Declares a checked exception that carries no message or fields of its own.
 */
package es.zaltaren.sdk.internal;

public class InternalException extends Exception {
}
