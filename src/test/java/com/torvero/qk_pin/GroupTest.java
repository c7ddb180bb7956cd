/*
 * Drives the app's group features end to end: each test seeds users and groups through server
 * calls, then works the screens by clicking views and following the activities they start. It
 * waits for asynchronous answers with landed, idle and waitUntil, and checks the results both on
 * screen and again through the server API. The private helpers build on one another: hub logs in
 * and opens the group hub, detail goes from the hub to a group's page by searching its number, and
 * manage goes from detail to the owner's or an admin's manage pages. Screens reached in one step
 * are the ones the next step clicks on, so the order of calls in each helper matters.
 */
package com.torvero.qk_pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.torvero.qk_pin.activity.BaseActivity;
import com.torvero.qk_pin.activity.ChoiseAddressActivity;
import com.torvero.qk_pin.activity.FriendListActivity;
import com.torvero.qk_pin.activity.MainActivity;
import com.torvero.qk_pin.activity.R;
import com.torvero.qk_pin.activity.b.B5_Activity;
import com.torvero.qk_pin.activity.d.D1_Activity;
import com.torvero.qk_pin.activity.e.E3_Fragment;
import com.torvero.qk_pin.activity.g.G10_Fragment;
import com.torvero.qk_pin.activity.g.G10_Index_Activity;
import com.torvero.qk_pin.activity.g.G12_Fragment;
import com.torvero.qk_pin.activity.g.G1_Activity;
import com.torvero.qk_pin.activity.g.G2_Activity;
import com.torvero.qk_pin.activity.g.G3_Activity;
import com.torvero.qk_pin.activity.g.G4_Activity;
import com.torvero.qk_pin.activity.g.G5_Activity;
import com.torvero.qk_pin.activity.g.G6_Activity;
import com.torvero.qk_pin.activity.g.G8_Activity;
import com.torvero.qk_pin.activity.g.G9_Activity;
import com.torvero.qk_pin.activity.g.GroupEditForInfoActivity;
import com.torvero.qk_pin.activity.g.GroupEditForNameActivity;
import com.torvero.qk_pin.activity.g.GroupEdit_Activity;
import com.torvero.qk_pin.entity.Group;
import com.torvero.qk_pin.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Uses the inherited helpers (api, newUser, newPhone, tab, follow, toast, pop, album, waitUntil,
 * backend) as given; every test makes its own users with fresh phone numbers.
 */
public class GroupTest extends AppTest {

	/** A group the owner makes through the server, placed at lat,lng; returns its id. */
	private static String group(int owner, String name, String lat, String lng, String audit) throws Exception {
		// The call's "info" field is the new group's id. The intro is always name + "简介", which
		// editNameInfoAuditLogoAndVipFlag expects to find prefilled as "旧群名简介".
		return api("Apixx", "createGroupByMobile", "uid", "" + owner, "group_name", name, "group_latitude1", lat,
				"group_longitude1", lng, "group_info", name + "简介", "is_audit", audit).getString("info");
	}

