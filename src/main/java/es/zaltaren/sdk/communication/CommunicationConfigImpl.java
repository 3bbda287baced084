/*
 * Holds one NetworkOptions value that getNetworkOptions returns exactly as set, either by the
 * constructor or by setNetworkOptions; the no-argument constructor leaves it null, so readers of
 * getNetworkOptions must handle null.
 */
package es.zaltaren.sdk.communication;

import es.zaltaren.sdk.configuration.network.NetworkOptions;

/**
 * POJO implementation of {@link CommunicationConfig}.
 *
 * Implements basic setter/getter
 */
public class CommunicationConfigImpl implements CommunicationConfig {
    public NetworkOptions networkOptions = null;

    public CommunicationConfigImpl() {
    }

    public CommunicationConfigImpl(NetworkOptions networkOptions) {
        this.networkOptions = networkOptions;
    }

    @Override
    public NetworkOptions getNetworkOptions() {
        return networkOptions;
    }

    public void setNetworkOptions(NetworkOptions networkOptions) {
        this.networkOptions = networkOptions;
    }

}
