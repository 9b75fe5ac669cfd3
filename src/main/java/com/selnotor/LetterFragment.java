/*
 * Lists the user's letters, pages them in from the server five at a time, and sends each tap
 * either to a detail view or to a paid-read flow. onCreateView builds the view once and keeps it.
 * refreshLetter and the handler reset position and letterData and then have bindData fetch page 0,
 * while pulling from the end asks for position + 1. bindData appends a page only if the list it
 * captured is still the current one, and LetterAdapter draws letterData with three row types.
 * Unread received letters pass through getValuationRules, payToRead, readLetterWarn and
 * userReadLetters, which charges the user, opens the letter and marks it read.
 */
package com.selnotor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnotor.model.MailPageResult;
import com.selnotor.model.MailPicResult;
import com.selnotor.model.MailResult;
import com.selnotor.model.MailTypeEnum;
import com.selnotor.model.ValuationRulesResult;
import com.selnotor.mymodel.LetterState;
import com.selnotor.photo.ImagePagerActivity;
import com.selnotor.sendletter.SendLetterActivity;
import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.MyHttpClient;
import com.selnotor.utils.ToolUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment 我的信件
 */
public class LetterFragment extends Fragment {
	/**
	 * Root view, inflated once and reused when the fragment's view is recreated; the other methods
	 * take their Context from it.
	 */
	private View viewPage;

	private ImageButton ibWriteLetter;

	private PullToRefreshListView lvLetter;

	/**
	 * Rows drawn by the adapter. A reset swaps in a new list instead of clearing this one, and
	 * bindData relies on that to spot pages that arrive late.
	 */
	private List<MailResult> letterData = new ArrayList<MailResult>();
	
	/**
	 * Index of the last page that brought letters. The next pull asks for position + 1, and the
	 * server offset is position * 5.
	 */
	private int position = 0;

	private LetterAdapter letterAdapter;

