/*
 * Holds the candidate host addresses plus the host and port recorded by setUsedHostAddress; host
 * and port stay null and 0 until that is called. addHostAddresses appends into the list given to
 * the constructor, so that list must be mutable.
 */
package com.obmelix.packet.connection;

import java.util.List;

public class ConnectionConfiguration {

    private String host;
    private int port;
    private List<HostAddress> hostAddresses;

    public ConnectionConfiguration(List<HostAddress> hostAddresses) {
        this.hostAddresses = hostAddresses;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setUsedHostAddress(HostAddress hostAddress) {
        this.host = hostAddress.getFQDN();
        this.port = hostAddress.getPort();
    }

    /**
     * Skips an address equal to one already listed; any exception from creating or adding it is
     * rethrown as IllegalStateException.
     */
    public void addHostAddresses(String host, int port) {
        try {
            HostAddress hostAddress = new HostAddress(host, port);
            if (!hostAddresses.contains(hostAddress)) {
                hostAddresses.add(hostAddress);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public List<HostAddress> getHostAddresses() {
        return hostAddresses;
    }
}
