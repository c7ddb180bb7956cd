/*
 * End-to-end tests of the chat feature: the conversation list, the one-to-one and group chat
 * screen, voice and image messages, resending, copying and push notifications. The helpers act as
 * another user's phone by calling the backend API and the upload servlet directly. The screen
 * helpers read views and adapters, polling until asynchronous loads settle. Each test registers
 * fresh phones and users, logs in as 甲, drives the screens, then checks both what is shown and
 * what the server stored through conversations(). Reflection reads private fields of the recorder,
 * the listener manager and the player where no public accessor is used.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.ichat.dao.ChatMsgBean;
import com.torvero.ichat.listener.ChatListenerManager;
import com.torvero.ichat.ui.adapter.ChatAdapter;
import com.torvero.ichat.ui.libs.image_tools.ActivityImageView;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.c.C1_Activity;
import com.torvero.qk_pin.activity.c.C1_PopupWindow;
import com.torvero.qk_pin.activity.chat.ChatDtlActivity;
import com.torvero.qk_pin.activity.g.G5_Activity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tests never share users: every one calls newPhone and newUser itself, so server state left by
 * one test does not feed another's counts.
 */
public class ChatTest extends AppTest {

	// ---- the other side (another user's phone, through the server) ----

	private static JSONObject post(int from, String to, boolean group, String type, String content, String duration) throws Exception {
		// messageId comes from System.nanoTime so each posted message carries a distinct id within
		// a run; content holds the type's payload (the text, or a stored file name), and duration
		// is only filled for sound, e.g. "2".
		JSONObject c = new JSONObject().put("messageId", "" + System.nanoTime()).put("mtime", "").put("type", type)
				.put("content", content).put("duration", duration).put("fromuid", "" + from);
		// The envelope is serialised to one string and passed as the content parameter; group
		// picks sendGroupMsg with group_id, otherwise doPost with to.
		return group ? api("User", "sendGroupMsg", "uid", "" + from, "group_id", to, "content", c.toString())
				: api("User", "doPost", "uid", "" + from, "to", to, "content", c.toString());
	}

	private static void say(int from, int to, String text) throws Exception {
		// Fails at once unless the server answered "succ", so a later waitUntil does not time out
		// without saying why.
		assertEquals("succ", post(from, "" + to, false, "str", text, "").getString("result"));
	}

	/** Uploads a file to the chat upload servlet as the other phone does; returns the stored name. */
	private static String upload(String name, byte[] data) throws Exception {
		// The bytes go in the request body and the name in the query string; callers must use the
		// returned stored name, not the one they passed.
		HttpURLConnection c = (HttpURLConnection) new URL(backend.base() + "/upload?fileName=" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/octet-stream");
		try (OutputStream out = c.getOutputStream()) {
			out.write(data);
		}
		// Reading the response is what completes the request; the stored name is the response's
		// data field.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("data");
		}
	}

	private static byte[] download(String name) throws Exception {
		// Fetches what the server stored, so tests can compare it byte for byte with what the app
		// sent.
		try (InputStream in = new URL(backend.base() + "/files/" + name).openStream()) {
			return in.readAllBytes();
		}
	}

	private static JSONArray conversations(int uid) throws Exception {
		// One entry per conversation of uid; tests read content, from_uid and list_type from the
		// entries.
		return api("User", "getMsgList", "uid", "" + uid).getJSONArray("info");
	}

	private static int newGroup(int owner, int... members) throws Exception {
		// info holds the new group's id; each member then applies to join, and those answers are
		// not checked.
		int g = api("Apixx", "createGroupByMobile", "uid", "" + owner, "group_name", "拼友群").getInt("info");
		for (int m : members)
			api("Apixx", "applyJoinGroup", "uid", "" + m, "group_id", "" + g);
		return g;
	}

	// ---- what the screen shows ----

	/** A list's row i as laid out on screen. */
	private static View child(ListView lv, int i) throws Exception {
		// Rows are laid out asynchronously, so this polls until row i exists; getChildAt counts
		// visible rows, which match adapter positions in these short lists.
		waitUntil(() -> lv.getChildCount() > i);
		return lv.getChildAt(i);
	}

	private static ListView list(C1_Activity c1, int rows) throws Exception {
		ListView lv = (ListView) c1.findViewById(R.id.lv_container);
		// Waits for the exact count, so a test expecting two rows does not go on while only the
		// first has loaded.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static ListView messages(Activity chat) {
		return (ListView) chat.findViewById(android.R.id.list);
	}

	private static ChatMsgBean message(Activity chat, int i) {
		return ((ChatAdapter) messages(chat).getAdapter()).getItem(i);
	}

