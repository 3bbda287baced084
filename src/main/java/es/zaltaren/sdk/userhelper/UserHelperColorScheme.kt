package es.zaltaren.sdk.userhelper

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * Notifications color setting.
 */
class UserHelperColorScheme private constructor(builder: Builder): Parcelable {

    /**
     * Primary color used for setting the notification background.
     */
    var primaryColor: String = builder.getPrimaryColor()
        /**
         * Only the parcel constructor reassigns this after construction.
         */
        private set

    /**
     * Secondary color used for setting the notification background.
     */
    var secondaryColor: String = builder.getSecondaryColor()
        private set

    /**
     * Notifications color scheme builder.
     */
    class Builder {
        /**
         * The defaults let build() without setters still yield parseable colors.
         */
        private var primaryColor: String = DEFAULT_PRIMARY
        private var secondaryColor: String = DEFAULT_SECONDARY

        /**
         * Set the primary color.
         * @see UserHelperColorScheme.primaryColor
         */
        fun setPrimaryColor(primaryColor: String): Builder {
            // An unparseable string makes parseColor throw, so the previous value is kept. The
            // builder is returned either way.
            try {
                Color.parseColor(primaryColor)
                this.primaryColor = primaryColor
            } catch (ignored: RuntimeException) {}
            return this
        }
        /**
         * Set the secondary color.
         * @see UserHelperColorScheme.secondaryColor
         */
        fun setSecondaryColor(secondaryColor: String): Builder {
            try {
                Color.parseColor(secondaryColor)
                this.secondaryColor = secondaryColor
            } catch (ignored: RuntimeException) {}
            return this
        }
        /**
         * Get the current primary color.
         * @see UserHelperColorScheme.primaryColor
         */
        fun getPrimaryColor(): String {
            return this.primaryColor
        }
        /**
         * Get the current secondary color.
         * @see UserHelperColorScheme.secondaryColor
         */
        fun getSecondaryColor(): String {
            return this.secondaryColor
        }
        /**
         * Build the current [UserHelperColorScheme] instance.
         * Invoking this method will not modify the [Builder]'s state.
         */
        fun build(): UserHelperColorScheme {
            return UserHelperColorScheme(this)
        }
    }

    /**
     * Builds with defaults, then overwrites them with the parcel values. Those values skip the
     * parseColor check, and a null string is read as empty.
     */
    constructor(parcel: Parcel): this(Builder()) {
        primaryColor = parcel.readString() ?: ""
        secondaryColor = parcel.readString() ?: ""
    }

    /**
     * The write order must match the read order in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(primaryColor)
        parcel.writeString(secondaryColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserHelperColorScheme> {
        const val DEFAULT_PRIMARY = "#1b3278"
        const val DEFAULT_SECONDARY = "#ffffff"

        override fun createFromParcel(parcel: Parcel) = UserHelperColorScheme(parcel)
        override fun newArray(size: Int) = arrayOfNulls<UserHelperColorScheme>(size)
    }
}
