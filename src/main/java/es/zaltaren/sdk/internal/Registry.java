package es.zaltaren.sdk.internal;

/**
 * Typical operations to register/remove entries.
 */
public interface Registry {

    /**
     * @param field puts an entry in the Registry with the given field.
     */
    void register(Configuration field);

    /**
     * Puts the given entries in the Registry.
     */
    void registerAll(RemoteConfigurationValue... entries);

    /**
     * Returns the entry associated with the fullname.
     *
     * @param fullname name of the entry.
     * @return the {ConfigurationWithValues} registered.
     */
    ConfigurationWithValues getEntry(String fullname);

    /**
     * Removes the entry associated with the fullname.
     *
     * @param fullname name of the entry.
     */
    void remove(String fullname);
}
