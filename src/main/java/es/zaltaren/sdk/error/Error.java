package es.zaltaren.sdk.error;

import android.os.Bundle;
import android.os.Parcelable;

/** An error of the SDK: the area it comes from, its code, a message and extra properties. */
public interface Error extends Parcelable {
    int getCode();

    Domain getDomain();

    String getMessage();

    Bundle getExtras();

    enum Domain {
        LOCATION,
        ROUTE
    }
}
