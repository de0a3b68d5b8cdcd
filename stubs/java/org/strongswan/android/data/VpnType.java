// Stands in for strongSwan's VpnType (org.strongswan.android.data), which is not available here.
package org.strongswan.android.data;

/**
 * Kind of IKEv2 profile. The app creates EAP profiles (user name and password).
 */
public enum VpnType {
    IKEV2_EAP,
    IKEV2_CERT
}