	/** Waits until the chat shows n messages and the last has been answered (sent or failed). */
	private static ChatMsgBean last(Activity chat, int n) throws Exception {
		// isDoing 0 means the send is no longer in progress; sendOK then tells the outcome, 1 sent
		// and 0 failed, as the tests assert.
		waitUntil(() -> messages(chat).getAdapter().getCount() == n && message(chat, n - 1).isDoing == 0);
		return message(chat, n - 1);
	}

	/** From a profile (B5) the user taps "对话". */
	private static ChatDtlActivity chatWith(int uid) throws Exception {
		B5_Activity b5 = open(B5_Activity.class, new Intent().putExtra("fid", "" + uid));
		// The tap happens only after the profile has loaded its title.
		waitUntil(() -> text(b5, R.id.tv_top_title).length() > 0);
		b5.findViewById(R.id.tv_dialog).performClick();
		return follow(b5, ChatDtlActivity.class);
	}

	private static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.yst_ed_msg)).setText(text);
		// The send button reads this field; empty text gives a toast instead of a message.
		chat.findViewById(R.id.yst_btn_send).performClick();
	}

	/** Holds a finger on the view for a second (a long press). */
	private static void press(View v) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no UP, and idle(1000) lets a second pass so the
		// long-press fires; (5, 5) lies inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle(1000);
	}

	/** The pictures (image spans) in the text the view id under v shows. */
	private static int emoji(View v, int id) {
		CharSequence t = ((TextView) v.findViewById(id)).getText();
		// Counts image spans over the whole text; a plain String, with no spans, counts 0.
		return t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), ImageSpan.class).length : 0;
	}

	private static <T> T field(Object o, String name) {
		// Reads a private field by name, with the caller choosing the type; a wrong name or type
		// fails only at runtime.
		return ReflectionHelpers.getField(o, name);
	}

	// ---- jobs ----

	@Test
	public void conversationListShowsUsersAndGroups() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		int g = newGroup(b, a);
		// The group gets an image and then 甲 gets a direct text, giving two conversations; the
		// list summarises the image as 图片.
		assertEquals("succ", post(b, "" + g, true, "img", upload("p.png", png()), "").getString("result"));
		say(b, a, "在吗");
		C1_Activity c1 = (C1_Activity) tab(login(pa), 1);
		ListView lv = list(c1, 2);
		// Rows appear before their unread counts, so the test waits for the badge before reading
		// row 0.
		waitUntil(() -> "1".equals(text(child(lv, 0), R.id.tv_circle))); // the counts load after the rows
		View user = child(lv, 0), group = child(lv, 1);
		assertEquals("乙", text(user, R.id.tv_name));
		assertEquals("在吗", text(user, R.id.tv_content));
		assertEquals("1", text(user, R.id.tv_circle));
		assertEquals("拼友群", text(group, R.id.tv_name));
		assertEquals("图片", text(group, R.id.tv_content));

		user.findViewById(R.id.layout_msg_bg).performClick();
		ChatDtlActivity chat = follow(c1, ChatDtlActivity.class);
		assertEquals("" + b, chat.getIntent().getStringExtra("uid"));
		// list_type "1" marks a one-to-one chat; groupChat expects "2" for a group.
		assertEquals("1", chat.getIntent().getStringExtra("list_type"));
		// A user row's header opens the profile (fid), a group row's header opens the group page
		// (group_id).
		user.findViewById(R.id.iv_header).performClick();
		assertEquals("" + b, follow(c1, B5_Activity.class).getIntent().getStringExtra("fid"));
		group.findViewById(R.id.iv_header).performClick();
		assertEquals("" + g, follow(c1, G5_Activity.class).getIntent().getStringExtra("group_id"));
	}

	@Test
	public void deleteConversation() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		say(b, a, "在吗");
		C1_Activity c1 = (C1_Activity) tab(login(pa), 1);
		ListView lv = list(c1, 1);
		child(lv, 0).findViewById(R.id.layout_msg_bg).performLongClick();
		// The dialog's positive button is 取消 and the negative is 确定, and the test relies on that
		// mapping.
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除该聊天", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
		landed();
		// Cancelling leaves the server's list for 甲 untouched.
		assertEquals(1, conversations(a).length());

		child(lv, 0).findViewById(R.id.layout_msg_bg).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals(0, conversations(a).length());
		// Deleting removes only 甲's side; 乙 still has the conversation.
		assertEquals(1, conversations(b).length());
	}

	@Test
	public void clearAllConversations() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2"), c = newUser(newPhone(), "丙", "2");
		say(b, a, "在吗");
		say(c, a, "你好");
		C1_Activity c1 = (C1_Activity) tab(login(pa), 1);
		ListView lv = list(c1, 2);
		c1.findViewById(R.id.iv_right).performClick();
		// mMenuView is static on C1_PopupWindow, so the menu is reached through the class rather
		// than through the popup object.
		C1_PopupWindow.mMenuView.findViewById(R.id.btn_clear).performClick();
		waitUntil(() -> "清空成功".equals(toast()));
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, conversations(a).length());
		assertEquals(1, conversations(b).length());

		c1.findViewById(R.id.iv_right).performClick();
		C1_PopupWindow.mMenuView.findViewById(R.id.btn_clear).performClick();
		// Checked without waiting: on an empty list the toast appears at once on click.
		assertEquals("列表中暂无消息", toast());
	}

	@Test
	public void chatTextAndEmoji() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		login(pa);
		ChatDtlActivity chat = chatWith(b);
		assertEquals("乙", text(chat, R.id.yst_comm_title));
		EditText ed = (EditText) chat.findViewById(R.id.yst_ed_msg);
		ed.setText("你好");
		chat.findViewById(R.id.yst_btn_imgbq).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.yst_layout_foot_emoj).getVisibility());
		// With the cursor after 你, the delete key removes 你 and leaves 好.
		ed.setSelection(1);
		chat.findViewById(R.id.yst_keyboard_del).performClick();
		assertEquals("好", ed.getText().toString()); // the character before the cursor goes
		// A stray ']' is kept as typed and the tag is appended after it: "a]b" becomes
		// "a]b[emoji_1]".
		ed.setText("a]b");
		chat.findViewById(R.id.yst_layout_foot_emoj).findViewWithTag("emoji_1").performClick();
		assertEquals("a]b[emoji_1]", ed.getText().toString());
		ed.setText("你好");
		chat.findViewById(R.id.yst_layout_foot_emoj).findViewWithTag("emoji_1").performClick();
		assertEquals("你好[emoji_1]", ed.getText().toString());
		chat.findViewById(R.id.yst_btn_send).performClick();
		// The field is cleared once the message has been sent.
		assertEquals(1, last(chat, 1).sendOK);
		assertEquals("", ed.getText().toString());
		assertEquals("送达", text(child(messages(chat), 0), R.id.txt_status));
		assertEquals(1, emoji(child(messages(chat), 0), R.id.yst_txt_right)); // the bubble shows the emoji's picture
		JSONObject conv = conversations(b).getJSONObject(0);
		// The server keeps the raw text with its tag; only the bubble turns it into a picture.
		assertEquals("你好[emoji_1]", conv.getString("content"));
		assertEquals("" + a, conv.getString("from_uid"));

		say(b, a, "收到[emoji_5]");
		waitUntil(() -> messages(chat).getAdapter().getCount() == 2);
		// type 2 marks a received message, which is drawn in the left bubble.
		assertEquals(2, message(chat, 1).type);
		assertEquals(1, emoji(child(messages(chat), 1), R.id.yst_txt_left));

		chat.findViewById(R.id.yst_btn_send).performClick();
		assertEquals("请输入发送内容", ShadowToast.getTextOfLatestToast());
		// The empty send added nothing: still 2 messages.
		assertEquals(2, messages(chat).getAdapter().getCount());

		// the conversation is kept on the phone: opened again, it shows both messages
		chat.findViewById(R.id.yst_btn_back).performClick();
		assertTrue(chat.isFinishing());
		// once Android destroys it, the closed screen no longer listens for messages or the network
		ChatListenerManager manager = ChatListenerManager.getInstance();
		// Counts are taken before the destroy and compared as differences, so listeners registered
		// by other screens do not matter.
		int messageListeners = ChatTest.<List<?>>field(manager, "msgListener").size();
		int networkListeners = ChatTest.<List<?>>field(manager, "mListenerNetworkStatus").size();
		// Finishing alone does not destroy the activity here, so onDestroy is called explicitly.
		new Instrumentation().callActivityOnDestroy(chat);
		assertEquals(messageListeners - 1, ChatTest.<List<?>>field(manager, "msgListener").size());
		assertEquals(networkListeners - 1, ChatTest.<List<?>>field(manager, "mListenerNetworkStatus").size());
		// The reopened screen reads the kept history and shows both messages in order.
		ChatDtlActivity again = chatWith(b);
		assertEquals("你好[emoji_1]", message(again, 0).message);
		assertEquals("收到[emoji_5]", message(again, 1).message);
	}

	@Test
	public void chatVoiceRecordedAndPlayed() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		login(pa);
		ChatDtlActivity chat = chatWith(b);
		chat.findViewById(R.id.yst_btn_sound).performClick();
		View hold = chat.findViewById(R.id.btn_audio_center);
		assertTrue(hold.isShown());
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN starts recording and the label changes to "松开  结束".
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals("松开  结束", ((TextView) hold).getText().toString());
		Object recorder = field(field(chat, "soundPlay"), "audioRec");
		// The recorder sits at soundPlay.audioRec; mRecorder being set means recording has started
		// and the output file is known.
		waitUntil(() -> field(recorder, "mRecorder") != null);
		// 3000 bytes of 7 are written in place of real audio, then compared byte for byte with the
		// server's copy.
		byte[] voice = new byte[3000];
		Arrays.fill(voice, (byte) 7);
		write(ChatTest.<File>field(recorder, "mf_FileName"), voice); // what the microphone recorded
		// The finger is held 1200 ms, both in real time and in the UP event's time, so the
		// recording lasts over a second.
		Thread.sleep(1200);
		hold.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 5, 5, 0));
		ChatMsgBean sent = last(chat, 1);
		// imgSoundType 2 marks a voice message; its content is JSON with audio.fileName.
		assertEquals(2, sent.imgSoundType);
		assertEquals(1, sent.sendOK);
		JSONObject audio = new JSONObject(conversations(b).getJSONObject(0).getString("content")).getJSONObject("audio");
		assertTrue(Arrays.equals(voice, download(audio.getString("fileName"))));

		// 乙 answers with a voice message: it arrives by push, is fetched and played when tapped
		String name = upload("reply.amr", voice);
		assertEquals("succ", post(b, "" + a, false, "sound", name, "2").getString("result"));
		waitUntil(() -> messages(chat).getAdapter().getCount() == 2);
		// The app downloads the pushed voice file into its project path under the stored name;
		// playing waits until it exists.
		File local = new File(com.torvero.ichat.api.ChatConst.getProjectPath(chat), name);
		waitUntil(() -> local.exists());
		// Robolectric's player only prepares data sources registered this way; here the file gets
		// a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		child(messages(chat), 1).findViewById(R.id.yst_contain_left).performClick();
		// The player is reached through the adapter's play field, then mPlay, then mPlayer.
		com.torvero.ichat.ui.cs.MediaPlayerDownload download = field(field(messages(chat).getAdapter(), "play"), "mPlay");
		assertTrue(ChatTest.<MediaPlayer>field(download.mPlay, "mPlayer").isPlaying());
	}

	@Test
	public void chatImageFromAlbumAndCamera() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		login(pa);
		ChatDtlActivity chat = chatWith(b);
		chat.findViewById(R.id.yst_chat_btn_more).performClick();
		chat.findViewById(R.id.yst_layout_img).performClick();
		// The album button starts a GET_CONTENT request for a result; the test answers with a file
		// Uri.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"), png());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ChatMsgBean sent = last(chat, 1);
		assertEquals(1, sent.sendOK);
		String name = new JSONObject(conversations(b).getJSONObject(0).getString("content")).getJSONObject("image").getString("fileName");
		assertTrue(download(name).length > 0);

		chat.findViewById(R.id.yst_chat_btn_more).performClick();
		chat.findViewById(R.id.yst_layout_pho).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the EXTRA_OUTPUT path, so the test puts a PNG there and returns
		// null data.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png()); // the camera's shot
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(1, last(chat, 2).sendOK);
		// The server's latest content is the second image's JSON.
		assertTrue(conversations(b).getJSONObject(0).getString("content").startsWith("{\"image\""));

		// 乙 sends a picture back: it shows on the left, and the viewer pages through all three
		assertEquals("succ", post(b, "" + a, false, "img", upload("back.png", png()), "").getString("result"));
		waitUntil(() -> messages(chat).getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, child(messages(chat), 2).findViewById(R.id.yst_iv_img_left).getVisibility());
		child(messages(chat), 1).findViewById(R.id.yst_iv_img_right).performClick();
		ActivityImageView viewer = follow(chat, ActivityImageView.class);
		// Three images are in the chat and the tapped one is the second, so the viewer shows
		// "2/3".
		assertEquals("2/3", text(viewer, R.id.yst_tv_page));
	}

	@Test
	public void copyAMessageAndResendAFailedOne() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		login(pa);
		ChatDtlActivity chat = chatWith(b);
		String server = System.getProperty("qkpin.server");
		// Port 9 on localhost refuses the connection, so the send fails; the finally block
		// restores the address for later requests.
		System.setProperty("qkpin.server", "http://127.0.0.1:9"); // the server can't be reached
		try {
			type(chat, "明天见");
			assertEquals(0, last(chat, 1).sendOK);
		} finally {
			System.setProperty("qkpin.server", server);
		}
		View r = child(messages(chat), 0);
		assertEquals("失败", text(r, R.id.txt_status));
		assertEquals(0, conversations(b).length());
		// Tapping 失败 resends; the count stays 1, so the resend updates the failed message rather
		// than adding one.
		r.findViewById(R.id.txt_status).performClick();
		waitUntil(() -> conversations(b).length() == 1);
		assertEquals("明天见", conversations(b).getJSONObject(0).getString("content"));
		assertEquals(1, last(chat, 1).sendOK);

		press(child(messages(chat), 0).findViewById(R.id.yst_contain_right));
		View copy = null;
		// The copy popup is a window of its own, so every root view of the window manager is
		// searched for the copy button.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(chat.getWindowManager())).getViews())
			if (v.findViewById(R.id.yst_btn_copy) != null) copy = v.findViewById(R.id.yst_btn_copy);
		assertNotNull("no popup", copy);
		copy.performClick();
		ClipboardManager cm = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("明天见", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void groupChat() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		int g = newGroup(b, a);
		// The message tab is never opened, so the chat must work without the conversation list.
		login(pa); // the 消息 tab not opened
		G5_Activity g5 = open(G5_Activity.class, new Intent().putExtra("group_id", "" + g));
		waitUntil(() -> text(g5, R.id.tv_name).length() > 0);
		g5.findViewById(R.id.tv_send).performClick();
		ChatDtlActivity chat = follow(g5, ChatDtlActivity.class);
		assertEquals("2", chat.getIntent().getStringExtra("list_type"));
		type(chat, "几点出发");
		assertEquals(1, last(chat, 1).sendOK);
		JSONObject conv = conversations(b).getJSONObject(0);
		assertEquals(2, conv.getInt("list_type"));
		assertEquals("几点出发", conv.getString("content"));

		assertEquals("succ", post(b, "" + g, true, "str", "八点", "").getString("result"));
		waitUntil(() -> messages(chat).getAdapter().getCount() == 2);
		assertEquals("八点", message(chat, 1).message);
		// In a group, sendUser holds the sender's uid.
		assertEquals("" + b, message(chat, 1).sendUser);
		assertEquals("八点", text(child(messages(chat), 1), R.id.yst_txt_left));

		// the owner removes 甲 from the group: the server refuses 甲's next message
		api("Apixx", "manageGroupMembers", "uid", "" + a, "group_id", "" + g, "is_del", "1");
		type(chat, "还在吗");
		assertEquals(0, last(chat, 3).sendOK);
		assertEquals("失败", text(child(messages(chat), 2), R.id.txt_status));
		assertEquals("八点", conversations(b).getJSONObject(0).getString("content"));
	}

	@Test
	public void pushRefreshesListAndOpensChat() throws Exception {
		String pa = newPhone();
		int a = newUser(pa, "甲", "1"), b = newUser(newPhone(), "乙", "2");
		C1_Activity c1 = (C1_Activity) tab(login(pa), 1);
		// Waiting for the empty list first means the new row comes from the push, not from the
		// first load.
		list(c1, 0);
		say(b, a, "在吗");
		ListView lv = list(c1, 1);
		waitUntil(() -> "1".equals(text(child(lv, 0), R.id.tv_circle)));
		assertEquals("在吗", text(child(lv, 0), R.id.tv_content));

		NotificationManager nm = (NotificationManager) c1.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification text is sender name, a colon, then the message.
		assertEquals("乙:在吗", shadowOf(n).getContentText().toString());
		n.contentIntent.send();
		idle();
		// The notification's intent starts the chat from the application, carrying 乙's uid.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatDtlActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("" + b, open.getStringExtra("uid"));
		ChatDtlActivity chat = open(ChatDtlActivity.class, open);
		assertEquals("在吗", message(chat, 0).message);

		// while 甲 chats with 乙, 丙's message goes to the list only
		int c = newUser(newPhone(), "丙", "2");
		say(c, a, "拼车吗");
		say(b, a, "在的");
		// 丙's message adds a second list row only; 乙's reply goes to the open chat as its second
		// message.
		waitUntil(() -> lv.getAdapter().getCount() == 2 && messages(chat).getAdapter().getCount() == 2);
		assertEquals("在的", message(chat, 1).message);
		assertEquals("丙", text(child(lv, 1), R.id.tv_name));
		assertEquals("拼车吗", text(child(lv, 1), R.id.tv_content));
	}
}
