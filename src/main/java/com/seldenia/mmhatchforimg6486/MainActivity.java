/*
 * Shows the list of content items fetched from the server and handles paying for charged items.
 * onCreate caches display metrics and timing values in Config and queues a CMD_CONTENTS_INFO
 * command on the Controller. The result comes back through onCommandResult, which forwards it to
 * the handler; there, layoutChild installs a MainListAdapter over the static lists and
 * NotifyService is started if the "isNotify" preference allows it. Tapping a charged cover starts
 * a purchase order. onBillingFinish posts message 10001 to the same handler, which stores the
 * purchase flag, hides the lock overlays collected in mLockItem and opens the tapped content.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.db.DBHelper;
import com.seldenia.mmhatchforimg6486.net.control.AsyncImageLoader;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.listener.ImageLoaderListener;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.ContentsParam;
import com.seldenia.mmhatchforimg6486.ui.view.AnimationImageView;
import com.seldenia.mmhatchforimg6486.ui.view.adapter.MainListAdapter;
import com.seldenia.mmhatchforimg6486.util.FileManager;
import com.seldenia.mmhatchforimg6486.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;

import payment.purchasesdk.OnPurchaseListener;
import payment.purchasesdk.Purchase;

public class MainActivity extends BaseActivity implements ServiceListener,
		OnPurchaseListener {

	/**
	 * Last content the user tapped, from a list row or a cover image. The purchase-success branch
	 * of the handler reads it to open that content once payment completes.
	 */
	private Object tag;

	private ListView listView;

	/**
	 * Static so other screens can read it; layoutChild replaces it on each successful fetch, and
	 * it is null until then.
	 */
	public static ArrayList<ContentList.Content> lists;

	private DBHelper mDBhelper;

	/**
	 * Lock overlay views that were made visible for charged items. It is shared with
	 * MainListAdapter and appended to by instantiateItem, and every entry is hidden at once when a
	 * purchase succeeds.
	 */
	private ArrayList<View> mLockItem = new ArrayList<View>();

	/**
	 * Pixel width requested for cover images. layoutChild sets it to the screen width, so it is 0
	 * before the first successful fetch.
	 */
	public static int imgWidth;

	/**
	 * Sent as the "index" extra when a cover image opens DescribeActivity.
	 */
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_main);
		Log.e("info", "MobileAgent.SDK_VERSION==1.0.4");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Fills dm from the default display, overwriting the resource metrics, so Config holds
		// real screen pixels; instantiateItem, for example, requests cover images at half of
		// screenHeight.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Config.screenHeight = dm.heightPixels;
		Config.screenWidth = dm.widthPixels;
		Config.density = dm.density;
		Log.e("info", "Config.density==" + Config.density);
		// Both timing values are parsed from string resources, so a non-integer resource throws
		// NumberFormatException here and aborts onCreate. NotifyService treats them as seconds.
		Config.APP_TASK_TIME = Integer.valueOf(getResources().getString(
				R.string.app_task_time));
		Config.APP_CYCLE_TIME = Integer.valueOf(getResources().getString(
				R.string.app_cycle_time));
		listView = (ListView) findViewById(R.id.main_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row's tag is the ViewHolder set by MainListAdapter; its mContent is the
				// item for that row.
				MainListAdapter.ViewHolder holder = (MainListAdapter.ViewHolder) view.getTag();
				tag = holder.mContent;
				if (tag instanceof ContentList.Content) {
					ContentList.Content c = (ContentList.Content) tag;
					if (lists.size() != 0) {
						Intent describe = new Intent(MainActivity.this,
								DescribeActivity.class);
						describe.putExtra("content", c);
						describe.putExtra("index", position);
						describe.putExtra("mainCount", MainActivity.lists.size());
						// Request code 101 is the only one onActivityResult handles; it redraws
						// the rows when the detail screen returns.
						MainActivity.this.startActivityForResult(describe, 101);
					}
				}
			}
		});
		showMenu = true;
		// The progress dialog opened here stays up until the handler receives the command result
		// and calls dismiss.
		getContents();
		MainApplication.isRun = true;
		// Closed again in onDestroy.
		mDBhelper = new DBHelper(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 101:
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Builds a CMD_CONTENTS_INFO request with isDetails "1" and the configured app type, then
	 * queues it on the Controller singleton with this activity as listener. If building the
	 * request throws (for example when Config.appInfo is null), the dialog is dismissed so it does
	 * not stay on screen.
	 */
	public void getContents() {
		this.showProgress("提示", "正在获取图集...");
		try {
			Command command = new Command(Command.CMD_CONTENTS_INFO, this);
			ContentsParam param = new ContentsParam();
			param.setIsDetails("1");
			param.setAppType(Config.appInfo.getAppType());
			command.param = param;
			Controller.getInstance().addCommand(command);
		} catch (Exception e) {
			this.dismiss();
		}
	}

	/**
	 * Sends the same request as getContents and differs only in the progress text. The View
	 * parameter gives it the signature Android needs for a layout onClick handler.
	 */
	public void refresh(View v) {
		this.showProgress("提示", "正在刷新...");
		try {
			Command command = new Command(Command.CMD_CONTENTS_INFO, this);
			ContentsParam param = new ContentsParam();
			param.setIsDetails("1");
			param.setAppType(Config.appInfo.getAppType());
			command.param = param;
			Controller.getInstance().addCommand(command);
		} catch (Exception e) {
			this.dismiss();
		}
	}

	@Override
	protected void onMenuClick(String key) {
		super.onMenuClick(key);
		if (getString(R.string.menu_update).equals(key)) {
			getContents();
		}
	}

	/**
	 * Pager adapter that inflates one cover page for lists[position] and removes it again in
	 * destroyItem. Each page shows the title, intro, a position bar, an optional lock overlay and
	 * a cover image fetched at a size derived from the screen.
	 */
	class ImageContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the inflated view itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.e("info", "destroyItem==" + position);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			Log.e("info", "instantiateItem==" + position);
			View item = getLayoutInflater().inflate(
					R.layout.lyt_main_flipper_item, null);

			ContentList.Content content = lists.get(position);

			ProgressBar pgs_bar_cover = (ProgressBar) item
					.findViewById(R.id.pgs_bar_cover);
			// The bar shows where the page sits in the list; with 5 items, position 2 gives max 5
			// and progress 3.
			pgs_bar_cover.setMax(lists.size());
			pgs_bar_cover.setProgress(position + 1);

			// 标题
			String title = content.getName();
			if (title != null) {
				TextView atv_main_flipper_item_title = (TextView) item
						.findViewById(R.id.cover_text_title);
				atv_main_flipper_item_title.setText(title);
			}

			// 副标题
			String summary = content.getIntro();
			if (summary != null) {
				TextView atv_main_flipper_item_summary = (TextView) item
						.findViewById(R.id.cover_text_content);
				atv_main_flipper_item_summary.setText(summary);
			}

			// The lock overlay appears only when a pay code is configured, no purchase has been
			// made and the item has charge 1. It is recorded so a later successful purchase can
			// hide it.
			if (!"".equals(Config.mPaycode) && !Config.isPurchase
					&& content.charge == 1) {
				View cover_image_locked = item
						.findViewById(R.id.cover_image_locked);
				cover_image_locked.setVisibility(View.VISIBLE);
				mLockItem.add(cover_image_locked);
			}

			AnimationImageView cover_image = (AnimationImageView) item
					.findViewById(R.id.cover_image);
			cover_image.start();
			// 封面
			AsyncImageLoader.ImageConfig ic = new AsyncImageLoader.ImageConfig();
			ic.savePath = FileManager.IMAGE_CACHE_DIR;

			try {
				String imgPath = content.getLogo().substring(
						content.getLogo().lastIndexOf(":") + 3);
				String url = Config.HOST_IMAGE_URL2
						+ imgPath.substring(imgPath.indexOf("/")) + "&width="
						+ imgWidth + "&height=" + Config.screenHeight / 2;
				// A non-null return is shown at once; otherwise the loader delivers the image
				// later through imgLoad.
				Drawable drawable = AsyncImageLoader.instance().imageLoad(ic,
						0, url, cover_image, imgLoad);
				if (drawable != null)
					cover_image.setImageBitmap(drawable);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The content tag lets onClick find the item behind a tapped cover.
			cover_image.setTag(content);
			cover_image.setOnClickListener(onClick);
			try {
				((ViewPager) container).addView(item);
			} catch (Exception e) {
			}
			return item;
		}

		/**
		 * No pager state is saved or restored, and the update hooks do nothing.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	/**
	 * Callback for covers that load later. The cast matches the only imageLoad call shown, which
	 * passes an AnimationImageView. postInvalidate is used because it may be called off the UI
	 * thread.
	 */
	private ImageLoaderListener imgLoad = new ImageLoaderListener() {

		@Override
		public void imageLoad(ImageView child, Drawable drawable, String src,
				int type) {
			((AnimationImageView) child).setImageBitmap(drawable);
			child.postInvalidate();
		}
	};
	
	/**
	 * Replaces the static list and builds a fresh adapter that shares mLockItem and the DB helper.
	 */
	private void layoutChild(ContentList cts) {
		lists = cts.getContents();
		
		MainListAdapter mAdapter = new MainListAdapter(this, lists, listView,mLockItem,mDBhelper);
		listView.setAdapter(mAdapter);

		imgWidth = Config.screenWidth;
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only ImageView clicks whose tag is a Content are acted on. A charged, unpurchased
			// item starts an order with this activity as listener, so the outcome arrives in
			// onBillingFinish. Any other item opens DescribeActivity with startActivity, without a
			// result code.
			if (v instanceof ImageView) {
				tag = v.getTag();
				if (tag instanceof ContentList.Content) {
					ContentList.Content c = (ContentList.Content) tag;
					if (!"".equals(Config.mPaycode) && c.charge == 1
							&& !Config.isPurchase) {
						try {
							// Any exception from placing the order, such as Config.purchase being
							// unset, is only logged.
							Config.purchase.order(MainActivity.this,
									Config.mPaycode, MainActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (lists.size() != 0) {
						Intent describe = new Intent(MainActivity.this,
								DescribeActivity.class);
						describe.putExtra("content", c);
						describe.putExtra("index", index);
						describe.putExtra("mainCount", MainActivity.lists.size());
						MainActivity.this.startActivity(describe);
					}
				}
			}
		}
	};

	protected void onDestroy() {
		mDBhelper.close();
		super.onDestroy();
	}

	@Override
	public void onCommandResult(Command command) {
		Message msg = new Message();
		msg.what = command.cmdKey;
		msg.arg1 = command.isSuccess;
		msg.obj = command.resData;
		handler.sendMessage(msg);
	}

	/**
	 * Handles two message kinds: content fetch results (CMD_CONTENTS_INFO) and billing results
	 * (10001, posted by onBillingFinish).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Command.CMD_CONTENTS_INFO:
				// The dialog is dismissed first, so it closes on every outcome.
				dismiss();
				// arg1 == 1 means the request itself succeeded and obj is a ContentList; otherwise
				// obj is shown as an error string. The server's own verdict is checked separately
				// through isSuccess, with getDesc shown on failure.
				if (msg.arg1 == 1) {
					ContentList cts = (ContentList) msg.obj;

					if (cts.isSuccess()) {
						try {
							// A layout error is only logged, so the notification service can still
							// start below.
							layoutChild(cts);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Uses the same "SP"/"isNotify" preference that MoreSettingActivity's
						// toggle writes, defaulting to true when it has never been set.
						Boolean isNotify = Boolean.valueOf(getSharedPreferences(
								"SP", MODE_PRIVATE).getBoolean("isNotify", true));
						if (isNotify) {
							Intent mIntent = new Intent();
							mIntent.setClass(MainActivity.this,
									NotifyService.class);
							startService(mIntent);
						}
					} else {
						Toast.makeText(MainActivity.this, cts.getDesc(),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MainActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 10001:
				// arg1 holds the billing code. 102 and 104 count as success. 401 shows a
				// cancellation message and any other code shows a failure message, and both of
				// those paths store and persist false.
				switch (msg.arg1) {
				case 102:
				case 104:
					Config.isPurchase = true;
					SharedPreUtil.setPurchaseflag(MainActivity.this, Config.isPurchase);
					for (int i = 0; i < mLockItem.size(); i++) {
						View v = mLockItem.get(i);
						v.setVisibility(View.GONE);
					}

					// Opens the last tapped content without the index and count extras that the
					// list path sends.
					if (tag instanceof ContentList.Content) {
						ContentList.Content c = (ContentList.Content) tag;
						Intent describe = new Intent(MainActivity.this,
								DescribeActivity.class);
						describe.putExtra("content", c);
						MainActivity.this.startActivity(describe);
					}
					break;
				case 401:
					Config.isPurchase = false;
					SharedPreUtil.setPurchaseflag(MainActivity.this, Config.isPurchase);
					Toast.makeText(MainActivity.this, "取消订购",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Config.isPurchase = false;
					SharedPreUtil.setPurchaseflag(MainActivity.this, Config.isPurchase);
					Toast.makeText(MainActivity.this, "订购失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls BaseActivity's exit() instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent carrying exit=true finishes the activity and then ends the whole process.
		boolean isExit = intent.getBooleanExtra("exit", false);
		if (isExit) {
			finish();
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
			System.exit(0);
		}
	}

	@Override
	public void onBillingFinish(int code, HashMap info) {
		Log.d("CatalogActivity", "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		Message msg = handler.obtainMessage(10001);
		if (code == 102 || code == 104) {
			if (info != null) {
				String temp;
				temp = (String) info.get("LeftDay");
				if (temp != null && temp.trim().length() != 0) {
					result += ",剩余时间 ： " + temp;
				}
				temp = (String) info.get("OrderId");
				if (temp != null && temp.trim().length() != 0) {
					result += ",OrderID ： " + temp;
				}
				temp = (String) info.get("Paycode");
				if (temp != null && temp.trim().length() != 0) {
					result += ",Paycode:" + temp;
				}
				temp = (String)info.get("TradeID");
				if (temp != null && temp.trim().length() != 0)
					result += ",tradeID:" + temp;
			}
		} else {
			result = "订购结果：" + Purchase.getReason(code);
		}
		msg.arg1 = code;
		msg.obj = result;
		msg.sendToTarget();

	}

	/**
	 * The remaining purchase callbacks are not used here.
	 */
	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onQueryFinish(int code, HashMap info) {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onAfterDownload() {
	}
}
