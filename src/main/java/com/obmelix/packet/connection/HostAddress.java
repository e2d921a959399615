/*
 * Server address of host name and port that can pass through a Parcel. writeToParcel writes the
 * host then the port and CREATOR reads them back in that order, so the two must change together.
 * Equality needs both fields equal, and hashCode mixes the same fields so equal addresses hash
 * alike.
 */
package com.obmelix.packet.connection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器地址：主机名（或 IP）和端口。两者都相同即为同一地址。
 */
public class HostAddress implements Parcelable {

	public static final Creator<HostAddress> CREATOR = new Creator<HostAddress>() {
		@Override
		public HostAddress createFromParcel(Parcel source) {
			return new HostAddress(source.readString(), source.readInt());
		}

		@Override
		public HostAddress[] newArray(int size) {
			return new HostAddress[size];
		}
	};
	private String fqdn;
	private int port;

	public HostAddress(String fqdn, int port) {
		this.fqdn = fqdn;
		this.port = port;
	}

	public String getFQDN() {
		return fqdn;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof HostAddress)) {
			return false;
		}
		HostAddress address = (HostAddress) o;
		return port == address.port
				&& (fqdn == null ? address.fqdn == null : fqdn.equals(address.fqdn));
	}

	@Override
	public int hashCode() {
		// A null host with port 8080 hashes to 8080; host example.com hashes to 31 times its
		// string hash plus the port.
		return 31 * (fqdn == null ? 0 : fqdn.hashCode()) + port;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fqdn);
		dest.writeInt(port);
	}
}
