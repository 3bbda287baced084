/*
 * Holds the two network settings for a fetch, a cache strategy and whether to preload images,
 * which start as TIMED_CACHE and true. Callers build one from a NetworkOptionsBuilder or the
 * no-argument constructor. They then layer a caller's NetworkOptions on top with applyOptions.
 * Instances also travel through Android Parcels, so writeToParcel and the CREATOR's
 * createFromParcel must read and write the fields in the same order.
 */
package es.zaltaren.sdk.internal

import android.os.Parcel
import android.os.Parcelable
import es.zaltaren.sdk.configuration.network.NetworkOptions
import es.zaltaren.sdk.configuration.network.NetworkOptions.CacheStrategy

/**
 * A class containing the information about how to fetch the information from the server.
 */
internal class DefaultFetchOptions : NetworkOptionsParcel {

    class NetworkOptionsBuilder {

        var cacheStrategy: CacheStrategy = CacheStrategy.TIMED_CACHE
        var preloadImages: Boolean = true
    }

    constructor(builder: NetworkOptionsBuilder) {
        cacheStrategy = builder.cacheStrategy
        preloadImages = builder.preloadImages
    }

    constructor()

    /**
     * The JvmName on these getters stops them clashing on the JVM with the getCacheStrategy and
     * getPreloadImages overrides below, which would otherwise have the same signatures.
     */
    @get:JvmName("cacheStrategyValue") var cacheStrategy: CacheStrategy = CacheStrategy.TIMED_CACHE
    @get:JvmName("preloadImagesValue") var preloadImages: Boolean = true
    override fun getCacheStrategy() = cacheStrategy
    override fun getPreloadImages(): Boolean? = preloadImages

    /**
     * Copies only the non-null fields of options, so a null options, or a null field in it, leaves
     * the current value. It returns this so it can be chained after a constructor.
     */
    fun applyOptions(options: NetworkOptions?): DefaultFetchOptions {
        options?.let { newOptions ->
            newOptions.cacheStrategy?.let {
                cacheStrategy = it
            }
            newOptions.preloadImages?.let {
                preloadImages = it
            }
        }
        return this
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DefaultFetchOptions) return false
        return cacheStrategy == other.cacheStrategy && preloadImages == other.preloadImages
    }

    override fun hashCode(): Int {
        // Uses the same two fields as equals. With preloadImages true the result is the strategy's
        // hash times 31 plus 1; with false it is plus 0.
        return cacheStrategy.hashCode() * 31 + (if (preloadImages) 1 else 0)
    }

    override fun toString(): String {
        return "NetworkOptions{" +
                "cacheStrategy=" + cacheStrategy +
                "preloadImages=" + preloadImages +
                '}'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cacheStrategy.name)
        parcel.writeInt(if (preloadImages) 1 else 0)
    }

    class NetworkOptionsParcelCreator : Parcelable.Creator<DefaultFetchOptions> {

        override fun createFromParcel(parcel: Parcel): DefaultFetchOptions {
            val networkOptions = DefaultFetchOptions()
            // Reads in writeToParcel's order: first the strategy name, then the flag. A null
            // string falls back to TIMED_CACHE, while an unknown name makes valueOf throw
            // IllegalArgumentException. Only the value 1 reads back as true.
            networkOptions.cacheStrategy = parcel.readString()?.let {
                CacheStrategy.valueOf(it)
            } ?: CacheStrategy.TIMED_CACHE
            networkOptions.preloadImages = parcel.readInt() == 1
            return networkOptions
        }

        override fun newArray(size: Int): Array<DefaultFetchOptions?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        @JvmField val CREATOR = NetworkOptionsParcelCreator()
    }
}