	/** The rows a list shows: groups' and users' names, sections' titles. */
	private static String rows(ListView lv) {
		// Each row adds one token followed by '|', so two groups give "A|B|", and a list with no
		// rows gives "". Section rows contribute their title text instead of a name.
		StringBuilder b = new StringBuilder();
		// The null check is part of the loop condition, so a list whose adapter is not yet set
		// yields "" rather than throwing. Tests rely on this when they poll rows() inside
		// waitUntil.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Items that are neither Group nor UserInfo, such as a footer, add nothing; the string
			// can then hold fewer tokens than the adapter has rows.
			if (o instanceof Group) b.append(((Group) o).type == Group.SECTION ? ((Group) o).text : ((Group) o).getGroup_name()).append('|');
			else if (o instanceof UserInfo) b.append(((UserInfo) o).type == UserInfo.SECTION ? ((UserInfo) o).text : ((UserInfo) o).getUname()).append('|');
		}
		return b.toString();
	}

	/** Starts the app (which finds the device's place), logs in and opens the group hub from the carpool tab. */
	private static G1_Activity hub(String phone) throws Exception {
		// Tab index 2 is cast to D1_Activity; its ll_group view is the way into the group hub.
		D1_Activity d1 = (D1_Activity) tab(phone, 2);
		d1.findViewById(R.id.ll_group).performClick();
		G1_Activity g1 = follow(d1, G1_Activity.class);
		landed(); // the hot list, which lands within the 500 ms a user waits for the nearby list
		idle(600); // the nearby list is asked for 500 ms later, and added to the hot one
		// The second wait lets the nearby answer land, so the list holds both sections before the
		// hub is returned.
		landed();
		return g1;
	}

	/** Taps a place slot, moves the map to lat,lng and confirms, handing the place back to the screen. */
	private static void pickPlace(Activity a, int slot, double lat, double lng) throws Exception {
		// Tapping the slot starts ChoiseAddressActivity; follow hands back that screen so its map
		// can be moved.
		a.findViewById(slot).performClick();
		ChoiseAddressActivity map = follow(a, ChoiseAddressActivity.class);
		((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
		// Lets the camera move settle before the confirm tap.
		idle();
		map.findViewById(R.id.tv_right).performClick();
		// Robolectric does not deliver results between activities by itself. The picker's result
		// intent is therefore fed back to a under the request it was started with, as RESULT_OK.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(map).getResultIntent());
	}

	/** The group's manage pages (apply, admins, members) as its owner or an admin reaches them: detail, members, 编辑. */
	private static List<Fragment> manage(String phone, String id) throws Exception {
		// The path runs detail page, then member list (rl_people), then its tv_right, which opens
		// G10_Index_Activity.
		G5_Activity g5 = detail(phone, id);
		g5.findViewById(R.id.rl_people).performClick();
		G9_Activity g9 = follow(g5, G9_Activity.class);
		g9.findViewById(R.id.tv_right).performClick();
		G10_Index_Activity g10 = follow(g9, G10_Index_Activity.class);
		// Waits before collecting the fragments so that the pages and their first answers are in
		// place.
		idle(600);
		landed();
		// Sorting by simple class name fixes the order instead of relying on the fragment
		// manager's. "G10_Fragment" sorts before "G12_Fragment" because '0' < '2', so get(0) is
		// the apply page that the tests cast to G10_Fragment.
		List<Fragment> pages = new ArrayList<Fragment>(g10.getSupportFragmentManager().getFragments());
		pages.sort(Comparator.comparing(f -> f.getClass().getSimpleName()));
		return pages;
	}

	/** Logs in and opens a group's page as a user finds it: the hub's search by its number, then its row. */
	private static G5_Activity detail(String phone, String id) throws Exception {
		// Each call logs in anew through hub, so a test can switch users simply by calling detail
		// with another phone.
		G1_Activity g1 = hub(phone);
		g1.findViewById(R.id.ll_search).performClick();
		G2_Activity g2 = follow(g1, G2_Activity.class);
		ListView lv = (ListView) g2.findViewById(R.id.lv_container);
		((TextView) g2.findViewById(R.id.et_search)).setText("" + (100000 + Integer.parseInt(id)));
		g2.findViewById(R.id.tv_right).performClick();
		// Exactly one row must come back before row 0 is tapped.
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		G5_Activity g5 = follow(g2, G5_Activity.class);
		// A filled tv_create is taken as the sign that the group's details have arrived.
		waitUntil(() -> ((TextView) g5.findViewById(R.id.tv_create)).length() > 0);
		return g5;
	}

	@Test
	public void hubShowsHotThenNearbyGroups() throws Exception {
		int owner = newUser(newPhone(), "湖主", "1");
		// This group's place is close to the device's place; the next group is far away, so the
		// nearby section must sort them by distance.
		String near = group(owner, "湖边拼车群", "30.2745", "120.1555", "0");
		group(owner, "远方拼车群", "39.9", "116.4", "0");
		// A second user joins the near group.
		api("Apixx", "applyJoinGroup", "uid", "" + newUser(newPhone(), "甲", "1"), "group_id", near);
		String phone = newPhone();
		newUser(phone, "看群的人", "2");
		G1_Activity g1 = hub(phone);
		String shown = rows((ListView) g1.findViewById(R.id.lv_group));
		// The expected list starts with the "热门" section and the server's recommended names in the
		// server's order, followed by the "附近" title.
		StringBuilder hot = new StringBuilder("热门|");
		JSONArray rec = api("Apixx", "getGroupsReced").getJSONArray("info");
		for (int i = 0; i < rec.length(); i++) hot.append(rec.getJSONObject(i).getString("group_name")).append('|');
		assertTrue(shown, rec.length() > 0 && shown.startsWith(hot + "附近|"));
		// Cutting at hot.length() - 1 keeps the '|' before "附近". Each name is then found as
		// "|name|" at an index above 0, even in the first nearby row.
		String nearby = shown.substring(hot.length() - 1); // the closer first
		assertTrue(shown, nearby.indexOf("|湖边拼车群|") > 0 && nearby.indexOf("|湖边拼车群|") < nearby.indexOf("|远方拼车群|"));
		// Each adapter row is one token in rows(), so the token index is the list position.
		// lastIndexOf picks the copy in the nearby section if the group also appears among the hot
		// ones.
		int row = Arrays.asList(shown.split("\\|")).lastIndexOf("湖边拼车群");
		((ListView) g1.findViewById(R.id.lv_group)).performItemClick(null, row, row);
		assertEquals(near, follow(g1, G5_Activity.class).getIntent().getStringExtra("group_id"));

		// The iv_right tap shows the add menu; choosing create hides it again and starts
		// G3_Activity.
		View menu = g1.findViewById(R.id.ll_add);
		g1.findViewById(R.id.iv_right).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		g1.findViewById(R.id.ll_create).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(G3_Activity.class.getName(), shadowOf(g1).getNextStartedActivity().getComponent().getClassName());
		// ll_group on the hub opens the user's own groups (G4_Activity).
		g1.findViewById(R.id.ll_group).performClick();
		follow(g1, G4_Activity.class);
	}

	@Test
	public void searchFindsByNameAndNumber() throws Exception {
		int owner = newUser(newPhone(), "搜主", "1");
		String id = group(owner, "钱塘搜索测试群", "30.2", "120.1", "0");
		group(owner, "钱塘搜索测试二群", "30.2", "120.1", "0");
		String phone = newPhone();
		newUser(phone, "搜群的人", "1");
		G1_Activity g1 = hub(phone);
		g1.findViewById(R.id.ll_search).performClick();
		G2_Activity g2 = follow(g1, G2_Activity.class);
		ListView lv = (ListView) g2.findViewById(R.id.lv_container);
		TextView key = (TextView) g2.findViewById(R.id.et_search);
		// A key that matches nothing gives the "没有找到相关群组" toast and leaves the list empty.
		key.setText("没有这样的群");
		g2.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> "没有找到相关群组".equals(toast(g2)));
		assertEquals(0, lv.getAdapter().getCount());
		// Both groups made above contain "搜索测试" in their names, so two rows are expected.
		key.setText("搜索测试");
		g2.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// by its number, then its row opens it: detail()
		assertEquals("钱塘搜索测试群", text(detail(phone, id), R.id.tv_name));
	}

	@Test
	public void createGroupWithLogoTwoPlacesAndAudit() throws Exception {
		String phone = newPhone();
		newUser(phone, "建群的人", "1");
		G1_Activity g1 = hub(phone);
		g1.findViewById(R.id.iv_right).performClick();
		g1.findViewById(R.id.ll_create).performClick();
		G3_Activity g3 = follow(g1, G3_Activity.class);
		// The ll_view section stays hidden for this user, who was never made a VIP. Compare
		// hiddenGroupsOnlyForVipsAndOnlyVipsSetIt, where a VIP sees it.
		assertEquals(View.GONE, g3.findViewById(R.id.ll_view).getVisibility());
		// Validation runs in a fixed order: name first, then logo, then at least one place. Each
		// failed tap shows only the first missing item.
		g3.findViewById(R.id.btn_create).performClick();
		assertEquals("请输入群组名称", toast(g3));
		((TextView) g3.findViewById(R.id.et_name)).setText("滨江两地拼车群");
		g3.findViewById(R.id.btn_create).performClick();
		assertEquals("请设置群组头像", toast(g3));

		g3.findViewById(R.id.iv_header).performClick();
		// Picking an image from the album starts its upload behind mRoundProgressDialog.
		album(g3);
		waitUntil(() -> !g3.mRoundProgressDialog.isShowing()); // the upload's
		g3.findViewById(R.id.btn_create).performClick();
		assertEquals("必须选择一个地点", toast(g3));
		pickPlace(g3, R.id.tv_place_1, 30.21, 120.21);
		// The second place slot appears only after the first place has been set.
		assertEquals(View.VISIBLE, g3.findViewById(R.id.ll_place_2).getVisibility());
		pickPlace(g3, R.id.tv_place_2, 30.25, 120.25);
		((TextView) g3.findViewById(R.id.et_intro)).setText("每天早上滨江出发");
		((CheckBox) g3.findViewById(R.id.cb_power)).setChecked(true);
		// The checked cb_power is what makes the server store is_audit "1", which is asserted
		// below.
		g3.findViewById(R.id.btn_create).performClick();
		waitUntil(() -> g3.isFinishing());
		assertEquals("创建成功", toast(g3));
		assertEquals(Activity.RESULT_OK, shadowOf(g3).getResultCode());

		// The first search hit for the exact name is taken as the group just made.
		JSONObject found = api("Apixx", "findGroupsByCon", "search_key", "滨江两地拼车群").getJSONArray("info").getJSONObject(0);
		assertEquals("每天早上滨江出发", found.getString("group_intro"));
		assertEquals("1", found.getString("is_audit"));
		assertTrue(found.getString("group_logo").startsWith(backend.base()));
		// Both places were stored: the group lies 0 m from each.
		for (String[] at : new String[][] { { "30.21", "120.21" }, { "30.25", "120.25" } }) {
			JSONArray near = api("Apixx", "getGroupsNearBy", "latitude", at[0], "longitude", at[1]).getJSONObject("info").getJSONArray("groups");
			String metres = null;
			for (int i = 0; i < near.length(); i++)
				if (near.getJSONObject(i).getString("group_id").equals(found.getString("group_id"))) metres = near.getJSONObject(i).getString("distance");
			assertEquals("0", metres);
		}
	}

	@Test
	public void myGroupsListCreatedThenJoined() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "有群的人", "1");
		// Before the user is in any group, the own-groups list is set but has no rows.
		G1_Activity empty = hub(phone);
		empty.findViewById(R.id.ll_group).performClick();
		ListView none = (ListView) follow(empty, G4_Activity.class).findViewById(R.id.lv_container);
		waitUntil(() -> none.getAdapter() != null);
		assertEquals(0, none.getAdapter().getCount());
		// The user joins another's group first and creates one second; the lists below still show
		// the created group first.
		String other = group(newUser(newPhone(), "别人", "2"), "我加入的群", "30.2", "120.1", "0");
		api("Apixx", "applyJoinGroup", "uid", "" + me, "group_id", other);
		String made = group(me, "我建的群", "30.2", "120.1", "0");
		MainActivity main = login(phone);
		Activity friends = tab(main, 3);
		// The friends tab's second button shows E3_Fragment, which is found among the activity's
		// fragments.
		friends.findViewById(R.id.radiobutton_home_2).performClick();
		idle();
		Fragment e3 = ((FragmentActivity) friends).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof E3_Fragment).findFirst().get();
		ListView lv = (ListView) e3.getView().findViewById(R.id.lv_container);
		// Three rows are two groups plus a footer; rows() skips the footer, so only two names
		// appear.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3); // and the footer
		assertEquals("我建的群|我加入的群|", rows(lv));
		// Position 1 is the joined group, so the started screen must carry that group's id.
		lv.performItemClick(null, 1, 1);
		assertEquals(other, shadowOf(friends).getNextStartedActivity().getStringExtra("group_id"));
		// The footer row leads to the group hub.
		row(lv, 2).performClick();
		follow(friends, G1_Activity.class);

		G1_Activity g1 = hub(phone);
		g1.findViewById(R.id.ll_group).performClick();
		G4_Activity g4 = follow(g1, G4_Activity.class);
		ListView mine = (ListView) g4.findViewById(R.id.lv_container);
		waitUntil(() -> mine.getAdapter() != null);
		assertEquals("我建的群|我加入的群|", rows(mine));
		mine.performItemClick(null, 0, 0);
		assertEquals(made, follow(g4, G5_Activity.class).getIntent().getStringExtra("group_id"));
	}

	@Test
	public void detailShowsButtonsByRankAndAudit() throws Exception {
		String ownerPhone = newPhone();
		int owner = newUser(ownerPhone, "详情群主", "1");
		// Whether the owner is a VIP is set directly on the backend.
		backend.setVip(owner, true);
		String audited = group(owner, "要审核的群", "30.2", "120.1", "1"), open = group(owner, "不审核的群", "30.2", "120.1", "0");
		String phone = newPhone();
		newUser(phone, "路人", "2");
		G5_Activity g5 = detail(phone, audited);
		// A non-member on an audited group sees none of the setting, invite, send or edit
		// controls, only the apply button.
		for (int id : new int[] { R.id.ll_setting, R.id.ll_invite, R.id.tv_send, R.id.tv_right })
			assertEquals(View.GONE, g5.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, g5.findViewById(R.id.tv_apply).getVisibility());
		// "1人" counts only the owner.
		assertEquals("1人", text(g5, R.id.tv_num));
		assertEquals("详情群主", text(g5, R.id.tv_master));
		g5 = detail(phone, open);
		// On a group without audit, even a non-member sees tv_send, yet the group's id has not
		// been added to the stored tags.
		assertEquals(View.VISIBLE, g5.findViewById(R.id.tv_send).getVisibility());
		assertFalse(g5.getSharedPreferences("tags", 0).getStringSet("tags", new HashSet<String>()).contains(open));

		g5 = detail(ownerPhone, open);
		TextView edit = (TextView) g5.findViewById(R.id.tv_right);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, g5.findViewById(R.id.tv_apply).getVisibility());
		assertEquals(View.VISIBLE, g5.findViewById(R.id.ll_setting).getVisibility());
		// The owner alone is a member, so one avatar is shown.
		assertEquals(1, ((ViewGroup) g5.findViewById(R.id.ll_user_img_container)).getChildCount());
		g5.findViewById(R.id.tv_group_no).performClick();
		assertEquals("群号已复制到剪切板", toast(g5));
		// The copied text is the group number, 100000 plus the id.
		assertEquals("" + (100000 + Integer.parseInt(open)),
				((ClipboardManager) g5.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		SharedPreferences tags = g5.getSharedPreferences("tags", 0); // written when JPush has taken the tags
		waitUntil(() -> tags.getStringSet("tags", new HashSet<String>()).contains(open));
		// The stored set must hold exactly the group's id and "0000", nothing more.
		assertEquals(new HashSet<String>(Arrays.asList(open, "0000")), tags.getStringSet("tags", null));
	}

	@Test
	public void applyToJoinAndOwnerApproves() throws Exception {
		String ownerPhone = newPhone();
		int owner = newUser(ownerPhone, "审核群主", "1");
		// is_audit "1" makes joining wait for approval.
		String id = group(owner, "需验证的群", "30.2", "120.1", "1");
		String phone = newPhone();
		int joiner = newUser(phone, "申请人", "2");
		G5_Activity g5 = detail(phone, id);
		g5.findViewById(R.id.tv_apply).performClick();
		G6_Activity g6 = follow(g5, G6_Activity.class);
		((TextView) g6.findViewById(R.id.et_input)).setText("我也住滨江");
		g6.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> g6.isFinishing());
		assertEquals("申请已提交,请等待审核", toast(g6));

		// The owner reaches the apply page, which is the first of the sorted manage pages.
		G10_Fragment applies = (G10_Fragment) manage(ownerPhone, id).get(0);
		ListView lv = (ListView) applies.getView().findViewById(R.id.lv_container);
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("申请人", ((UserInfo) lv.getAdapter().getItem(0)).getUname());
		assertEquals("我也住滨江", text(row(lv, 0), R.id.tv_text));
		lv.performItemClick(null, 0, 0);
		// Picking btn_top in the popup approves the application, as the toast and the server's
		// member list confirm.
		pop(R.id.btn_top);
		waitUntil(() -> lv.getAdapter().getCount() == 0);
		assertEquals("已同意该申请", toast((BaseActivity) applies.getActivity()));
		JSONObject members = api("Apixx", "getGroupMembersList", "group_id", id).getJSONObject("info");
		// The approved applicant becomes the first entry in group_members.
		assertEquals(joiner, members.getJSONArray("group_members").getJSONObject(0).getInt("uid"));
	}

	@Test
	public void inviteFriendsSendsThemTheGroupCard() throws Exception {
		String phone = newPhone();
		int me = newUser(phone, "邀请人", "1"), friend = newUser(newPhone(), "好友甲", "2");
		// The two users are made friends of each other, so the invite list holds just that friend.
		mutual(me, friend);
		G5_Activity g5 = detail(phone, group(me, "邀请测试群", "30.2", "120.1", "0"));
		g5.findViewById(R.id.tv_invite).performClick();
		FriendListActivity pick = follow(g5, FriendListActivity.class);
		ListView lv = (ListView) pick.findViewById(R.id.lv_container);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals("好友甲|", rows(lv));
		((CheckBox) row(lv, 0).findViewById(R.id.cb_check)).setChecked(true);
		pick.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> pick.isFinishing());
		assertEquals("发送成功", toast(pick));
		// The friend's newest message must come from the inviter, with the content "[分享]".
		JSONObject chat = api("User", "getMsgList", "uid", "" + friend).getJSONArray("info").getJSONObject(0);
		assertEquals("" + me, chat.getString("from_uid"));
		assertEquals("[分享]", chat.getString("content"));
	}

	@Test
	public void settingsMuteReportQuitAndDissolve() throws Exception {
		String ownerPhone = newPhone(), phone = newPhone();
		int owner = newUser(ownerPhone, "设置群主", "1"), member = newUser(phone, "设置成员", "2");
		String id = group(owner, "设置测试群", "30.2", "120.1", "0");
		api("Apixx", "applyJoinGroup", "uid", "" + member, "group_id", id);
		G5_Activity g5 = detail(phone, id);
		g5.findViewById(R.id.ll_setting).performClick();
		// Once the member opens settings, the stored tags already include the group's id.
		assertTrue(g5.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		G8_Activity g8 = follow(g5, G8_Activity.class);
		assertEquals("退出该群", text(g8, R.id.btn_exit));
		// Turning reminders off must set is_remind "0" on the server and drop the id from the
		// stored tags; turning them on adds it back.
		g8.findViewById(R.id.toggle_voice).performClick(); // reminders were on: off
		waitUntil(() -> "设置成功".equals(toast(g8)));
		assertEquals("0", api("Apixx", "viewGroupDetails", "uid", "" + member, "group_id", id).getJSONObject("info").getString("is_remind"));
		assertFalse(g8.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		g8.findViewById(R.id.toggle_voice).performClick(); // on again
		waitUntil(() -> g8.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		landed(); // its 设置成功 before the report's answer

		g8.findViewById(R.id.ll_report).performClick();
		// btn_ad in the report popup sends the report.
		pop(R.id.btn_ad);
		waitUntil(() -> "举报成功".equals(toast(g8)));
		g8.findViewById(R.id.btn_exit).performClick();
		waitUntil(() -> g8.isFinishing());
		assertEquals("已退出群组", toast(g8));
		assertFalse(g8.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		// Handing the quit result back to the detail page must close it.
		shadowOf(g5).receiveResult(shadowOf(g5).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(g8).getResultIntent());
		assertTrue(g5.isFinishing());
		assertFalse(api("Apixx", "getGroupMembersList", "group_id", id).toString().contains("设置成员"));

		g5 = detail(ownerPhone, id);
		g5.findViewById(R.id.ll_setting).performClick();
		G8_Activity mine = follow(g5, G8_Activity.class);
		// For the owner the same button reads "解散该群" and dissolves the group instead of leaving
		// it.
		assertEquals("解散该群", text(mine, R.id.btn_exit));
		assertTrue(mine.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		mine.findViewById(R.id.btn_exit).performClick();
		waitUntil(() -> mine.isFinishing());
		assertEquals("群组已解散", toast(mine));
		assertFalse(mine.getSharedPreferences("jpush_stand_in", 0).getStringSet("tags", null).contains(id));
		// After dissolving, the server answers "群组不存在" for the group.
		assertEquals("群组不存在", api("Apixx", "viewGroupDetails", "group_id", id).getString("msg"));
	}

	@Test
	public void memberListBySectionsWithoutEditForMembers() throws Exception {
		int owner = newUser(newPhone(), "名单群主", "1"), admin = newUser(newPhone(), "名单管理员", "2");
		String phone = newPhone();
		int member = newUser(phone, "名单成员", "1");
		String id = group(owner, "名单测试群", "30.2", "120.1", "0");
		api("Apixx", "applyJoinGroup", "uid", "" + admin, "group_id", id);
		// handle_type "2" makes the user an admin, as the admin section of the list below shows.
		api("Apixx", "manageGroupMembers", "uid", "" + admin, "group_id", id, "handle_type", "2");
		api("Apixx", "applyJoinGroup", "uid", "" + member, "group_id", id);
		G5_Activity g5 = detail(phone, id);
		// Three avatars stand for the owner, the admin and the member.
		assertEquals(3, ((ViewGroup) g5.findViewById(R.id.ll_user_img_container)).getChildCount());
		assertEquals(View.GONE, g5.findViewById(R.id.tv_right).getVisibility());
		g5.findViewById(R.id.rl_people).performClick();
		G9_Activity g9 = follow(g5, G9_Activity.class);
		ListView lv = (ListView) g9.findViewById(R.id.lv_container);
		waitUntil(() -> lv.getAdapter() != null);
		// Section titles come before their users: owner, admins, then members.
		assertEquals("群主|名单群主|群管理员|名单管理员|群成员|名单成员|", rows(lv));
		assertEquals(View.GONE, g9.findViewById(R.id.tv_right).getVisibility());
		// Position 0 is the "群主" title, so position 1 is the owner, whose page opens with his uid
		// as "fid".
		lv.performItemClick(null, 1, 1);
		assertEquals("" + owner, follow(g9, B5_Activity.class).getIntent().getStringExtra("fid"));
	}

	@Test
	public void ownerPromotesDemotesAndKicks() throws Exception {
		String phone = newPhone();
		int owner = newUser(phone, "管理群主", "1"), a = newUser(newPhone(), "成员甲", "2"), b = newUser(newPhone(), "成员乙", "1");
		String id = group(owner, "管理测试群", "30.2", "120.1", "0");
		for (int u : new int[] { a, b })
			api("Apixx", "applyJoinGroup", "uid", "" + u, "group_id", id);
		List<Fragment> pages = manage(phone, id);
		// The manage screen's second button switches to the members page (G12_Fragment), which is
		// then found among the fragments.
		pages.get(0).getActivity().findViewById(R.id.radiobutton_home_2).performClick();
		idle(600);
		G12_Fragment members = (G12_Fragment) pages.get(0).getFragmentManager().getFragments().stream().filter(f -> f instanceof G12_Fragment).findFirst().get();
		ListView lv = (ListView) members.getView().findViewById(R.id.lv_container);
		waitUntil(() -> "成员甲|成员乙|".equals(rows(lv)));
		lv.performItemClick(null, 0, 0);
		// On the members page btn_top promotes: 成员甲 leaves this list and appears under group_admin
		// on the server.
		pop(R.id.btn_top);
		waitUntil(() -> "成员乙|".equals(rows(lv)));
		lv.performItemClick(null, 0, 0);
		// btn_bottom removes 成员乙 from the group, which leaves group_members as an empty string
		// rather than an array.
		pop(R.id.btn_bottom);
		waitUntil(() -> "".equals(rows(lv)));
		JSONObject list = api("Apixx", "getGroupMembersList", "group_id", id).getJSONObject("info");
		assertEquals(a, list.getJSONArray("group_admin").getJSONObject(0).getInt("uid"));
		assertEquals("", list.getString("group_members"));

		pages.get(0).getActivity().findViewById(R.id.radiobutton_home_1).performClick();
		// The sorted page at index 1 is the admins page, shown by the first button.
		ListView admins = (ListView) pages.get(1).getView().findViewById(R.id.lv_container);
		waitUntil(() -> "成员甲|".equals(rows(admins)));
		admins.performItemClick(null, 0, 0);
		// On the admins page btn_top demotes, sending 成员甲 back to group_members.
		pop(R.id.btn_top);
		waitUntil(() -> "".equals(rows(admins)));
		assertEquals(a, api("Apixx", "getGroupMembersList", "group_id", id).getJSONObject("info").getJSONArray("group_members").getJSONObject(0).getInt("uid"));
	}

	@Test
	public void editNameInfoAuditLogoAndVipFlag() throws Exception {
		String phone = newPhone();
		int owner = newUser(phone, "改群的人", "1");
		backend.setVip(owner, true);
		String id = group(owner, "旧群名", "30.2", "120.1", "0");
		// The owner was made a VIP, so the edit screen shows cb_vip.
		G5_Activity g5 = detail(phone, id);
		g5.findViewById(R.id.tv_right).performClick();
		GroupEdit_Activity edit = follow(g5, GroupEdit_Activity.class);
		CheckBox vip = (CheckBox) edit.findViewById(R.id.cb_vip);
		assertEquals(View.VISIBLE, vip.getVisibility());
		edit.findViewById(R.id.ll_name).performClick();
		GroupEditForNameActivity name = follow(edit, GroupEditForNameActivity.class);
		((TextView) name.findViewById(R.id.et_name)).setText("  新群名 ");
		name.findViewById(R.id.tv_right).performClick();
		// Each edit sub-screen's result is handed back to the edit screen by hand, the same way
		// pickPlace does it.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		waitUntil(() -> "修改成功".equals(toast(edit)));
		edit.findViewById(R.id.ll_info).performClick();
		GroupEditForInfoActivity info = follow(edit, GroupEditForInfoActivity.class);
		// The intro field opens with the text group() stored for the group.
		assertEquals("旧群名简介", text(info, R.id.et_input));
		((TextView) info.findViewById(R.id.et_input)).setText("新的简介");
		info.findViewById(R.id.tv_right).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		waitUntil(() -> "新的简介".equals(api("Apixx", "viewGroupDetails", "group_id", id).getJSONObject("info").getString("group_intro")));
		((CheckBox) edit.findViewById(R.id.cb_power)).setChecked(true);
		vip.setChecked(true);
		edit.findViewById(R.id.ll_header).performClick();
		album(edit);
		// Audit, the VIP flag and the new logo are each sent separately, so the test polls until
		// the server shows all three.
		waitUntil(() -> {
			JSONObject g = api("Apixx", "viewGroupDetails", "group_id", id).getJSONObject("info");
			return "1".equals(g.getString("is_audit")) && "1".equals(g.getString("a_view_type")) && g.getString("group_logo").length() > 0;
		});
		JSONObject g = api("Apixx", "viewGroupDetails", "group_id", id).getJSONObject("info");
		assertEquals("新群名", g.getString("group_name"));
		assertEquals("新的简介", g.getString("group_intro"));
		assertTrue(g.getString("group_logo").startsWith(backend.base()));
	}

	@Test
	public void joinAtOnceWithoutAuditAndOwnerRejects() throws Exception {
		String ownerPhone = newPhone(), phone = newPhone();
		int owner = newUser(ownerPhone, "规则群主", "1"), joiner = newUser(phone, "规则申请人", "2");
		String open = group(owner, "直接加入的群", "30.2", "120.1", "0"), audited = group(owner, "会拒绝的群", "30.2", "120.1", "1");
		G5_Activity g5 = detail(phone, open);
		g5.findViewById(R.id.tv_apply).performClick();
		G6_Activity g6 = follow(g5, G6_Activity.class);
		// On a group without audit, applying with no words joins at once, and the count rises to
		// "2人".
		g6.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> g6.isFinishing());
		assertEquals("加入成功", toast(g6));
		g5 = detail(phone, open); // now a member: no more applying
		assertEquals(View.GONE, g5.findViewById(R.id.tv_apply).getVisibility());
		assertEquals("2人", text(g5, R.id.tv_num));

		// The application is made through the API with leave words, so it waits on the audited
		// group.
		api("Apixx", "applyJoinGroup", "uid", "" + joiner, "group_id", audited, "leave_words", "让我进");
		ListView lv = (ListView) manage(ownerPhone, audited).get(0).getView().findViewById(R.id.lv_container);
		waitUntil(() -> "规则申请人|".equals(rows(lv)));
		lv.performItemClick(null, 0, 0);
		// btn_bottom on the apply page rejects the application; both apply_joiners and
		// group_members then come back as empty strings.
		pop(R.id.btn_bottom);
		waitUntil(() -> "".equals(rows(lv)));
		JSONObject list = api("Apixx", "getGroupMembersList", "group_id", audited).getJSONObject("info");
		assertEquals("", list.getString("apply_joiners") + list.getString("group_members"));
	}

	@Test
	public void adminMayNotManageAdminsNorHimself() throws Exception {
		String phone = newPhone();
		int owner = newUser(newPhone(), "门槛群主", "1"), admin = newUser(phone, "管理员甲", "2"), other = newUser(newPhone(), "管理员乙", "1");
		String id = group(owner, "门槛测试群", "30.2", "120.1", "0");
		for (int u : new int[] { admin, other }) {
			api("Apixx", "applyJoinGroup", "uid", "" + u, "group_id", id);
			api("Apixx", "manageGroupMembers", "uid", "" + u, "group_id", id, "handle_type", "2");
		}
		// The logged-in admin is 管理员甲, and get(1) is the admins page.
		Fragment admins = manage(phone, id).get(1);
		admins.getActivity().findViewById(R.id.radiobutton_home_1).performClick();
		ListView lv = (ListView) admins.getView().findViewById(R.id.lv_container);
		waitUntil(() -> "管理员甲|管理员乙|".equals(rows(lv)));
		// Row 1 is the other admin; removing him is refused with "管理员不能操作管理员".
		lv.performItemClick(null, 1, 1);
		pop(R.id.btn_bottom);
		assertEquals("管理员不能操作管理员", toast((BaseActivity) admins.getActivity()));
		// Row 0 is the admin himself; acting on himself is refused with "不能对自己进行操作".
		lv.performItemClick(null, 0, 0);
		pop(R.id.btn_top);
		assertEquals("不能对自己进行操作", toast((BaseActivity) admins.getActivity()));
		// Neither refused action changed anything: both admins remain.
		assertEquals(2, api("Apixx", "getGroupMembersList", "group_id", id).getJSONObject("info").getJSONArray("group_admin").length());
	}

	@Test
	public void hiddenGroupsOnlyForVipsAndOnlyVipsSetIt() throws Exception {
		String vipPhone = newPhone(), adminPhone = newPhone();
		int vip = newUser(vipPhone, "贵宾群主", "1"), admin = newUser(adminPhone, "普通管理员", "2");
		backend.setVip(vip, true);
		// a_view_type "1" marks the group hidden; its place is next to the one nearbyness was
		// checked against in hubShowsHotThenNearbyGroups.
		String id = api("Apixx", "createGroupByMobile", "uid", "" + vip, "group_name", "贵宾隐身群", "group_latitude1", "30.2741",
				"group_longitude1", "120.1551", "is_audit", "0", "a_view_type", "1").getString("info");
		api("Apixx", "applyJoinGroup", "uid", "" + admin, "group_id", id);
		api("Apixx", "manageGroupMembers", "uid", "" + admin, "group_id", id, "handle_type", "2");
		G1_Activity g1 = hub(vipPhone);
		// The VIP owner sees the hidden group as the first nearby row, and the group form shows
		// its ll_view section to him.
		assertTrue(rows((ListView) g1.findViewById(R.id.lv_group)).contains("|附近|贵宾隐身群|"));
		g1.findViewById(R.id.iv_right).performClick();
		g1.findViewById(R.id.ll_create).performClick();
		assertEquals(View.VISIBLE, follow(g1, G3_Activity.class).findViewById(R.id.ll_view).getVisibility());

		G5_Activity g5 = detail(adminPhone, id);
		// The admin, who is not a VIP, does not see the hidden group in the hub, and the edit
		// screen hides cb_vip from him.
		assertFalse(rows((ListView) hub(adminPhone).findViewById(R.id.lv_group)).contains("贵宾隐身群"));
		g5.findViewById(R.id.tv_right).performClick();
		GroupEdit_Activity edit = follow(g5, GroupEdit_Activity.class);
		assertEquals(View.GONE, edit.findViewById(R.id.cb_vip).getVisibility());
		((CheckBox) edit.findViewById(R.id.cb_power)).setChecked(true); // sends a_view_type 0 too
		// After the admin's audit change lands, a_view_type must still read "1": his change leaves
		// the hidden flag as it was.
		waitUntil(() -> "1".equals(api("Apixx", "viewGroupDetails", "group_id", id).getJSONObject("info").getString("is_audit")));
		assertEquals("1", api("Apixx", "viewGroupDetails", "group_id", id).getJSONObject("info").getString("a_view_type"));
	}
}
