/*
 * Carries an SDK error's domain, code, message and extras Bundle. It is filled from a Builder or
 * read back from a Parcel written by writeToParcel. equals and hashCode use only domain, code and
 * message, so errors that differ only in extras compare equal.
 */
package es.zaltaren.sdk.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import es.zaltaren.sdk.error.Error;

public class SdkError implements Error {

  public SdkError() {
  }

  @Override public final int getCode() {
    return code;
  }

  @Override public final Domain getDomain() {
    return domain;
  }

  @Override public final String getMessage() {
    return message;
  }

  @Override public final Bundle getExtras() {
    return extras;
  }

  @Override public int hashCode() {
    int result = domain != null ? domain.hashCode() : 0;
    result = 31 * result + code;
    result = 31 * result + (message != null ? message.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "Error{" +
        "domain=" + domain +
        ", code=" + code +
        ", description='" + message + '\'' +
        ", properties=" + extras +
        '}';
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact class, so an instance of a subclass never equals an SdkError.
    if (o == null || SdkError.class != o.getClass()) return false;

    SdkError error = (SdkError) o;

    if (code != error.code) return false;
    // Domain is compared by identity, which is correct for enum constants.
    if (domain != error.domain) return false;
    return message != null ? message.equals(error.message) : error.message == null;
  }

  /**
   * Copies builder values as they are, so a builder message left null gives a null message, unlike
   * the empty default.
   */
  public SdkError(Builder builder) {
    domain = Builder.domainOf(builder);
    code = Builder.codeOf(builder);
    message = Builder.messageOf(builder);
    extras = Builder.extrasOf(builder);
  }

  /*Parcelable*/
  public static final Parcelable.Creator<SdkError> CREATOR = new Parcelable.Creator<SdkError>() {
    public SdkError createFromParcel(Parcel source) {
      return new SdkError(source);
    }

    public SdkError[] newArray(int size) {
      return new SdkError[size];
    }
  };

  /**
   * Reads in the same order writeToParcel writes: code, domain ordinal, message, extras.
   */
  public SdkError(Parcel in) {
    code = in.readInt();
    int domainOrdinal = in.readInt();
    // -1 stands for a null domain. Any other value indexes Domain.values(), so writer and reader
    // must share the same enum order.
    domain = domainOrdinal == -1 ? null : Domain.values()[domainOrdinal];
    message = in.readString();
    extras = in.readBundle();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.code);
    dest.writeInt(this.domain == null ? -1 : this.domain.ordinal());
    dest.writeString(this.message);
    dest.writeBundle(this.extras);
  }
  /*Parcelable*/

  public Domain domain;
  public int code;
  public String message = "";
  public Bundle extras = Bundle.EMPTY;

  public static class Builder {
    public Domain domain;
    public int code;
    public String message;
    /**
     * Each builder gets its own Bundle, while an SdkError made without a builder starts with
     * Bundle.EMPTY.
     */
    public Bundle extras = new Bundle();

    public static Domain domainOf(Builder b) {
      return b.domain;
    }

    public static int codeOf(Builder b) {
      return b.code;
    }

    public static String messageOf(Builder b) {
      return b.message;
    }

    public static Bundle extrasOf(Builder b) {
      return b.extras;
    }

  }
}
