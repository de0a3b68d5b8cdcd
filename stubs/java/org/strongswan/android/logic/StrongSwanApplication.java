// Stands in for strongSwan's StrongSwanApplication (org.strongswan.android.logic), which is not
// available here. Here it only holds the context the app hands over; it is not the Application.
package org.strongswan.android.logic;

import android.content.Context;

public class StrongSwanApplication {

    public static Context mContext;
}
