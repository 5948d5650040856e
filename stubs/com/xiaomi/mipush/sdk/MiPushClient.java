// Plain stand-in for the Xiaomi MiPush SDK (an outside push service that can't be had here).
// Registration and aliases are kept in this app's preferences; each command's result is broadcast
// (action com.xiaomi.mipush.RECEIVE_MESSAGE, to this package) to the app's PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    static final String COMMAND_REGISTER = "register";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_standin", Context.MODE_PRIVATE);
    }

    /**
     * The real client gets the regId from the push servers. Here a random UUID is made once, kept
     * in preferences and reused, and appKey is ignored.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("reg_id", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString();
        }
        prefs.edit().putString("app_id", appId).putString("reg_id", regId).apply();
        Logger.log("registerPush appId=" + appId + " regId=" + regId);
        sendCommandResult(context, COMMAND_REGISTER, regId);
    }

    public static List<String> getAllAlias(Context context) {
        List<String> aliases = new ArrayList<>(prefs(context).getStringSet("aliases", Collections.emptySet()));
        Collections.sort(aliases);
        return aliases;
    }

    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", Collections.emptySet()));
        aliases.add(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        Logger.log("setAlias " + alias);
        sendCommandResult(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = new HashSet<>(prefs(context).getStringSet("aliases", Collections.emptySet()));
        aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).apply();
        Logger.log("unsetAlias " + alias);
        sendCommandResult(context, "unset-alias", alias);
    }

    /**
     * Commands never fail here: each result is broadcast at once with result code 0.
     */
    private static void sendCommandResult(Context context, String command, String argument) {
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.setPackage(context.getPackageName());
        intent.putExtra("kind", "command");
        intent.putExtra("command", command);
        intent.putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(argument)));
        intent.putExtra("result_code", 0L);
        context.sendBroadcast(intent);
    }
}
