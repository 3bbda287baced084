package es.zaltaren.sdk.communication;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

/**
 * SDK-internal configuration for communication with the backend.
 *
 * This interface is supposed to be passed to the {@link CommunicationManager} methods that accept it.
 */
public interface CommunicationConfig {

    /**
     * @return network options
     */
    NetworkOptions getNetworkOptions();
}
