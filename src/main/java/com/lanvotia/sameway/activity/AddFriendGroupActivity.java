/*
 * Lets the user pick a roster group and a remark for the contact whose JID comes in the "jid"
 * intent extra, then sends the add request over XMPP. On create the spinner is bound to groupData
 * through an ArrayAdapter, and SelGroupAsyncTask loads group names off the UI thread and replaces
 * the list when it finishes. The add-group dialog runs AddGroupAsyncTask and reloads the groups on
 * success, so a new group appears in the spinner. The finish button runs AddFriendAsyncTask with
 * the remark and the selected group, and it closes the activity only on success.
 */
package com.lanvotia.sameway.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.xmpplistener.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterGroup;

public class AddFriendGroupActivity extends BaseActivity {

	private Button return_button, add_group_button, add_friend_comite;
	private Spinner add_friend_group;
	private ArrayAdapter<String> adapter; // 下拉内容
	/**
	 * Backing list of the spinner adapter; it is changed only in onPostExecute on the UI thread
	 * and is followed by notifyDataSetChanged.
	 */
	private List<String> groupData = new ArrayList<String>();
	private EditText friend_remark;
	private String friendjid;
	private XmppConnection xmppConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_group);
		xmppConnection = XmppConnection.getInstance(this);
		add_friend_comite = (Button) findViewById(R.id.add_friend_comite);
		return_button = (Button) findViewById(R.id.return_button);
		add_group_button = (Button) findViewById(R.id.add_group_button);
		add_friend_group = (Spinner) findViewById(R.id.add_friend_group);
		friend_remark = (EditText) findViewById(R.id.friend_remark);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, groupData);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		add_friend_group.setAdapter(adapter);

		add_friend_comite.setOnClickListener(new ComiteClickListener());
		return_button.setOnClickListener(new ReturnClickListener());
		add_group_button.setOnClickListener(new AddGroupClickListener());

		// If the intent lacks the extra, friendjid stays null and is passed as-is to addUser.
		if (getIntent() != null) {
			friendjid = getIntent().getStringExtra("jid");
		}

		new SelGroupAsyncTask().execute();
	}

	/**
	 * 显示添加分组输入框
	 */
	private void showAddGroupDialog() {
		// 创建一个EditView
		final EditText edit = new EditText(this);
		edit.setBackgroundResource(R.drawable.login_edit_style);

		new AlertDialog.Builder(this).setTitle("添加分组")
				.setView(edit)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("添加", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = edit.getText().toString();
						// A name made only of spaces is rejected, but an accepted name is sent
						// untrimmed, so " a " is added with its spaces.
						if(!name.trim().equals("")){
							new AddGroupAsyncTask().execute(edit.getText().toString());
						}else{
							Utils.getInstance().showTextToast("不能为空!", getApplicationContext());
						}
						dialog.dismiss();
					}
				}).show();
	}
	
	//添加好友到用户名下异步
	class AddFriendAsyncTask extends AsyncTask<String, Integer, Object> {
		
		@Override
		protected Object doInBackground(String... params) {
			// The argument order comes from ComiteClickListener: params[0] is the remark and
			// params[1] is the group name.
			boolean flag = xmppConnection.addUser(friendjid, params[0], params[1]);
			return flag;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// The result is a boxed Boolean, so its string form "true" marks success.
			if (result!=null&&result.toString().equals("true")) {
				Utils.getInstance().showTextToast("已成功发送添加好友信息!", getApplicationContext());
				finish();
			} else {
				Utils.getInstance().showTextToast("添加失败!", getApplicationContext());
			}
		}
	}
	//添加分组
	class AddGroupAsyncTask extends AsyncTask<String, Integer, Object> {
		
		@Override
		protected Object doInBackground(String... params) {
			boolean flag = xmppConnection.addGroup(params[0]);
			return flag;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			if (result!=null&&result.toString().equals("true")) {
				Utils.getInstance().showTextToast("添加分组成功!", getApplicationContext());
				// Reloads the groups so the new group can be chosen in the spinner.
				new SelGroupAsyncTask().execute();
			} else {
				Utils.getInstance().showTextToast("添加失败!", getApplicationContext());
			}
		}
	}

	//加载分组
	class SelGroupAsyncTask extends AsyncTask<String, Integer, List<String>> {
		
		@Override
		protected List<String> doInBackground(String... params) {
			List<RosterGroup> rosterGroup = xmppConnection.getGroups();
			List<String> list = new ArrayList<String>();
			// Names keep the order returned by getGroups.
			for (RosterGroup roster : rosterGroup) {
				list.add(roster.getName());
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			// Clearing before adding replaces the list, so repeated reloads do not duplicate
			// groups.
			groupData.clear();
			groupData.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}

	// 完成按钮的事件监听
	class ComiteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String remark = friend_remark.getText().toString();
			Object group = add_friend_group.getSelectedItem();
			// getSelectedItem returns null when the spinner is empty, which happens when no groups
			// have loaded yet.
			if (group == null) {
				Utils.getInstance().showTextToast("请添加好友列表",
						getApplicationContext());
				return;
			}
			
			// Remark first, then group; doInBackground reads the arguments in that order.
			new AddFriendAsyncTask().execute(remark, group.toString());
		}
	}

	// 返回按钮的事件监听
	class ReturnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	// 添加分组按钮的事件监听
	class AddGroupClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showAddGroupDialog();
		}
	}
}
