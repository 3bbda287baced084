package es.zaltaren.sdk.error;

/** Roots of the error codes and property keys that each manager extends with its own. */
public interface CommonErrorConstant {
    interface Code {
    }

    interface PropertyKey {
    }
}