	/**
	 * Used only for the default picture of unread received letters; every other image load uses
	 * Global.options.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_image)
			.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Builds the views only while viewPage is null. Later calls detach the kept view from its old
	 * parent and return it, because a view with a parent cannot be added again. Each call
	 * registers this fragment in Global.gLetterFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (viewPage == null) {
			viewPage = inflater.inflate(R.layout.fragment_letter, null);
			ibWriteLetter = (ImageButton) viewPage
					.findViewById(R.id.ib_write_letter);
			lvLetter = (PullToRefreshListView) viewPage
					.findViewById(R.id.lv_letter);
			// Image loading pauses while the list is dragged or flung, and resumes when scrolling
			// stops.
			lvLetter.setOnScrollListener(new PauseOnScrollListener(
					Global.loader, true, true));
			letterAdapter = new LetterAdapter();
			lvLetter.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							viewPage.getContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					// 显示最后更新的时间
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					// Loads the page after the last one that brought letters. For example, once
					// pages 0 and 1 have loaded, position is 1, so this asks for page 2, offset
					// 10.
					bindData(position + 1);
				}
			});
			
			// Only the bottom edge can be pulled, so the gesture always means load more; a full
			// reload goes through refreshLetter.
			lvLetter.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			lvLetter.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.load_more));
			lvLetter.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
			lvLetter.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.up_load));
			lvLetter.setAdapter(letterAdapter);
			
			// The first load starts once the adapter is set, and the listeners are attached here
			// once, like the rest of this block.
			refreshLetter();
			bindListener();
		}

		ViewGroup parent = (ViewGroup) viewPage.getParent();
		if (parent != null) {
			parent.removeView(viewPage);
		}
		Global.gLetterFragment = this;// 注册
		return viewPage;
	}

	/**
	 * The write button opens SendLetterActivity with request code 1, and onActivityResult reloads
	 * the list when the result is 1010. Taps on rows are ignored while CheckUtil.isFastClick
	 * reports a repeat.
	 */
	private void bindListener() {
		ibWriteLetter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(viewPage.getContext(),
						SendLetterActivity.class);
				startActivityForResult(intent, 1);

			}
		});

		lvLetter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!CheckUtil.isFastClick()) {
					final MailResult mailResult = (MailResult) parent
							.getAdapter().getItem(position);
					
					// Letters of the SEND mail type open at once. Unread letters of other types
					// must be paid for first. Any other state opens the detail view, calling
					// ToolUtil.openBHS first when Global.bhsFlag is set.
					if(mailResult.getMailType().equals(MailResult.SEND)) {
						readDetailLetter(mailResult);      //mailType 为 1 时直接读取信件内容
						
					}else if (mailResult.getState().equals(LetterState.UnRead.getIndex())) {
                        // If the rules are not loaded yet they are fetched first, and the tap goes on
                        // once they arrive. Without a logged-in user the tap does nothing.
                        if (Global.valuationRules == null) {
                        	getValuationRules(mailResult);
                        } else if (Global.familyData!=null) {
                        	payToRead(mailResult);
						}
					} else {
						if (Global.bhsFlag) {
							ToolUtil.openBHS(viewPage.getContext(), "10002");
						}
						// 阅读信件详情
						readDetailLetter(mailResult);
					}
				}
			}
		});
	}

	/**
	 * Compares the price in the rule at index 2 of Global.valuationRules with the family balance.
	 * With price 5 and money 3, compareTo is positive and the top-up prompt shows; with price 5
	 * and money 5 it is 0 and the confirmation shows. Needs both globals set and at least three
	 * rules.
	 */
	private void payToRead(MailResult mailResult) {
		if (Global.valuationRules.get(2).getRulesValuation().compareTo(Global.familyData.getMoney())>0) {
			lackMoney();
		} else {
			// 阅读信件付费
			readLetterWarn(mailResult);
		}
	}

	/*
	 * 获取计费规则, 成功后继续阅读
	 */
	private void getValuationRules(final MailResult mailResult) {
		// Stores the parsed list in Global.valuationRules, so later taps skip this request. A
		// refused response shows a toast and ends the tap. A parse exception is printed and leaves
		// the rules null, so the next tap asks again.
		MyHttpClient.get("getValuationRules", new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (CheckUtil.checkResponse(response, viewPage.getContext())) {
						Global.valuationRules = new Gson().fromJson(response.getString("content"),
								new TypeToken<List<ValuationRulesResult>>() {}.getType());
						// Same guard as the tap handler: with no family data the rules are kept,
						// but no payment flow starts.
						if (Global.familyData != null) {
							payToRead(mailResult);
						}
					} else {
						Toast.makeText(viewPage.getContext(), R.string.get_valuation_error, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 阅读信件详情
	 */
	private void readDetailLetter(MailResult mailResult) {
		// 查看大图
		Intent intent = new Intent(viewPage.getContext(),ImagePagerActivity.class);
		// fromPage is a static field of ImagePagerActivity, so it must be set before the activity
		// starts in order to open it in show mode.
		ImagePagerActivity.fromPage = ImagePagerActivity.TYPE_SHOW;
		intent.putExtra(ImagePagerActivity.LETTER_CONTENT, mailResult.getContent());
		// Picture URLs in list order. A null picture list gives an empty list, so the pager gets
		// only the text; index 0 opens at the first picture.
		ArrayList<String> urls = new ArrayList<String>();
		if (mailResult.getMailPicList() != null) {
			for (int i = 0; i < mailResult.getMailPicList().size(); i++) {
				urls.add(mailResult.getMailPicList().get(i).getPicture());
			}
		}
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
		intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, 0);
		startActivity(intent);//跳转至页面IMAGEPAGERACTIVITY
	}

	/*
	 * 阅读信件提示
	 */
	private void readLetterWarn(final MailResult mailResult) {

		// The message puts the price from rule index 2 and the unit string into
		// R.string.letter_read. Confirm charges through userReadLetters, and cancel calls openBHS
		// when the flag is set. Any exception while building or showing the dialog is printed and
		// dropped.
		try {
			AlertDialog.Builder alterDialog = new AlertDialog.Builder(
					viewPage.getContext());
			alterDialog.setMessage(String.format(
					getString(R.string.letter_read), Global.valuationRules.get(2)
							.getRulesValuation().toString(),
					getString(R.string.unit)));
			alterDialog.setCancelable(true);
			alterDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							userReadLetters(mailResult);
							dialog.cancel();
						}
					});
			alterDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Global.bhsFlag) {
								ToolUtil.openBHS(viewPage.getContext(), "30001");
							}
							dialog.cancel();
						}
					});
			alterDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 用户阅读私信
	 */
	private void userReadLetters(final MailResult mailResult) {
		// Sends the user's mobile and the mail id; the server decides whether to charge. On a
		// passing response, myInfoFragment refreshes the balance, the letter opens and the row is
		// marked read. Any refused response is treated as a lack of money.
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("mailId", mailResult.getMailId());
		MyHttpClient.post("userReadLetters", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					// 扣费成功
					if (CheckUtil.checkResponse(response, viewPage.getContext())) {
						// 更新用户资料
						if (Global.myInfoFragment != null) {
							Global.myInfoFragment.readLetter();
						}
						readDetailLetter(mailResult);
						// Changing the state in place is enough, because the adapter reads the
						// state from the same MailResult objects that letterData holds; the row
						// then shows its real picture without a reload.
						mailResult.setState(LetterState.Readed.getIndex());//标记为已读
						letterAdapter.notifyDataSetChanged();
					} else {
						lackMoney();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	// 金币不足
	private void lackMoney() {
		// Confirm opens RechargeActivity with request code 1. The dialog is not closed by hand
		// there; its result comes back through onActivityResult, which reloads only on 1010.
		AlertDialog.Builder alterDialog = new AlertDialog.Builder(
				viewPage.getContext());
		alterDialog.setMessage(getString(R.string.value_limited));
		alterDialog.setCancelable(true);
		alterDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(viewPage.getContext(),
								RechargeActivity.class);
						startActivityForResult(intent, 1);
					}
				});
		alterDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alterDialog.show();

	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1010 reloads from page 0; any other result leaves the list and page
		// counter as they are.
		if (resultCode == 1010) {
			refreshLetter();//更新列表
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before the reload is scheduled, so each time it is set there is one
		// reload.
		if (Global.receive_new_letter) {
			Global.receive_new_letter = false;
			updateLetter();
		}
	}

	/*
	 * 收到新信件后改变UI
	 */
	public void updateLetter() {
		// Waits one second on a daemon Timer thread, then posts to handler, so the reset and the
		// request run on the handler's looper thread instead of the timer thread.
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = position;
				handler.sendMessage(message);
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, 1000);
	}

	  /**
	   * Does the same reset as refreshLetter, but is reached through a message so that letterData
	   * and the views are changed on the looper thread.
	   */
	  @SuppressLint("HandlerLeak")
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			 position = 0;
			 letterData = new ArrayList<MailResult>();
			 bindData(position);

		};
	};
	
	
