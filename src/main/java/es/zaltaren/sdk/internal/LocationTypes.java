/*
 * Groups location constants, here an Environment enum with the two values OUTDOOR and INDOOR.
 */
package es.zaltaren.sdk.internal;

public interface LocationTypes {

    enum Environment {

        OUTDOOR,
        INDOOR;

        Environment() {
        }
    }
}
