/*
 * Shows one content item's images in a GalleryFlow, with a caption from the item's intro list for
 * the selected image. A "pro" entry at the start or a "next" entry at the end of the image list,
 * when selected, moves to the previous or next item of MainActivity.lists and rebuilds the view.
 * Comment, up-vote and down-vote requests go to Controller as Commands; their results return
 * through onCommandResult into the handler field, which shows the outcome. Downloading a charged,
 * unbought item first starts a purchase; onBillingFinish records the item in the "buy" table and
 * posts to mHandler, which then downloads the current image.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.mmhatchforimg6486.bean.Base;
import com.seldenia.mmhatchforimg6486.bean.CommentList;
import com.seldenia.mmhatchforimg6486.bean.ContentList;
import com.seldenia.mmhatchforimg6486.config.Config;
import com.seldenia.mmhatchforimg6486.db.DBHelper;
import com.seldenia.mmhatchforimg6486.net.control.Command;
import com.seldenia.mmhatchforimg6486.net.control.Controller;
import com.seldenia.mmhatchforimg6486.net.down.DownloadCompleteListener;
import com.seldenia.mmhatchforimg6486.net.listener.ServiceListener;
import com.seldenia.mmhatchforimg6486.net.param.BaseParam;
import com.seldenia.mmhatchforimg6486.ui.view.GalleryFlow;
import com.seldenia.mmhatchforimg6486.ui.view.adapter.DescribeImgAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import payment.purchasesdk.OnPurchaseListener;
import payment.purchasesdk.Purchase;

public class DescribeActivity extends BaseActivity implements ServiceListener, Animation.AnimationListener,OnPurchaseListener {

	private EditText commentInput;
	private ContentList.Content content;

	/**
	 * Captions for the real images, in image order; the sentinel entries have no caption.
	 */
	private ArrayList<String> introLists;

	private DBHelper mDBHelper;

	/**
	 * Paging values for getComments: the first comment to request and how many to fetch.
	 */
	private int startComment = 1, pageCount = 30;

	/**
	 * Position of content in MainActivity.lists; PAGER_PRO and PAGER_NEXT step it down or up.
	 */
	private int mainIndex = 0;
	private int mainCount = 0;
	/**
	 * Chosen from mainIndex: 2 for the first item (only "next" is appended), 1 for a middle item
	 * (both sentinels), and 0 for any other item (only "pro" is prepended). For example, with
	 * mainCount 5, index 4 fails 4 < 4, so it gets type 0.
	 */
	private int galleryType = 0;

	private RelativeLayout mProgres;

	/**
	 * Message codes for the handler field; its switch also uses Command keys, so these must not
	 * equal any Command key it handles.
	 */
	private final int PAGER_PRO = 110, PAGER_NEXT = 111;

	/**
	 * Current gallery position, sentinel offset included; the download buttons use it to index
	 * getImgs().
	 */
	private int curPos = 0;
	private GalleryFlow mImages;

	DescribeImgAdapter imagesAdapter = null;

	/**
	 * 购买结果回调后下载当前图片
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only 102 and 104 count as a purchase here, the same codes for which onBillingFinish
			// writes the "buy" row; any other code just shows the built message.
			if (msg.arg1 != 102 && msg.arg1 != 104) {
				Toast.makeText(DescribeActivity.this, (String) msg.obj, 1).show();
				return;
			}
			Toast.makeText(DescribeActivity.this, "购买成功", 1).show();
			mProgres.setVisibility(View.VISIBLE);
			// The saved file is named after the item name plus curPos, and the URL is the image at
			// curPos.
			downLoad(DescribeActivity.this, content.getName() + curPos, content.getImgs().get(curPos), new DownloadCompleteListener() {

				@Override
				public void onDownloadComplete(String LocalPaths) {
					mProgres.setVisibility(View.GONE);
					Toast.makeText(DescribeActivity.this, "成功下载到相册", 1).show();
				}

				@Override
				public void onDownloadFailure(String message) {
					mProgres.setVisibility(View.GONE);
					Toast.makeText(DescribeActivity.this, message, 1).show();
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atv_description);
		Intent intent = getIntent();

		showMenu = true;

		// Both extras fall back to 0. With mainCount 0, index 0 still takes the first branch, so
		// the gallery gets type 2.
		mainIndex = intent.getIntExtra("index", 0);
		mainCount = intent.getIntExtra("mainCount", 0);

		if ((mainIndex == 0)) {
			galleryType = 2;
		} else if (mainIndex > 0 && mainIndex < mainCount - 1) {
			galleryType = 1;
		} else {
			galleryType = 0;
		}

		// introLists is read before initView's null check on content, so this extra must be
		// present.
		content = (ContentList.Content) intent.getSerializableExtra("content");
		introLists = content.getIntroItems();
		initView();
		mDBHelper = new DBHelper(this);
	}

	/**
	 * Rebuilds the whole screen from content, galleryType and introLists; the handler calls it
	 * again after each page change. Sentinels are added to the list that getImgs() returns, and
	 * each is checked first, so an item seen again does not get a second "pro" or "next".
	 */
	private void initView() {
		if (content != null) {
			String intro = introLists.get(0);
			((TextView) findViewById(R.id.txt_img_lst_description)).setText((intro == null ? "" : intro));
			mImages = (GalleryFlow) findViewById(R.id.gly_images);
			if (galleryType == 0) {
				if (!content.getImgs().get(0).equalsIgnoreCase("pro")) {
					content.getImgs().add(0, "pro");
				}
			} else if (galleryType == 1) {
				if (!content.getImgs().get(content.getImgs().size() - 1).equalsIgnoreCase("next")) {
					content.getImgs().add("next");
				}

				if (!content.getImgs().get(0).equalsIgnoreCase("pro")) {
					content.getImgs().add(0, "pro");
				}

			} else {
				if (!content.getImgs().get(content.getImgs().size() - 1).equalsIgnoreCase("next")) {
					content.getImgs().add("next");
				}
			}
			imagesAdapter = new DescribeImgAdapter(this, mImages, content.getImgs(), galleryType, itemClick);
			mImages.setAdapter(imagesAdapter);

			// For types 0 and 1, position 0 is the "pro" sentinel, so selection starts at 1, the
			// first real image; type 2 starts at 0.
			if (galleryType == 1) {
				mImages.setSelection(1);
			} else if (galleryType == 0) {
				mImages.setSelection(1);
			}

			// The negative spacing makes neighbouring images overlap, more on wider screens; for
			// example, at width 720 and density 2 the spacing is -110 px.
			if (Config.screenWidth >= 720) {
				mImages.setSpacing((int) (-55f * Config.density));
			} else if (Config.screenWidth >= 640) {
				mImages.setSpacing((int) (-40f * Config.density));
			} else {
				mImages.setSpacing((int) (-35f * Config.density));
			}

			mImages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Turns the gallery position into an intro index by removing the "pro" offset
					// where there is one. Landing on a sentinel clears the caption and asks the
					// handler to page after 100 ms.
					curPos = position;

					if (galleryType == 0) {
						if (curPos == 0) {
							String content = "";
							((TextView) findViewById(R.id.txt_img_lst_description)).setText(content);
							handler.sendEmptyMessageDelayed(PAGER_PRO, 100);
						} else {
							// Type 0 has "pro" at 0, so position 3 shows intro 2; the bound check
							// skips images that have no caption.
							if (curPos - 1 <= introLists.size() - 1) {
								String content = introLists.get(curPos - 1);
								((TextView) findViewById(R.id.txt_img_lst_description)).setText((content == null ? ""
										: content));
							}
						}
					} else if (galleryType == 2) {
						// Type 2 has no "pro", so position and intro index match, and only the
						// last position is a sentinel.
						if (curPos >= parent.getCount() - 1) {
							String content = "";
							((TextView) findViewById(R.id.txt_img_lst_description)).setText(content);
							handler.sendEmptyMessageDelayed(PAGER_NEXT, 100);
						} else {
							if (curPos <= introLists.size() - 1) {
								String content = introLists.get(curPos);
								((TextView) findViewById(R.id.txt_img_lst_description)).setText((content == null ? ""
										: content));
							}
						}
					} else {
						if (curPos == 0) {
							String content = "";
							((TextView) findViewById(R.id.txt_img_lst_description)).setText(content);
							handler.sendEmptyMessageDelayed(PAGER_PRO, 100);
						} else {
							if (curPos >= parent.getCount() - 1) {
								String content = "";
								((TextView) findViewById(R.id.txt_img_lst_description)).setText(content);
								handler.sendEmptyMessageDelayed(PAGER_NEXT, 100);
							} else {
								try {
									// Type 1 has sentinels at both ends; position p shows intro p
									// - 1, and any lookup failure is caught and logged.
									if (curPos - 1 != introLists.size()) {
										String content = introLists.get(curPos - 1);
										((TextView) findViewById(R.id.txt_img_lst_description)).setText((content == null ? "" : content));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			mImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's item views must carry a DescribeImgAdapter.ViewHolder tag.
					DescribeImgAdapter.ViewHolder vh = (DescribeImgAdapter.ViewHolder) view.getTag();

					Log.e("info", "onItemSelected==" + vh.index);

					Intent intent = new Intent(DescribeActivity.this, ImageBowserActivity.class);
					intent.putExtra("content", content);
					// The index passed on is the gallery position, sentinel offset included, with
					// galleryType so the browser can account for it.
					intent.putExtra("index", position);
					intent.putExtra("galleryType", galleryType);
					startActivity(intent);
				}
			});

			findViewById(R.id.btn_comment).setOnClickListener(onClick);
			findViewById(R.id.comment_submit).setOnClickListener(onClick);
			findViewById(R.id.btn_back).setOnClickListener(onClick);
			findViewById(R.id.btn_download).setOnClickListener(onClick);
			mProgres = ((RelativeLayout) findViewById(R.id.progress));
		}
	}

	/**
	 * Unlike the gallery click, this sends no galleryType extra.
	 */
	public void openImageBrowser(int index) {
		Intent intent = new Intent(this, ImageBowserActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/**
	 * 获取讨论列表
	 */
	private void getComments() {

		Command cmd = new Command(Command.CMD_COMMENTS_INFO, this);
		BaseParam bp = new BaseParam();
		cmd.param = bp;
		bp.command = "comment";
		bp.addParam("start", String.valueOf(startComment));
		bp.addParam("count", String.valueOf(pageCount));
		bp.addParam("apptype", Config.appInfo.getAppType());
		bp.addParam("contentid", content.getId());
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * The view's tag must be an Integer image position; a missing tag becomes a null extra value.
	 */
	public void comment(View view) {
		Intent intent = new Intent(this, CommentListActivity.class);
		intent.putExtra("imgpos", (Integer) view.getTag());
		intent.putExtra("content", content);
		startActivity(intent);
	}

	/**
	 * Passed to the image adapter; as with comment, the clicked view's tag must be an Integer
	 * position.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(DescribeActivity.this, ImageDetailActivity.class);
			intent.putExtra("imgpos", (Integer) view.getTag());
			intent.putExtra("content", content);
			startActivity(intent);
		}
	};

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_back) {
				// Result code 102 is set on every exit by this button, and on the back key.
				DescribeActivity.this.setResult(102);
				DescribeActivity.this.finish();
			} else if (view.getId() == R.id.btn_comment) {
				Intent intent = new Intent(DescribeActivity.this, CommentListActivity.class);
				intent.putExtra("content", content);
				startActivity(intent);
			} else if (view.getId() == R.id.comment_submit) {
				commentInput = (EditText) findViewById(R.id.comment_editText);
				;
				String comment = commentInput.getText().toString();
				// Only an exactly empty string is refused; whitespace-only text is sent.
				if (comment.equalsIgnoreCase("")) {
					Toast.makeText(DescribeActivity.this, "评论不能为空！", Toast.LENGTH_LONG).show();
				} else {
					mProgres.setVisibility(View.VISIBLE);
					// The input area and the progress overlay stay in this state until
					// CMD_COMMIT_COMMENT returns in the handler.
					findViewById(R.id.comment_layout).setVisibility(View.GONE);
					Command cmd = new Command(Command.CMD_COMMIT_COMMENT, DescribeActivity.this);
					BaseParam bp = new BaseParam();
					cmd.param = bp;
					bp.command = "discuss";
					bp.addParam("content", comment);
					bp.addParam("contentid", content.getId());
					bp.addParam("apptype", Config.appInfo.getAppType());
					Controller.getInstance().addCommand(cmd);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
				}
			} else if (view.getId() == R.id.btn_download) {
				// Both sides of the single & are evaluated, so the "buy" table is queried even for
				// free items. A purchase starts only when charge is 1 and no row exists; its
				// result arrives in onBillingFinish.
				if (content.charge == 1 & shouldBuy()) {
					try {
						Config.purchase.order(DescribeActivity.this, Config.mPaycode, DescribeActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mProgres.setVisibility(View.VISIBLE);
					downLoad(DescribeActivity.this, content.getName() + curPos, content.getImgs().get(curPos), new DownloadCompleteListener() {

						@Override
						public void onDownloadComplete(String LocalPaths) {
							mProgres.setVisibility(View.GONE);
							Toast.makeText(DescribeActivity.this, "成功下载到相册", 1).show();
						}

						@Override
						public void onDownloadFailure(String message) {
							mProgres.setVisibility(View.GONE);
							Toast.makeText(DescribeActivity.this, message, 1).show();
						}
					});
				}
			}
		}
	};

	/**
	 * Returns true when the "buy" table has no row for this content id, meaning the item still has
	 * to be bought.
	 */
	private boolean shouldBuy() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = db.query("buy", new String[] { "1" }, "cid=?", new String[] { content.getId() }, null, null, null);
		boolean result = false;
		if (c.moveToNext()) {
			c.close();
			db.close();
		} else {
			c.close();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is consumed here, with result 102 as for the back button; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DescribeActivity.this.setResult(102);
			DescribeActivity.this.finish();
			;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		mDBHelper.close();
		super.onDestroy();
	}

	@Override
	public void onCommandResult(Command cmd) {
		// arg1 carries the command's success flag; the handler reads obj as a parsed bean when
		// arg1 is 1 and as a message string otherwise.
		Message msg = new Message();
		msg.what = cmd.cmdKey;
		msg.arg1 = cmd.isSuccess;
		msg.obj = cmd.resData;

		handler.sendMessage(msg);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Runs network results and page changes on the thread that created it, so views can be updated
	 * directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAGER_PRO: {
				// If the new index is out of range, finish() is called, but the code below still
				// runs with the previous content.
				mainIndex--;
				try {
					content = MainActivity.lists.get(mainIndex);
				} catch (Exception e) {
					DescribeActivity.this.finish();
				}
				introLists = content.getIntroItems();
				if (mainIndex == 0) {
					galleryType = 2;
				} else if (mainIndex > 0 && mainIndex < mainCount - 1) {
					galleryType = 1;
				} else {
					galleryType = 0;
				}
				initView();
			}
				break;
			case PAGER_NEXT: {
				mainIndex++;
				try {
					content = MainActivity.lists.get(mainIndex);
				} catch (Exception e) {
					DescribeActivity.this.finish();
				}
				introLists = content.getIntroItems();
				if (mainIndex == 0) {
					galleryType = 2;
				} else if (mainIndex > 0 && mainIndex < mainCount - 1) {
					galleryType = 1;
				} else {
					galleryType = 0;
				}
				initView();
			}
				break;
			case Command.CMD_COMMENTS_INFO:
				if (msg.arg1 == 1) {
					CommentList list = (CommentList) msg.obj;
					// A successful page of comments is not shown here; only a failure description
					// is displayed.
					if (list.isSuccess()) {
					} else {
						Toast.makeText(DescribeActivity.this, list.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DescribeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case Command.CMD_COMMIT_COMMENT:
				mProgres.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					Base base = (Base) msg.obj;
					if (base.isSuccess()) {
						// Clears the input only after the server confirms the comment.
						commentInput.setText("");
						Toast.makeText(DescribeActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DescribeActivity.this, base.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DescribeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case Command.CMD_COMMIT_TOP:
				mProgres.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					Base base = (Base) msg.obj;
					if (base.isSuccess()) {
						Toast.makeText(DescribeActivity.this, "顶成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DescribeActivity.this, base.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DescribeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				// dismiss() comes from BaseActivity and runs whether or not the vote succeeded.
				dismiss();
				break;
			case Command.CMD_COMMIT_DOWN:
				mProgres.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					Base base = (Base) msg.obj;
					if (base.isSuccess()) {
						Toast.makeText(DescribeActivity.this, "踩成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DescribeActivity.this, base.getDesc(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(DescribeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends an up-vote as a "discuss" command with empty text and top=1; the reply is handled as
	 * CMD_COMMIT_TOP.
	 */
	public void top(View view) {
		mProgres.setVisibility(View.VISIBLE);
		Command cmd = new Command(Command.CMD_COMMIT_TOP, DescribeActivity.this);
		BaseParam bp = new BaseParam();
		cmd.param = bp;
		bp.command = "discuss";
		bp.addParam("content", "");
		bp.addParam("contentid", content.getId());
		bp.addParam("top", "1");
		bp.addParam("apptype", Config.appInfo.getAppType());
		Controller.getInstance().addCommand(cmd);
	}

	/**
	 * Same as top, except the flag is down=1 and the reply is handled as CMD_COMMIT_DOWN.
	 */
	public void down(View view) {
		mProgres.setVisibility(View.VISIBLE);
		Command cmd = new Command(Command.CMD_COMMIT_DOWN, DescribeActivity.this);
		BaseParam bp = new BaseParam();
		cmd.param = bp;
		bp.command = "discuss";
		bp.addParam("content", "");
		bp.addParam("contentid", content.getId());
		bp.addParam("down", "1");
		bp.addParam("apptype", Config.appInfo.getAppType());
		Controller.getInstance().addCommand(cmd);
	}

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	/**
	 * Builds a status text and posts it with the result code to mHandler. For codes 102 and 104 it
	 * stores the content id in "buy", so shouldBuy returns false afterwards, and it appends each
	 * non-blank field from the map. Any other code uses the reason from Purchase.getReason.
	 */
	@Override
	public void onBillingFinish(int resultCode, HashMap paramHashMap) {
		String result = "订购结果：订购成功";
		Message message = mHandler.obtainMessage(10001);
		if (resultCode == 102 || resultCode == 104) {
			// This local helper shadows the field and is closed here, leaving the activity's own
			// helper open.
			DBHelper mDBHelper = new DBHelper(this);
			ContentValues values = new ContentValues();
			values.put("cid", content.getId());
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			db.insert("buy", null, values);
			mDBHelper.close();

			if (paramHashMap != null) {
				String leftDay = (String) paramHashMap.get("LeftDay");
				if (leftDay != null && leftDay.trim().length() != 0) {
					result = result + ",剩余时间 ： " + leftDay;
				}
				String orderId = (String) paramHashMap.get("OrderId");
				if (orderId != null && orderId.trim().length() != 0) {
					result = result + ",OrderID ： " + orderId;
				}
				String paycode = (String) paramHashMap.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result = result + ",Paycode:" + paycode;
				}
				String tradeId = (String) paramHashMap.get("TradeID");
				if (tradeId != null && tradeId.trim().length() != 0) {
					result = result + ",tradeID:" + tradeId;
				}
			}
		} else {
			result = "订购结果：" + Purchase.getReason(resultCode);
		}
		message.arg1 = resultCode;
		message.obj = result;
		message.sendToTarget();
	}

	@Override
	public void onInitFinish(int arg0) {

	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {

	}
}
