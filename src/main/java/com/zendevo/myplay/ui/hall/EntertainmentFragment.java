/*
 * Shows the hall's entertainment entries, built from resource arrays, and lets a tap open the
 * matching game screen. setupData builds one EntertainmentInfo per type into dataList. loadPage
 * then asks the server which entries to show, which user may play each one and the fruit spend.
 * parseResponse rewrites titles and descriptions, fills visibleItems and hands that list to the
 * adapter. The host activity must be a HallSecKillInitActivity, because the title bar, the invite
 * button and the screen launches are all cast to it.
 */
package com.zendevo.myplay.ui.hall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.adapter.BaseListAdapter;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.EntertainmentInfo;
import com.zendevo.myplay.bean.HallEntertainment;
import com.zendevo.myplay.bean.HallInitTypeInfo;
import com.zendevo.myplay.ui.BaseActivity;
import com.zendevo.myplay.ui.FruitKillActivity;
import com.zendevo.myplay.ui.HallSecKillInitActivity;
import com.zendevo.myplay.ui.MessageActivity;
import com.zendevo.myplay.ui.PaPaKillActivity;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class EntertainmentFragment extends BaseFragment2<EntertainmentInfo> {
	/**
	 * These values double as indexes into the resource arrays and into dataList, because setupData
	 * sets each entry's type to its loop index.
	 */
	private static final int TYPE_PAPA = 0;
	private static final int TYPE_FRUIT = 1;
	private static final int TYPE_THIRD = 2;
	private static final int TYPE_FOURTH = 3;

	private EntertainmentAdapter adapter;
	/**
	 * Both stay false until a successful response arrives, so taps before then show the
	 * task-finished dialog.
	 */
	private boolean papaEnabled;
	private boolean fruitEnabled;

	private int fruitSpend;
	/**
	 * Holds the entries currently shown; the adapter receives this list and item clicks read from
	 * it.
	 */
	private List<EntertainmentInfo> visibleItems = new ArrayList<EntertainmentInfo>();

	/**
	 * With the null container passed by BaseFragment2, this returns the inflated layout root, not
	 * attached to any parent.
	 */
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.frag_hall_entertainment,
				container);
	}

	@Override
	protected void initViews(View rootView) {
		listView = (XListView) rootView.findViewById(R.id.lv_entertainment);
	}

	@Override
	protected void setupData() {
		((HallSecKillInitActivity) activity).applyTitleBar(
				activity.getString(R.string.hall_title), View.GONE, View.GONE,
				View.GONE, View.GONE, View.GONE, false);
		((HallSecKillInitActivity) activity)
				.setBlueBarVisibility(View.GONE);

		initListView();

		// getResources needs the fragment attached to its host, so the list is built only when
		// isAdded is true.
		if (isAdded()) {
			dataList = new ArrayList<EntertainmentInfo>();
			TypedArray imgRes = getResources().obtainTypedArray(
					R.array.entertain_icons);
			TypedArray titleRes = getResources().obtainTypedArray(
					R.array.entertain_title);
			TypedArray contentRes = getResources().obtainTypedArray(
					R.array.entertain_content);
			TypedArray resultRes = getResources().obtainTypedArray(
					R.array.entertain_result);
			TypedArray displayRes = getResources().obtainTypedArray(
					R.array.displays);

			// 可根据实际的活动个数，可以在这里进行修改
			int count = 2;
			// Each of the five arrays must hold at least count entries, and index i in all of them
			// describes the same entry.
			for (int i = 0; i < count; i++) {
				EntertainmentInfo info = new EntertainmentInfo();
				info.iconId = imgRes.getResourceId(i, 0);
				info.title = titleRes.getString(i);
				info.content = contentRes.getString(i);
				info.desc = resultRes.getString(i);
				info.display = displayRes.getString(i);
				info.type = i;
				// The resource display flag only seeds visibleItems; a successful response
				// replaces it with the server's own flags.
				if ("Y".equals(info.display)) {
					visibleItems.add(info);
				}
				dataList.add(info);
			}

			imgRes.recycle();
			titleRes.recycle();
			contentRes.recycle();
			resultRes.recycle();
			displayRes.recycle();

			// The adapter starts with no items; visibleItems reaches it only after the request
			// answers or fails.
			adapter = new EntertainmentAdapter(activity);
			listView.setAdapter(adapter);

			// loadPage ignores its argument, so 0 here has no paging effect.
			loadPage(0);
		}
	}

	@Override
	protected void setupListeners() {
		((HallSecKillInitActivity) activity)
				.setInviteClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HallSecKillInitActivity) activity)
								.openActivityWithBundleExit(
										MessageActivity.class, null, true,
										ActivityExit.DisFinishNotClearTop);
					}
				});
		// Pulling down reloads the whole list. onLoadMore is empty, so no further pages are requested.
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listView.setPullLoadEnable(false);
				loadPage(0);
			}

			@Override
			public void onLoadMore() {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is offset by one, so row 0 of the list maps to no entry and row 1 maps
				// to visibleItems index 0.
				EntertainmentInfo entertainment = visibleItems.get(position - 1);
				// The switch uses the entry's own type rather than its row, since hidden entries
				// shift the rows.
				switch (entertainment.type) {
				case TYPE_PAPA:
				{// 帕帕抽奖
					MobclickAgent.onEvent(activity, "lobby_papa");
					if (papaEnabled) {
						CustomProgressDialog
								.showProgressDialog(activity, "");
						launchActivity(PaPaKillActivity.class);
					} else {
						AppUiHelper.showConfirmDialog(
								activity,
								activity.getString(R.string.dialog_title_tip),
								activity.getString(R.string.dialog_task_finished),
								null, false);
					}
				}
					break;
				case TYPE_FRUIT:
				{// 水果机
					MobclickAgent.onEvent(activity, "lobby_fruit");
					if (fruitEnabled) {
						Bundle bundle = new Bundle();
						// The spend from the last successful response goes to the fruit screen
						// under the key spend.
						bundle.putInt("spend", fruitSpend);
						CustomProgressDialog
								.showProgressDialog(activity, "");
						launchActivityWithExtras(FruitKillActivity.class,
								bundle);
					} else {
						AppUiHelper.showConfirmDialog(
								activity,
								activity.getString(R.string.dialog_title_tip),
								activity.getString(R.string.dialog_task_finished),
								null, false);
					}
				}
					break;
				case TYPE_THIRD:
					break;
				case TYPE_FOURTH:
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No view ids are handled, so clicks routed here do nothing.
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void launchActivity(Class<? extends BaseActivity> cls) {
		launchActivityWithExtras(cls, null);
	}

	/**
	 * Opens the screen only when the stored isBlack value is N, which is also the default passed
	 * when reading it. Any other value closes the progress dialog and shows an account error
	 * dialog instead.
	 */
	private void launchActivityWithExtras(Class<? extends BaseActivity> cls,
			Bundle bundle) {
		String isBlack = UserPrefs.getString(activity,
				"isBlack",
				"N");
		if ("N".equals(isBlack)) {
			CustomProgressDialog.showProgressDialog(activity, "");
			((HallSecKillInitActivity) activity).openActivityBundleFlags(cls,
					bundle, true, false, false);
		} else {
			CustomProgressDialog.hideProgressDialog();
			AppUiHelper.showConfirmDialog(activity,
					activity.getString(R.string.dialog_title_tip),
					activity.getString(R.string.account_error),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(dialog!=null)
								dialog.dismiss();
						}
					}, false);
		}
	}

	/**
	 * pageIndex is not part of the request, so every call fetches the same URL from
	 * ApiClient.getUserInfoUrl, queued under this fragment's tag.
	 */
	@Override
	protected void loadPage(int pageIndex) {
		CustomProgressDialog.showProgressDialog(activity);

		ErrorStringRequest stringRequest = new ErrorStringRequest(
				ApiClient.getInstance().getUserInfoUrl(activity,
						"https://api.example/I/?method=wl.gift.happy"),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseResponse(response);
						listView.stopRefreshAndLoadMore(true);
					}
				}, new ToastErrorListener(activity) {

					@Override
					public void onErrorResponse(VolleyError error) {
						super.onErrorResponse(error);
						listView.stopRefreshAndLoadMore(false);
						// On failure, if more than one entry is showing, only the fruit entry
						// (dataList index 1) is kept; with one entry or none, the list is shown as
						// it is.
						if (visibleItems.size() > 1) {
							visibleItems.clear();
							visibleItems.add(dataList.get(TYPE_FRUIT));
						}
						adapter.setItems(visibleItems);
					}

				});
		PokerApplication.getInstance().addToRequestQueue(stringRequest, tag);
	}

	private void parseResponse(String response) {
		// Every path, including the error toasts, ends by hiding the progress dialog.
		if (!TextUtils.isEmpty(response)) {
			LogUtil.d(tag, response, "dealDeta:");
			try {
				Gson gson = new Gson();
				HallEntertainment hallEntertainment = gson.fromJson(response,
						HallEntertainment.class);
				if (hallEntertainment != null && "0".equals(hallEntertainment.code)) {
					String userid = UserPrefs.getString(activity,
							"userid", "");
					// An empty stored user id counts as 0; a non-numeric one throws and is handled
					// by the catch below.
					int id = Integer.parseInt(TextUtils.isEmpty(userid) ? "0" : userid);
					int patId = hallEntertainment.pat.user_id;
					// An entry is playable when the server's user_id or the local id is 0, or when
					// the two match. With local id 42, user_id 0 or 42 enables it and 7 disables
					// it.
					if (patId == 0 || id == 0 || patId == id) {
						papaEnabled = true;
					} else {
						papaEnabled = false;
					}
					int fruitId = hallEntertainment.fruit.user_id;
					if (fruitId == 0 || id == 0 || fruitId == id) {
						fruitEnabled = true;
					} else {
						fruitEnabled = false;
					}

					fruitSpend = hallEntertainment.fruit.spend;

					// Adding papa before fruit keeps visibleItems in type order; entries the
					// server marks hidden are left out.
					visibleItems.clear();
					addEntertainment(TYPE_PAPA, hallEntertainment.pat);
					addEntertainment(TYPE_FRUIT, hallEntertainment.fruit);
					adapter.setItems(visibleItems);
				} else {
					Toast.makeText(activity, hallEntertainment.msg,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				LogUtil.d(
						tag,
						activity.getString(R.string.network_fail)
								+ e.getMessage(), "dealData:");
				Toast.makeText(activity, R.string.wifi_connect_error,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity,
					activity.getString(R.string.server_exception),
					Toast.LENGTH_LONG).show();
			LogUtil.d(tag, activity.getString(R.string.server_exception),
					"dealData:");
		}
		CustomProgressDialog.hideProgressDialog();
	}

	private void addEntertainment(int type, HallInitTypeInfo infoSource) {
		// Updates the dataList entry in place, so the same object appears in both lists; type must
		// be a valid dataList index.
		if (infoSource != null && "Y".equals(infoSource.display)) {
			dataList.get(type).title = joinTitle(infoSource.title,
					infoSource.name);
			dataList.get(type).desc = infoSource.desc;
			visibleItems.add(dataList.get(type));
		}
	}

	/**
	 * Concatenates without a separator and skips null or empty parts: title Daily and name Draw
	 * give DailyDraw, and both empty give an empty string.
	 */
	private String joinTitle(String title, String name) {
		StringBuilder sb = new StringBuilder("");
		if (!TextUtils.isEmpty(title)) {
			sb.append(title);
		}
		if (!TextUtils.isEmpty(name)) {
			sb.append(name);
		}
		return sb.toString();
	}

	class EntertainmentAdapter extends BaseListAdapter<EntertainmentInfo> {

		public EntertainmentAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				convertView = View.inflate(activity,
						R.layout.item_entertainment, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			EntertainmentInfo item = items.get(position);
			holder.icon.setImageResource(item.iconId);
			holder.title.setText(item.title);
			holder.content.setText(item.content);
			holder.result.setText(item.desc);
			return convertView;
		}
	}

	/**
	 * Holds the four views of one item_entertainment row.
	 */
	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView result;

		public ViewHolder(View parentView) {
			icon = (ImageView) parentView.findViewById(R.id.iv_enter_icon);
			title = (TextView) parentView.findViewById(R.id.tv_enter_title);
			content = (TextView) parentView
					.findViewById(R.id.tv_enter_content);
			result = (TextView) parentView.findViewById(R.id.tv_enter_result);
		}
	}
}
