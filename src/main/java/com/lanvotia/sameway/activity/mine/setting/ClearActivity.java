/*
 * Clears cached files and image caches, or deletes the current user's chat history, in each case
 * only after a confirmation dialog. Clicks on either button open showConfirmDialog, and only its
 * positive button does the deleting. The cache path shows an overlay and deletes files on a
 * single-thread executor, then posts WHAT_CLEAN_COMPLETED to handleMessage, which hides the
 * overlay and shows a toast. While the overlay is visible, dispatchTouchEvent and dispatchKeyEvent
 * consume every event.
 */
package com.lanvotia.sameway.activity.mine.setting;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.activity.BaseActivity;
import com.lanvotia.sameway.model.ChatDb;
import com.lanvotia.sameway.model.ConversationDb;
import com.lanvotia.sameway.model.UserConfig;
import com.lanvotia.sameway.util.FileAccessUtils;
import com.lanvotia.sameway.util.FileUtils;
import com.lanvotia.sameway.util.Utils;
import com.lanvotia.sameway.view.dialog.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.crud.DataSupport;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The Class ClearActivity.
 */
public class ClearActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	/** The Constant WHAT_CLEAN_COMPLETED. */
	private final static int WHAT_CLEAN_COMPLETED = 0;

	/** The rl_clear_layout. */
	private RelativeLayout rl_clear_layout;

	/** The gif_clean. */
	private GifImageView gif_clean;

	/** 消息处理 Handler. */
	protected Handler handler = new Handler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean);

		init();
	}

	/**
	 * Inits the views.
	 */
	private void init() {
		setTitleText("清理缓存");

		rl_clear_layout = (RelativeLayout) findViewById(R.id.rl_clear_layout);
		gif_clean=(GifImageView) findViewById(R.id.gif_clean);
        try{
			// If the GIF fails to load, the error is only logged and the view is left without an
			// image.
			GifDrawable gifDrawable = new GifDrawable( getResources(), R.drawable.system_gif_clean_cache );
			gif_clean.setImageDrawable(gifDrawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清理缓存
	 */
	void doClean() {
		//显示正在清理
		rl_clear_layout.setVisibility(View.VISIBLE);

		// 耗时主做清理
		ExecutorService es = Executors.newSingleThreadExecutor();
		// Runs on its own thread so the UI thread keeps drawing the overlay during the deletes.
		es.submit(new Runnable() {

			@Override
			public void run() {
				try {
					//清缓存，语音，图片等
					FileUtils.deleteAllFileInDir(new File(
							FileAccessUtils.getAPPPath()));

					//清理内部应用缓存区域
					FileUtils.deleteAllFileInDir(getCacheDir());

					//DiskCache保存了一份ImageLoader的缓存图片
					FileUtils.deleteAllFileInDir(ImageLoader.getInstance()
							.getDiskCache().getDirectory());
					//一次清除缓存图片
					ImageLoader.getInstance().clearDiskCache();

					// 清理文件夹
					File dir = new File(FileAccessUtils.getAPPPath());
					// Removes the now-emptied app directory itself; File.delete only succeeds on a
					// directory with nothing left in it.
					if (dir != null && dir.exists()) {
						dir.delete();
					}
				} catch (Exception e) {
					// Failures are only logged. The finally block still posts the completion
					// message 500 ms later, so the overlay is hidden either way.
					e.printStackTrace();
				} finally {
					// 通知 UI 清理完毕
					handler.sendEmptyMessageDelayed(
							WHAT_CLEAN_COMPLETED, 500);
				}
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 屏蔽触屏事件
		if (rl_clear_layout.getVisibility() == View.VISIBLE) {
			// Consuming the touch stops any view under the overlay from reacting during the clean.
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 屏蔽按键事件
		if (rl_clear_layout.getVisibility() == View.VISIBLE) {
			// Key events are consumed as well, so Back cannot close the screen until the
			// completion message hides the overlay.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 弹出确认对话框
	 */
	void showConfirmDialog(final int btnId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		// Any id other than clean_chat gets the cache prompt, and its positive button then runs
		// doClean.
		builder.setMessage(btnId == R.id.clean_chat ? "确定清空所有聊天记录吗？" : "确定清空所有缓存图片吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(btnId == R.id.clean_chat) {
					//删除本地聊天记录
					DataSupport.deleteAll(ChatDb.class, "myAccount = ?", UserConfig.getInstance().getUserId());

					//修改会话列表中聊天信息
					ContentValues values = new ContentValues();
					// Blanks the last message and time and sets the unread count to zero on this
					// user's conversation rows, matching the chat rows deleted just before.
					values.put("covContent", "");
					values.put("covTime", "");
					values.put("unreadCount", "0");
					DataSupport.updateAll(ConversationDb.class, values, "userId = ?", UserConfig.getInstance().getUserId());
					// WHAT_CLEAN_COMPLETED reuses the same "清理成功" toast.
					// The overlay was never shown on this path, so hiding it changes nothing.
					handler.sendEmptyMessageDelayed(WHAT_CLEAN_COMPLETED,500);
				}else {
					// Only the cache path shows the blocking overlay; the database deletes above
					// run on the UI thread.
					doClean();
				}
			}
		});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Reached from both paths, so on the chat path hiding the overlay has no visible
			// effect.
			case WHAT_CLEAN_COMPLETED:
				// 取消阻挡
				rl_clear_layout.setVisibility(View.GONE);
				// 提示清理完成
				Utils.getInstance().showTextToast("清理成功", this);
				break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Both buttons only open the confirmation dialog; nothing is deleted unless the user
		// confirms it.
		switch (v.getId()){
			case R.id.clean_pic:
				// 确认清理对话框
				showConfirmDialog(R.id.clean_pic);
				break;
			case R.id.clean_chat:
				showConfirmDialog(R.id.clean_chat);
				break;
		}
	}
}
