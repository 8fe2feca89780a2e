/*
 * Four tests open DynamicDetailActivity the way the feed does, with a DynamicInfoDB in the
 * "dynamic" extra, after accounts and posts are made on the server and a viewer is signed in. They
 * check that a blank comment is refused with a toast and nothing is stored, and that tapping a
 * comment sets the reply hint to the commenter's name. They also check that a release place ending
 * in "·" still loads, and that the author can delete the post through the share panel. Each test
 * registers fresh accounts, so no test depends on another having run.
 */
package com.lanvotia.sameway.activity.friendsCircle.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.Waits;
import com.lanvotia.sameway.activity.friendsCircle.CircleUsers;
import com.lanvotia.sameway.model.CommentInfoDB;
import com.lanvotia.sameway.model.DynamicInfoDB;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A post's page: an empty comment is refused before anything is sent, a reply names whom it answers, and the author deletes the post. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

	@BeforeClass
	public static void servers() {
		standin.StandInServer.startOnce();
	}

	/**
	 * Depth-first search that checks a view before its children and returns the first TextView
	 * whose text matches exactly, or null.
	 */
	static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Opens a post's page as the feed opens it: the row's post in the "dynamic" extra. */
	private static DynamicDetailActivity open(String postId, String authorId, String content) {
		// Only the id, author, type and content are filled in here; other fields such as the
		// address arrive later, and the tests wait for them.
		DynamicInfoDB post = new DynamicInfoDB();
		// Post ids come back from the server as strings; parseInt throws if one is not a decimal
		// int.
		post.setId(Integer.parseInt(postId));
		post.setUserId(authorId);
		post.setDynamicType("0");
		post.setContent(content);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity.class)
				.putExtra("dynamic", post).putExtra("isComment", false);
		return Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
	}

	@Test
	public void anEmptyCommentIsRefusedAndNotSent() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("山里").getString("id");
		String postId = CircleUsers.post(author, "云海");
		CircleUsers.signIn(ctx, "看客");
		DynamicDetailActivity page = open(postId, author, "云海");

		// Clicking the comment bar opens the edit layout, which must still be visible after the
		// refusal.
		page.findViewById(R.id.dynamicdetail_etcomment).performClick();
		((EditText) page.findViewById(R.id.dynamicdetail_commentedit)).setText("   ");
		page.findViewById(R.id.dynamicdetail_commentsend).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.dynamicdetail_commentedit_layout).getVisibility());
		// The server holds no comment for the post, so the refusal happened before any request was
		// sent.
		assertEquals(0, CircleUsers.api("dynamic/queryAllCommentsByDynamicId", "dynamicId", postId).getJSONArray("result").size());
	}

	@Test
	public void aReplyNamesTheCommenter() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("山里").getString("id");
		String postId = CircleUsers.post(author, "云海");
		String commenter = CircleUsers.register("山风").getString("id");
		// The comment is made on the server before the page opens, so it is part of the first load
		// of the list.
		CircleUsers.api("comments/addComments", "dynamicId", postId, "commentId", commenter, "commentContent", "真美");
		CircleUsers.signIn(ctx, "看客");
		DynamicDetailActivity page = open(postId, author, "云海");

		final ListView comments = (ListView) page.findViewById(R.id.dynamicdetail_commentlist);
		Waits.until(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0
				&& comments.getAdapter().getItem(0) instanceof CommentInfoDB);
		// performItemClick with the row for position 0 and id 0 reaches the list's item listener
		// the way a tap would.
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		assertEquals("回复：山风", ((EditText) page.findViewById(R.id.dynamicdetail_commentedit)).getHint().toString());
	}

	@Test
	public void aPlaceWithoutDetailStillOpensThePage() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String author = CircleUsers.register("山里").getString("id");
		// releasePlace ends with "·" and has nothing after it; the page must still show the city
		// and hide detial_address.
		String postId = CircleUsers.api("dynamic/insertPersonalDynamic", "userId", author, "content", "云海", "dynamicType", "0",
				"bowsePower", "1", "releasePlace", "黄山市·", "destination", "").getString("result");
		CircleUsers.signIn(ctx, "看客");
		DynamicDetailActivity page = open(postId, author, "云海");

		final TextView place = (TextView) page.findViewById(R.id.dynamicdetail_address);
		Waits.until(() -> place.getText().toString().startsWith("黄山"));
		assertEquals(View.GONE, page.findViewById(R.id.detial_address).getVisibility());
	}

	@Test
	public void theAuthorDeletesTheirPost() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String me = CircleUsers.signIn(ctx, "作者");
		final String postId = CircleUsers.post(me, "旧照片");
		final DynamicDetailActivity page = open(postId, me, "旧照片");
		final View deleteRow = page.findViewById(R.id.share_delete_container);
		// and the page's like count is in: answered after the delete, it would toast over 删除成功
		Waits.until(() -> deleteRow.getVisibility() == View.VISIBLE
				&& "给小伙伴点个赞吧".equals(((TextView) page.findViewById(R.id.dynamicdetail_supper_num)).getText().toString()));

		// tv_sure brings up the share panel, asserted visible next, which holds share_delete.
		page.findViewById(R.id.tv_sure).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.share_root).getVisibility());
		page.findViewById(R.id.share_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		findText(confirm.getWindow().getDecorView(), "确定").performClick();

		Waits.until(page::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Once the post is deleted, querying it by id must answer resultCode 9998 rather than
		// 10000.
		assertEquals(9998, CircleUsers.api("dynamic/queryDynamicById", "dynamicId", postId, "userId", me).getIntValue("resultCode"));
		assertTrue(page.isFinishing());
	}
}
