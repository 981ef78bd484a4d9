// Stand-in for the SIP calling SDK, written from the app's calls.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls
}
