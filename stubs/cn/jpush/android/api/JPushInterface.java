// Stand-in for the JPush push SDK (cn.jpush.android.api): a registration id per install, the alias and tags the app sets, and delivery of what the backend stand-in queued for them, polled from <server>/jpush/pull: each item is shown as a notification (its text) and broadcast to the app with JPush's actions and extras; tapping the notification broadcasts NOTIFICATION_OPENED.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.rennevan.applib.config.HttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unlike the JPush SDK, which gets pushes over its own connection to JPush's servers, this stub
 * polls an HTTP endpoint every two seconds, and only while the server system property is set.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String TAG = "JPushInterface";
	private static final String PREFS = "jpush_stand_in";
	private static final long POLL_MILLIS = 2000;
	private static Context sContext;
	private static Thread sPoller;
	private static int sNotificationId;

	/**
	 * In the JPush SDK, onResume and onPause feed its usage statistics; here both only record the
	 * context and start the poller.
	 */
	public static void onResume(Context context) {
		init(context);
	}

	public static void onPause(Context context) {
		init(context);
	}

	public static String getRegistrationID(Context context) {
		init(context);
		return registrationId();
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		init(context);
		save(null, tags, callback);
	}

	/** A null alias or null tags leave the stored value as it is. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		init(context);
		save(alias, tags, callback);
	}

	public static void clearAllNotifications(Context context) {
		init(context);
		((NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static synchronized void init(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sPoller == null) {
			sPoller = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							Thread.sleep(POLL_MILLIS);
							poll();
						} catch (InterruptedException e) {
							return;
						} catch (Exception e) {
							Log.w(TAG, "pull failed: " + e);
						}
					}
				}
			}, "jpush-poller");
			sPoller.setDaemon(true);
			sPoller.start();
		}
	}

	private static SharedPreferences prefs() {
		return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The id is made locally and at once, where the JPush SDK can give an empty id until
	 * registration with its servers completes.
	 */
	private static synchronized String registrationId() {
		String id = prefs().getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs().edit().putString("registration_id", id).commit();
			final Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.setPackage(sContext.getPackageName());
			intent.putExtra(EXTRA_REGISTRATION_ID, id);
			final Context context = sContext;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.sendBroadcast(intent);
				}
			});
		}
		return id;
	}

	private static Set<String> tags() {
		return new HashSet<String>(prefs().getStringSet("tags", new HashSet<String>()));
	}

	private static void save(String alias, Set<String> tags, final TagAliasCallback callback) {
		SharedPreferences.Editor editor = prefs().edit();
		if (alias != null) {
			editor.putString("alias", alias);
		}
		if (tags != null) {
			editor.putStringSet("tags", new HashSet<String>(tags));
		}
		editor.commit();
		final String keptAlias = prefs().getString("alias", null);
		final Set<String> keptTags = tags();
		// The callback always gets code 0, without the alias and tag checks that the JPush SDK
		// makes and reports with nonzero codes.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, keptAlias, keptTags);
				}
			});
		}
	}

	/** Fetches what was queued for this registration id and these tags and broadcasts each message. */
	private static void poll() throws Exception {
		if (TextUtils.isEmpty(System.getProperty(HttpConfig.SERVER_PROPERTY))) {
			return;
		}
		final Context context = sContext;
		String url = HttpConfig.url("http://203.0.113.10") + "/jpush/pull?regId="
				+ URLEncoder.encode(registrationId(), "UTF-8") + "&tags="
				+ URLEncoder.encode(TextUtils.join(",", tags()), "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		String body;
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			body = out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
		JSONArray items = new JSONArray(body);
		for (int i = 0; i < items.length(); i++) {
			final JSONObject item = items.getJSONObject(i);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Every item becomes a notification; MESSAGE_RECEIVED, which the JPush SDK
					// sends for custom messages, is never broadcast here.
					context.sendBroadcast(notification(context, item.optString("message"), item.optString("extras")));
				}
			});
		}
	}

	/** Posts the notification (a tap broadcasts NOTIFICATION_OPENED) and returns the NOTIFICATION_RECEIVED broadcast. */
	private static Intent notification(Context context, String message, String extras) {
		int id = ++sNotificationId;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(TAG, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName())
				.putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras).putExtra(EXTRA_NOTIFICATION_ID, id);
		nm.notify(id, new Notification.Builder(context, TAG).setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager())).setContentText(message)
				.setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, id, opened,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build());
		return new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message)
				.putExtra(EXTRA_EXTRA, extras).putExtra(EXTRA_NOTIFICATION_ID, id);
	}
}
