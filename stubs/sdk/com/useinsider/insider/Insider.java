// Stand-in for the Insider SDK (com.useinsider.insider), which no Maven registry serves.
// Events and user attributes are kept in memory; a push is shown as a notification whose
// opening starts the splash activity and reports NOTIFICATION_OPEN with {"data": …}.
package com.useinsider.insider;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import androidx.core.app.NotificationCompat;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public enum Insider {
    Instance;

    private static final String EXTRA = "insider_push_data";
    public final List<InsiderEvent> events = new ArrayList<>();
    private final InsiderUser user = new InsiderUser();
    private final List<String> visitedPages = new ArrayList<>();
    private InsiderCallback callback;
    private Class<?> splashActivity;
    private int notificationId;

    /**
     * partnerName is only logged here, while the Insider SDK uses it to tie the app to its partner
     * account; this stub contacts no service and only hooks activity creation.
     */
    public void init(Application application, String partnerName) {
        Log.d("Insider", "init " + partnerName);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { onOpened(a.getIntent()); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    public void registerInsiderCallback(InsiderCallback callback) { this.callback = callback; }

    public void setSplashActivity(Class<?> activity) { splashActivity = activity; }

    public InsiderEvent tagEvent(String name) { return new InsiderEvent(name); }

    public InsiderUser getCurrentUser() { return user; }

    /**
     * The visit is only appended to a private in-memory list, whereas the Insider SDK reports page
     * visits to its service.
     */
    public void visitHomePage() { visitedPages.add("home"); }

    public void visitListingPage(String[] taxonomy) { visitedPages.add("listing:" + android.text.TextUtils.join("/", taxonomy)); }

    public void handleFCMNotification(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel("insider", "Bildirimler", NotificationManager.IMPORTANCE_DEFAULT));
        int id = ++notificationId;
        Intent intent = new Intent(context, splashActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA, new JSONObject(data).toString());
        manager.notify(id, new NotificationCompat.Builder(context, "insider")
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    private void onOpened(Intent intent) {
        String data = intent == null ? null : intent.getStringExtra(EXTRA);
        if (data == null || callback == null) return;
        intent.removeExtra(EXTRA);
        try {
            callback.doAction(new JSONObject().put("data", new JSONObject(data)), InsiderCallbackType.NOTIFICATION_OPEN);
        } catch (JSONException e) {
            Log.e("Insider", "bad push data", e);
        }
    }
}
