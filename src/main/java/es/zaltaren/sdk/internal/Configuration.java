package es.zaltaren.sdk.internal;

/**
 * The remote configuration stored for an organization (table configuration); its values are
 * {@link RemoteConfigurationValue}s.
 */
public class Configuration {
    public final String organizationId;
    public final String date;

    public Configuration(String organizationId, String date) {
        this.organizationId = organizationId;
        this.date = date;
    }
}
