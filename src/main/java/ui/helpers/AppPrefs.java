package ui.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: how often storage permission was asked for, how often the status
 * screen was opened, and the status folder trees the user granted ("" until one is granted).
 */
public final class AppPrefs {
    private final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public int getPermissionRequestCount() {
        return prefs.getInt("permission_request_count", 0);
    }

    public void setPermissionRequestCount(int count) {
        prefs.edit().putInt("permission_request_count", count).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("launch_count", 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt("launch_count", count).apply();
    }

    public String getWhatsappUri() {
        return prefs.getString("whatsapp_uri", "");
    }

    public void setWhatsappUri(String uri) {
        prefs.edit().putString("whatsapp_uri", uri).apply();
    }

    public String getWhatsappBusinessUri() {
        return prefs.getString("whatsapp_business_uri", "");
    }

    public void setWhatsappBusinessUri(String uri) {
        prefs.edit().putString("whatsapp_business_uri", uri).apply();
    }
}
