/*
 * Builds CustomDialogs with CustomDialog.Builder and finds their views by their text in the
 * window's view tree, not by id. The first test shares one listener between both buttons, so the
 * recorded which value tells them apart, and it reads the typed text through the builder after the
 * dialog has closed. The second test gives only a positive button and checks that no cancel button
 * exists and that the edit text stays hidden.
 */
package com.lanvotia.sameway.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog: each button tells its own listener which one it is, a friend request reads the typed words. */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * One entry per click, in click order: index 0 is the confirm click and index 1 the cancel
	 * click.
	 */
	private final List<Integer> clicks = new ArrayList<>();
	private DialogInterface clickedDialog;

	/**
	 * Depth-first search from v for a TextView whose text equals text exactly, taking the first
	 * match in child order. It returns null when nothing matches, which
	 * aButtonGivenNoTextIsNotThere relies on to show that a button is absent.
	 */
	private static TextView findText(View v, String text) {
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

	@Test
	public void buttonsActAndTheTypedTextIsRead() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clicks.add(which);
				clickedDialog = dialog;
				// The listener closes the dialog itself, and the isShowing check after the confirm
				// click sees that dismissal.
				dialog.dismiss();
			}
		};
		final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setTitle("提示").setMessage("确定发送好友申请吗？")
				.setPositiveButton("确定", listener)
				.setNegativeButton("取消", listener);
		builder.setEditTextVisible(true);
		CustomDialog dialog = builder.create();
		dialog.show();
		// The decor view is taken once and searched again after the second show, when the same
		// dialog is shown again.
		View root = dialog.getWindow().getDecorView();
		assertTrue(findText(root, "确定发送好友申请吗？").isShown());
		// The text is typed through the builder's EditText and must still read 你好 after the dialog
		// is dismissed.
		builder.getEditText().setText("你好");

		findText(root, "确定").performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
		assertSame(dialog, clickedDialog);
		assertFalse(dialog.isShowing());
		assertEquals("你好", builder.getEditText().getText().toString());

		// The same dialog is shown again, so the cancel click becomes the second recorded entry.
		dialog.show();
		findText(root, "取消").performClick();
		assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));
	}

	@Test
	public void aButtonGivenNoTextIsNotThere() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("身份认证前，请绑定手机号码！");
		// A null listener is passed; the button must still be shown.
		builder.setPositiveButton("绑定手机", null);
		CustomDialog dialog = builder.create();
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		// No negative button was set, so no view in the window may carry 取消.
		assertNull(findText(root, "取消"));
		assertTrue(findText(root, "绑定手机").isShown());
		// setEditTextVisible is never called here, so the edit text must not be shown.
		assertFalse(builder.getEditText().isShown());
	}
}
