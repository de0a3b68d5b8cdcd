/*
 * Broadcast receiver that relaunches the OpenVPN always-on profile when three things hold:
 * start-up launch is enabled, the saved protocol is not IKE, and a recent server is stored. The
 * launch goes through the OpenVPN library's LaunchVPN activity, which is given the profile's UUID.
 * A second path runs from the split-tunnel apps callback: it copies the returned app set into the
 * hashSet field and starts a VPNConnection directly. The class also has helpers that append text
 * to a log file on external storage and post a notification that opens the dashboard.
 */
package com.telrevan.app.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.telrevan.app.R;
import com.telrevan.app.activity.DashboardActivity;
import com.telrevan.app.api.GetSplitTunnelApps;
import com.telrevan.app.model.FavouriteModel;
import com.telrevan.app.network.VPNConnection;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import retrofit2.Call;

public class OnBootReceiver extends BroadcastReceiver implements GetSplitTunnelApps.GetSplitTunnelAppsResponse {

    Context context;
    VPNConnection vpnConnection;
    /**
     * Stays 0 unless checkSplitTunnelOption runs before connectVpn. The split-tunnel callback does
     * not call it.
     */
    int splitTunnelOption = 0;
    private SortedSet<String> mSelectedApps = new TreeSet<>();
    /**
     * App entries passed to startVpn. onSplitTunnelAppsResponse replaces its contents in place.
     */
    HashSet hashSet = new HashSet();
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the callback methods and appendLog take no context argument.
        // Until onReceive runs it is null.
        this.context=context;
        // Sets the static context that getAndroidStartUp reads through. Without this call, the
        // next line would hit a null context.
        ProtocolSharedPreference.getInstance(context);
        if (ProtocolSharedPreference.getAndroidStartUp()) {
            ProtocolSharedPreference.getInstance(context);
            // getProtocol returns Constant.IKE when nothing is saved. With no stored protocol,
            // this branch is skipped and no VPN is relaunched.
            if (!ProtocolSharedPreference.getProtocol().equals(Constant.IKE)) {
                RecentLocServerSharedPreference recentLocServerSharedPreference = RecentLocServerSharedPreference.getInstance(context);
                boolean isServerAvail = recentLocServerSharedPreference.isServerAvailabe();
                if (isServerAvail) {
                    // If no profile comes back, nothing is launched.
                    VpnProfile alwaysOnProfile = ProfileManager.getAlwaysOnVPN(context);
                    if(alwaysOnProfile!=null){
                        launchVPN(alwaysOnProfile,context);
                    }
                }
            }
        }
    }

    /**
     * Only shows a toast when GeneralMethods reports no internet. When the protocol is IKE,
     * neither branch starts anything.
     */
    private void connectVpn(Context context, VPNConnection vpnConnection) {
        if (GeneralMethods.getInternetStatus(context)) {
            if (!GeneralMethods.getProtocol(context).equals(Constant.IKE)) {
                String profileName = "France Hardcode";
                // The host and port travel together in one string, separated by a space.
                String serverIpAddress = "203.0.113.10 4443";
                vpnConnection.startVpn(serverIpAddress, profileName, splitTunnelOption, hashSet);
            }
        } else {
            GeneralMethods.showToast(context, "Please check your connection", Toast.LENGTH_LONG);
        }
    }

    /**
     * The preference singleton needs its context before the static getter can read, hence the
     * getInstance call first.
     */
    private void checkSplitTunnelOption() {
        SplitTunnelOptionSharedPreference.getInstance(context);
        splitTunnelOption = SplitTunnelOptionSharedPreference.getSplitTunnelOption();
    }




    /**
     * Hands the profile to LaunchVPN by its UUID string. FLAG_ACTIVITY_NEW_TASK is required
     * because a receiver's context is not an activity, and startActivity from such a context
     * throws without it.
     */
    void launchVPN(VpnProfile profile,Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, LaunchVPN.class);
        intent.putExtra(LaunchVPN.EXTRA_KEY, profile.getUUIDString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LaunchVPN.EXTRA_HIDELOG, true);
        context.startActivity(intent);
    }


    /**
     * Shows the text as a toast, then appends it as one line to log.txt at the root of external
     * storage, creating the file if it is missing. Each stage also toasts a fixed marker, plus the
     * exception message on failure. If createNewFile fails, the write below is still attempted.
     */
    public void appendLog(String text) {
        GeneralMethods.showToast(context,text,Toast.LENGTH_LONG);
        File logFile = new File(Environment.getExternalStorageDirectory()+"/log.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                GeneralMethods.showToast(context,"appendLog0",Toast.LENGTH_LONG);
                GeneralMethods.showToast(context,e.getMessage(),Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        }
        //BufferedWriter for performance, true to set append to file flag
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(text);
            buf.newLine();
            GeneralMethods.showToast(context,"appendLog1",Toast.LENGTH_LONG);
        } catch (IOException e) {
            GeneralMethods.showToast(context,"appendLog2",Toast.LENGTH_LONG);
            GeneralMethods.showToast(context,e.getMessage(),Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * Posts an auto-cancelling notification that reopens DashboardActivity in a fresh task;
     * CLEAR_TASK removes whatever that task already held. Every call uses request code 0 with
     * FLAG_UPDATE_CURRENT, so all calls share one PendingIntent whose extras are updated. Posting
     * again with the same tag and ID replaces the earlier notification.
     */
    public static void startActivityNotification(Context context, int notificationID, String title, String msg) {
        NotificationManager objNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent objIntent = new Intent(context, DashboardActivity.class);
        objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent objPendingIntent = PendingIntent.getActivity(context, 0,
                objIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        int color = context.getResources().getColor(R.color.connected_green);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logout_icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setColor(color)
                .setAutoCancel(true)
                .setContentIntent(objPendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setCategory("msg")
                .setPriority(Notification.PRIORITY_DEFAULT);

        // From Android 8.0 a notification must name a channel. Creating a channel whose ID already
        // exists does not reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "CHANNEL_ID";
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Activity Opening Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setDescription("Activity opening notification");
            builder.setChannelId(channelId);
            Objects.requireNonNull(objNotificationManager).createNotificationChannel(channel);
        }
        Objects.requireNonNull(objNotificationManager).notify("TAG_NOTIFICATION", notificationID, builder.build());
    }

    @Override
    public void onSplitTunnelAppsResponse(HashSet hashSet) {
        GeneralMethods.showToast(context,"hashSet - > "+hashSet.size(),Toast.LENGTH_LONG);
        this.hashSet.clear();
        this.hashSet.addAll(hashSet);
        vpnConnection = new VPNConnection(context, null);
        connectVpn(context,vpnConnection);
    }

    @Override
    public void onSplitTunnelAppsFailure(Call<FavouriteModel> call, Throwable t) {

    }
}
