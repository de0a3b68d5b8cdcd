// Stands in for the OpenVPN library's StatusListener (de.blinkt.openvpn.core), which is not
// available here. The app only declares a field of this type.
package de.blinkt.openvpn.core;

public class StatusListener {
}
