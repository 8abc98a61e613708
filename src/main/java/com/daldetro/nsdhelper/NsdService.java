/*
 * Captures an NsdServiceInfo as an immutable value, copying its name, type, port and host at
 * construction and deriving IP and host-name strings once so callers need no null checks on the
 * host. equals and hashCode compare the four strings and the port but not the InetAddress itself.
 * Instances cross process or component boundaries as a Parcel, and the Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.daldetro.nsdhelper;

import android.net.nsd.NsdServiceInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.InetAddress;
import java.util.Objects;

/**
 * Info about NSDevice.
 *
 * Parcelable.
 *
 * Simplified using return type String for devices' IP Address and Name info.
 */
public class NsdService implements Parcelable {

    private final String name;
    private final String type;
    private final String hostIp;
    private final String hostName;
    private final int port;
    private final InetAddress host;

    public NsdService(NsdServiceInfo serviceInfo) {
        this.name = serviceInfo.getServiceName();
        this.type = serviceInfo.getServiceType();
        // hostIp and hostName stay null whenever getHost() returns null.
        this.hostIp = serviceInfo.getHost()==null ? null :serviceInfo.getHost().getHostAddress();
        // InetAddress.getHostName may perform a reverse name lookup, so this constructor can
        // block.
        this.hostName = serviceInfo.getHost()!=null ? serviceInfo.getHost().getHostName() : null;
        this.port = serviceInfo.getPort();
        this.host = serviceInfo.getHost();
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getHostIp() {
        return hostIp;
    }

    public String getHostName() {
        return hostName;
    }

    public int getPort() {
        return port;
    }

    /**
     * @return The actual {@link InetAddress} object instead of the IP address string
     */
    public InetAddress getHost() {
        return host;
    }

    @Override
    public String toString() {
        return "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", hostIp='" + hostIp + '\'' +
                ", hostName='" + hostName + '\'' +
                ", port=" + port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NsdService service = (NsdService) o;

        // The InetAddress is left out, so two services with equal strings and port are equal even
        // if their host objects differ; hashCode uses the same fields to stay consistent.
        if (port != service.port) return false;
        if (!Objects.equals(name, service.name)) return false;
        if (!Objects.equals(type, service.type)) return false;
        if (!Objects.equals(hostIp, service.hostIp)) return false;
        return Objects.equals(hostName, service.hostName);
    }

    @Override
    public int hashCode() {
        // Each null field contributes 0 and each step multiplies by 31, e.g. all-null strings with
        // port 80 hash to 80.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (hostIp != null ? hostIp.hashCode() : 0);
        result = 31 * result + (hostName != null ? hostName.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }


    // Parcelable

    protected NsdService(Parcel in) {
        // Read order must mirror writeToParcel; swapping any two reads would put values into the
        // wrong fields.
        name = in.readString();
        type = in.readString();
        hostIp = in.readString();
        hostName = in.readString();
        port = in.readInt();
        // InetAddress is Serializable, so host travels through Java serialization; a null host
        // round-trips as null.
        host = (InetAddress) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(hostIp);
        dest.writeString(hostName);
        dest.writeInt(port);
        dest.writeSerializable(host);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays.
     */
    public static final Creator<NsdService> CREATOR = new Creator<NsdService>() {
        @Override
        public NsdService createFromParcel(Parcel in) {
            return new NsdService(in);
        }

        @Override
        public NsdService[] newArray(int size) {
            return new NsdService[size];
        }
    };
}