/*
 * 刷新信件
 */
	public void refreshLetter() {
		// Swapping in a new list, rather than clearing the old one, makes any page still in flight
		// see a different list and drop its result.
		position = 0;
		letterData = new ArrayList<MailResult>();
		bindData(position);//绑定数据
	}

	/**
	 * Asks for 5 letters from offset position * 5; for example, position 2 asks for letters 11 to
	 * 15. The parameter hides the field, so the field is written through LetterFragment.this.
	 * Every path ends with onRefreshComplete so the pull indicator stops.
	 */
	public void bindData(final int position) {
		System.out.println(Global.username);
		System.out.println(Global.device);
		RequestParams params = new RequestParams();
		params.put("mobile", Global.username);
		params.put("position", position * 5);
		params.put("count", 5);
		// The list this page is for. A reload before the answer comes replaces letterData.
		final List<MailResult> pageList = letterData;
		
		MyHttpClient.post("getUserLetters", params, new JsonHttpResponseHandler() {
			// Covers a failure whose body is a string; the overload below covers a JSON body. Both
			// only stop the indicator.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				lvLetter.onRefreshComplete();
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				lvLetter.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// A response that fails CheckUtil.checkResponse ends the pull without changing the
				// list or the counter.
				if (CheckUtil.checkResponse(response, viewPage.getContext())) {
					Gson gson = new Gson();
					try {
						// "content" must hold a page object. A missing key raises JSONException
						// and bad JSON raises JsonSyntaxException; both only stop the indicator.
						MailPageResult mpr = gson.fromJson(
								response.getString("content"),
								MailPageResult.class);
						// A page asked for before a reload is dropped. The page counter moves on
						// only with a page that brought letters, so a refused, failed or empty
						// pull asks for the same page again.
						if (pageList == letterData) {
							letterData.addAll(mpr.getMailList());
							if (!mpr.getMailList().isEmpty()) {
								LetterFragment.this.position = position;
							}
						}
						letterAdapter.notifyDataSetChanged();
						lvLetter.onRefreshComplete();
					} catch (JsonSyntaxException e) {
						lvLetter.onRefreshComplete();
						e.printStackTrace();
					} catch (JSONException e) {
						lvLetter.onRefreshComplete();
						e.printStackTrace();
					}
				}else {
					lvLetter.onRefreshComplete();
				}

			}

		});

	}

	/**
	 * Three row layouts: a sent letter with pictures (TYPE_1), a sent letter without pictures
	 * (TYPE_2), and any other mail type shown as received (TYPE_3). Each call reads the letterData
	 * field, so a list swapped in by a reset shows after the next notify.
	 */
	private class LetterAdapter extends BaseAdapter {
		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;
		private LayoutInflater inflater;
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * Takes the inflater from viewPage, so it can only be built after onCreateView has
		 * inflated it.
		 */
		public LetterAdapter() {
			inflater = (LayoutInflater) viewPage.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
			// For example, a sent letter with two pictures gives TYPE_1, a sent letter with an
			// empty or null list gives TYPE_2, and any other type gives TYPE_3. ListView requires
			// every value to stay below getViewTypeCount.
			if (letterData.get(position).getMailType()
					.equals(MailTypeEnum.SEND.getnCode())) {
				// 图片信
				if (letterData.get(position).getMailPicList() != null
						&& letterData.get(position).getMailPicList().size() > 0) {
					return TYPE_1;
				} else {
					// 文字信
					return TYPE_2;
				}
			} else {
				// 回信
				return TYPE_3;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType can return; ListView keeps
			// one pool of recycled views per type.
			return 3;
		}

		@Override
		public int getCount() {
			return letterData.size();
		}

		@Override
		public Object getItem(int position) {
			return letterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * ListView only hands back a recycled view of the same type, so the tag cast always
		 * matches the holder class that type created. The row is then filled from letterData, and
		 * every branch resets each view it uses so a recycled row keeps nothing from its last
		 * letter.
		 */
		@SuppressWarnings("null")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LetterViewHolder letterViewHolder = null;
			WordViewHolder wordViewHolder = null;
			ReceiveViewHolder receiveViewHolder = null;
			int type = getItemViewType(position);

			if (convertView == null) {
				switch (type) {
				case TYPE_1:
					convertView = inflater.inflate(R.layout.list_item_letter, parent,false);
					letterViewHolder = new LetterViewHolder();
					letterViewHolder.sendImg = (ImageView) convertView.findViewById(R.id.iv_send_photo);
					letterViewHolder.tvPerson = (TextView) convertView.findViewById(R.id.tv_send_person);
					letterViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
					letterViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					letterViewHolder.userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_user_photo);
					letterViewHolder.ivLetterState = (ImageView) convertView.findViewById(R.id.iv_letter_state);
					convertView.setTag(letterViewHolder);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.list_item_letter_word, parent,false);
					wordViewHolder = new WordViewHolder();
					wordViewHolder.tvPerson = (TextView) convertView.findViewById(R.id.tv_send_person);
					wordViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);
					wordViewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
					
					wordViewHolder.userPhoto = (ImageView) convertView.findViewById(R.id.iv_user_photo);
					wordViewHolder.ivLetterState = (ImageView) convertView
							.findViewById(R.id.iv_letter_state);
					convertView.setTag(wordViewHolder);
					break;
				case TYPE_3:
					convertView = inflater.inflate(R.layout.list_item_letter_receive, parent,false);
					receiveViewHolder = new ReceiveViewHolder();
					receiveViewHolder.sendImg = (ImageView) convertView.findViewById(R.id.iv_send_photo); //图片
					receiveViewHolder.tvPerson = (TextView) convertView.findViewById(R.id.tv_send_person);//名字
					receiveViewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_send_time);//发送时间
					receiveViewHolder.userPhoto = (CircleImageView) convertView.findViewById(R.id.iv_user_photo);//头像
					convertView.setTag(receiveViewHolder);
					break;

				default:
					break;
				}

			} else {
				switch (type) {
				case TYPE_1:
					letterViewHolder = (LetterViewHolder) convertView.getTag();
					break;
				case TYPE_2:
					wordViewHolder = (WordViewHolder) convertView.getTag();
					break;
				case TYPE_3:
					receiveViewHolder = (ReceiveViewHolder) convertView.getTag();
					break;

				}
			}

			switch (type) {
			case TYPE_1:
				letterViewHolder.tvSendTime.setText(ToolUtil.showFormatDate(letterData
						.get(position).getCreattime()));
				letterViewHolder.tvContent.setText(letterData.get(position)
						.getContent());
				// Sent rows show a fixed sender label instead of the letter's sender name.
				letterViewHolder.tvPerson.setText("我");
				if (!CheckUtil.isEmpty(letterData.get(position).getSenderPicture())) {
					Global.loader.displayImage(letterData.get(position)
							.getSenderPicture(), letterViewHolder.userPhoto,
							Global.options, animateFirstListener);
					letterViewHolder.userPhoto.setVisibility(View.VISIBLE);
				} else {
					// Cancelling a pending load before setting the default stops an avatar
					// requested for the row's previous letter from landing here.
					Global.loader.cancelDisplayTask(letterViewHolder.userPhoto);
					letterViewHolder.userPhoto.setImageResource(R.drawable.default_image);
				}
				// TYPE_1 is chosen only when the picture list is not empty, so get(0) always
				// exists. The state icon below covers UnCheck, Printed and CheckFail; any other
				// state hides it.
				Global.loader.displayImage(letterData.get(position).getMailPicList()
						.get(0).getSmallPicture(), letterViewHolder.sendImg,
						Global.options, animateFirstListener);
				
				letterViewHolder.ivLetterState.setVisibility(View.VISIBLE);
				if (letterData.get(position).getState().equals(LetterState.UnCheck.getIndex())) {
					letterViewHolder.ivLetterState
							.setImageResource(R.drawable.img_waiting_for_check);
				} else if (letterData.get(position).getState().equals(LetterState.Printed.getIndex())) {
					letterViewHolder.ivLetterState
							.setImageResource(R.drawable.img_printed);
				} else if (letterData.get(position).getState().equals(LetterState.CheckFail.getIndex())) {
					letterViewHolder.ivLetterState
							.setImageResource(R.drawable.img_reject);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so rows line up whatever
					// the state.
					letterViewHolder.ivLetterState.setVisibility(View.INVISIBLE);
				}
				break;
			case TYPE_2:
				wordViewHolder.tvSendTime.setText(ToolUtil.showFormatDate(letterData
						.get(position).getCreattime()));
				wordViewHolder.tvContent.setText(letterData.get(position)
						.getContent());
				wordViewHolder.tvPerson.setText("我");
				if (!CheckUtil.isEmpty(letterData.get(position).getSenderPicture())) {
					Global.loader.displayImage(letterData.get(position)
							.getSenderPicture(), wordViewHolder.userPhoto,
							Global.options, animateFirstListener);
					wordViewHolder.userPhoto.setVisibility(View.VISIBLE);
				} else {
					Global.loader.cancelDisplayTask(wordViewHolder.userPhoto);
					wordViewHolder.userPhoto.setImageResource(R.drawable.default_image);
				}
				wordViewHolder.ivLetterState.setVisibility(View.VISIBLE);
				if (letterData.get(position).getState().equals(LetterState.UnCheck.getIndex())) {
					wordViewHolder.ivLetterState
							.setImageResource(R.drawable.img_waiting_for_check);
				} else if (letterData.get(position).getState().equals(LetterState.Printed.getIndex())) {
					wordViewHolder.ivLetterState
							.setImageResource(R.drawable.img_printed);
				} else if (letterData.get(position).getState().equals(LetterState.CheckFail.getIndex())) {
					wordViewHolder.ivLetterState
							.setImageResource(R.drawable.img_reject);
				} else {
					wordViewHolder.ivLetterState.setVisibility(View.INVISIBLE);
				}

				break;
			case TYPE_3:	
				
				receiveViewHolder.tvSendTime.setText(ToolUtil.showFormatDate(letterData
						.get(position).getCreattime()));//接收时间
					// Received rows show the sender's name, with no content text and no state
					// icon.
					receiveViewHolder.tvPerson.setText(letterData.get(position).getSenderName());//发送者姓名
				if (!CheckUtil.isEmpty(letterData.get(position).getSenderPicture())) {
					Global.loader.displayImage(letterData.get(position)
							.getSenderPicture(), receiveViewHolder.userPhoto,
							Global.options, animateFirstListener);
					receiveViewHolder.userPhoto.setVisibility(View.VISIBLE);

				} else {
					Global.loader.cancelDisplayTask(receiveViewHolder.userPhoto);
					receiveViewHolder.userPhoto.setImageResource(R.drawable.default_image);
				}
				
				// The row shows this letter now. A picture still loading for the letter it
				// showed before is not put into it.
				receiveViewHolder.sendImg.setTag(letterData.get(position));
				// Stops an earlier displayImage of the default picture into this view. loadImage
				// below is not tied to the view, so the tag check in its listener guards that
				// path.
				Global.loader.cancelDisplayTask(receiveViewHolder.sendImg);
				// 只显示第一张图片
				if (letterData.get(position).getMailPicList() != null
						&& letterData.get(position).getMailPicList().size() > 0) {
					// Read letters show the first picture's small version, asked for at about 400
					// by 300 and cropped from the top-left corner. Unread letters show a fixed
					// default picture instead.
					if (letterData.get(position).getState()
							.equals(LetterState.Readed.getIndex())) {
						receiveViewHolder.sendImg
								.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						// The listener runs after getView returns, so the target view is captured
						// in a final local. The loaded bitmap goes into that view only while it
						// still shows this letter.
						final ImageView showImage = receiveViewHolder.sendImg;
						final MailResult shownLetter = letterData.get(position);
						ImageSize targetSize = new ImageSize(400, 300);
						Global.loader.loadImage(letterData.get(position)
								.getMailPicList().get(0).getSmallPicture(),targetSize, Global.options, new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										// The default picture fills the view until the bitmap
										// arrives; on failure or cancel it stays.
										showImage
												.setImageResource(R.drawable.default_image);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (showImage.getTag() == shownLetter) {
											showImage.setImageBitmap(imageCrop(loadedImage));
										}
										
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
						
					} else {
						// 未读信件显示默认图片
						receiveViewHolder.sendImg
								.setScaleType(ImageView.ScaleType.CENTER);
						// Centered without scaling, and loaded with the fragment's own options
						// rather than Global.options.
						Global.loader.displayImage(Global.Receive_letter_default_pic,
								receiveViewHolder.sendImg, options,
								animateFirstListener);
					}
				} else {
					// 没有图片
					receiveViewHolder.sendImg.setImageDrawable(null);
				}
				break;
			}

			return convertView;
		}
		 /**
		  * Copies the top-left corner without scaling. A 600 by 200 bitmap gives a 400 by 200
		  * region; a 300 by 500 bitmap gives 300 by 300.
		  */
		 public Bitmap imageCrop(Bitmap bitmap) {
	            // The region is clamped to the source, since Bitmap.createBitmap throws
	            // IllegalArgumentException when it extends past it.
	            return Bitmap.createBitmap(bitmap, 0, 0, Math.min(400, bitmap.getWidth()), Math.min(300, bitmap.getHeight()), null, false);//x,y表示剪裁点的坐标，width，height表示截取画布的宽高。
	        }

		/**
		 * Keeps the views of a picture-letter row, so findViewById runs once for each inflated row
		 * instead of on every bind.
		 */
		public final class LetterViewHolder {
			public TextView tvSendTime;
			public TextView tvPerson;
			public TextView tvContent;
			public ImageView  sendImg;
			public CircleImageView userPhoto;
			public ImageView ivLetterState;

		}

		// 文字信视图
		public final class WordViewHolder {
			public TextView tvSendTime;
			public TextView tvPerson;
			public TextView tvContent;
			public ImageView userPhoto;
			public ImageView ivLetterState;
		}

		/**
		 * A received row has no content text and no state icon, so neither is kept here.
		 */
		public final class ReceiveViewHolder {
			public TextView tvSendTime;
			public TextView tvPerson;
			public ImageView sendImg;
			public CircleImageView userPhoto;
		}

	}

	/**
	 * Passed to every displayImage call in the adapter; it is static, so it holds no reference to
	 * the fragment.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all instances share one list and loader threads can reach it
		 * together.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}
	}

}
