/*
 * Shows a feedback screen with two tabs: a writing tab where the user submits a text message, and
 * a list tab that loads that user's feedback records from the server page by page. The tab
 * listeners flip isWriting and swap which views are visible. Switching to the list resets
 * pageIndex, clears dataList and calls loadPage(0). submitFeedback posts the trimmed text, using
 * isSubmitting so only one submit is in flight, and on success moves to the list tab. loadPage
 * merges each page into dataList, and FeedbackAdapter renders those records, choosing the reply
 * text from each record's status and submission hour.
 */
package com.zendevo.myplay.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.bean.FeedbackInfo;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.UserPrefs;
import com.umeng.analytics.MobclickAgent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用帮助与反馈页面
 */

public class FeedBackActivity extends PullRefreshListActivity<FeedbackInfo.FeedBackResult> {

	private EditText feedbackInput;
	private TextView emptyView;
	private FeedbackAdapter adapter;
	private Button commitButton;
	/**
	 * True from the submit click until the response or error callback runs. While true, further
	 * commit clicks send nothing.
	 */
	private boolean isSubmitting;
    /**
     * Starts true because the screen opens on the writing tab. Both tab listeners check it, so
     * tapping the tab that is already selected does nothing.
     */
    private boolean isWriting = true;
    private TextView allFeedbackTab;
    private TextView myFeedbackTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_feedback);
		setupActivity();
		// Tapping anywhere on the root content view dismisses the soft keyboard.
		findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard();
			}
		});
	}

	@Override
	public void initViews() {
		feedbackInput = (EditText) findViewById(R.id.et_feedback);
		commitButton = (Button) findViewById(R.id.btn_commit);
        myFeedbackTab = (TextView) findViewById(R.id.tv_fb);
        allFeedbackTab = (TextView) findViewById(R.id.tv_all_fb);
		listView = (XListView) findViewById(R.id.lv_feedback);
		emptyView = (TextView) findViewById(R.id.tv_record);
	}

	@Override
	public void initData() {

		setTitleBar(getString(R.string.feedback_title), View.GONE, View.GONE);
		pageName = getString(R.string.feedback_title);

		configureListView(listView);
		adapter = new FeedbackAdapter();
		listView.setAdapter(adapter);

	}


	@Override
	public void initListeners() {
		commitButton.setOnClickListener(this);
		listView.setXListViewListener(this);

        myFeedbackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isWriting) {
                    isWriting = true;
                    listView.setVisibility(View.GONE);
                    feedbackInput.setVisibility(View.VISIBLE);
                    commitButton.setVisibility(View.VISIBLE);
                    myFeedbackTab.setBackgroundResource(R.drawable.fb_left_set_bg);
                    allFeedbackTab.setBackgroundResource(R.drawable.fb_right_bg);
                    myFeedbackTab.setTextColor(Color.BLACK);
                    allFeedbackTab.setTextColor(Color.WHITE);
                    // The empty-records label belongs to the list tab, so it is hidden while
                    // writing.
                    emptyView.setVisibility(View.GONE);
                }
            }
        });

        allFeedbackTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (isWriting) {
                    // Reset to the first page and clear old rows before showing the list. The list
                    // then stays empty until loadPage(0) responds, and that response replaces rows
                    // instead of appending to them.
                    pageIndex = 0;
                    if(dataList != null&&adapter!=null){
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    isWriting = false;
                    listView.setVisibility(View.VISIBLE);
                    feedbackInput.setVisibility(View.GONE);
                    commitButton.setVisibility(View.GONE);
                    myFeedbackTab.setBackgroundResource(R.drawable.fb_left_bg);
                    allFeedbackTab.setBackgroundResource(R.drawable.fb_right_set_bg);
                    allFeedbackTab.setTextColor(Color.BLACK);
                    myFeedbackTab.setTextColor(Color.WHITE);

                    loadPage(pageIndex);
                }
            }
        });
	}


	@Override
	public void onClick(View view) {
		// Clicks are handled only when more than 500 ms have passed since the previous click.
		// lastActiveTime is updated on every click, ignored ones included. For example, taps 300
		// ms and 700 ms after a handled tap are both ignored, because the second is only 400 ms
		// after the first.
		long nowTime = System.currentTimeMillis();//避免频繁点击
		if ((nowTime - lastActiveTime) > 500L) {
			switch (view.getId()) {
			case R.id.btn_back_mo:
				if (feedbackInput != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							feedbackInput.getWindowToken(), 0);
				}
				goBack();
				break;
			case R.id.btn_commit:
				hideKeyboard();
				MobclickAgent.onEvent(this, "more_suggest_submit");
				String content = feedbackInput.getText().toString().trim();
				// Empty or whitespace-only input sends nothing. The flag is set before the request
				// and cleared only in the callbacks.
				if (!isSubmitting && !TextUtils.isEmpty(content)) {
					isSubmitting = true;
					submitFeedback(content);
				}
				break;
			}
		}
		this.lastActiveTime = nowTime;
	}


	private void submitFeedback(final String content) {
		// The server signals success with a JSON "code" equal to the string "0". Any other code
		// shows the server's "msg" text in a toast.
		ErrorStringRequest request= new ErrorStringRequest(Request.Method.POST,"https://api.example/I/?method=wl.user.message.comment", new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				if (!TextUtils.isEmpty(json)) {
					try {

						JSONObject jsonObject = new JSONObject(json);
						if ("0".equals(jsonObject.getString("code"))) {
							feedbackInput.setText("");

							new AlertDialog.Builder(FeedBackActivity.this).setMessage("提交成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (dialog != null) {
										dialog.dismiss();
									}

                                    // Repeats the switch to the list tab, but only if the user is
                                    // still on the writing tab when the success dialog is
                                    // dismissed.
                                    if (isWriting) {
                                        pageIndex = 0;
                                        if(dataList != null&&adapter!=null){
                                            dataList.clear();
                                            adapter.notifyDataSetChanged();
                                        }

                                        isWriting = false;
                                        listView.setVisibility(View.VISIBLE);
                                        feedbackInput.setVisibility(View.GONE);
                                        commitButton.setVisibility(View.GONE);
                                        myFeedbackTab.setBackgroundResource(R.drawable.fb_left_bg);
                                        allFeedbackTab.setBackgroundResource(R.drawable.fb_right_set_bg);
                                        allFeedbackTab.setTextColor(Color.BLACK);
                                        myFeedbackTab.setTextColor(Color.WHITE);

                                       loadPage(pageIndex);
                                    }

								}
							}).show();

						} else {
							String message = jsonObject.getString("msg");
							AppUiHelper.showToast(FeedBackActivity.this,message);
						}
					} catch (JSONException e) {
						// Reached when the body is not JSON or lacks the "code" or "msg" key. The
						// user sees the generic network-failure toast.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), getString(R.string.network_fail), Toast.LENGTH_LONG).show();
					}
				}
				// Cleared on every response, including an empty body, which shows nothing, so the
				// commit button works again.
				isSubmitting = false;
			}
		},new ToastErrorListener(this){

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// The parent listener shows the error toast; the flag is then cleared so a retry
				// is possible.
				super.onErrorResponse(volleyError);
				isSubmitting = false;
			}
		}){

			@Override
			protected Map<String, String> getParams() {

				// Volley calls this to build the form body. userId and username stay empty when
				// wxToken is empty or no stored user object is found.
				String userId ="" ;
				String username = "";

				if (!TextUtils.isEmpty(wxToken)) {//登录
					WXUserinfo wx =  (WXUserinfo)UserPrefs.getObject(getApplicationContext(), "wxUserinfos");
					if(wx!=null){
						userId = wx.getUserID();
						username = wx.getUserName();
					}

					LogUtil.log(pageTag,username, "username:");
				}
				return ApiClient.getInstance().buildShareParams(FeedBackActivity.this, content, userId, username);
			}
		};

		PokerApplication.getInstance().addToRequestQueue(request, pageTag);
	}

	@Override
	protected void handleClick(View view) {

	}

	@Override
	protected void loadPage(final int pageIndex) {
		// Requests rows starting at pageIndex * PAGE_SIZE with PAGE_SIZE as the limit. For
		// example, if PAGE_SIZE were 10, page 2 would start at offset 20.
		String url = ApiClient.getInstance().getStartLimitUrl(getApplicationContext(), pageIndex * PAGE_SIZE, PAGE_SIZE,
				"https://api.example/I/?method=wl.user.message.list");

		ErrorStringRequest request = new ErrorStringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				LogUtil.log("kk", json, "getFeedbackList:");
				try {

                    Gson gson = new Gson();
                    FeedbackInfo info = gson.fromJson(json, FeedbackInfo.class);

					if (info != null) {

						if (info.code == 0) {
							if (dataList == null) {
								dataList = new ArrayList<>();
							}
							//滚动
							if (info.result.size() == PAGE_SIZE) {
								// A full page suggests more rows exist, so load-more is enabled. A
								// shorter page, such as 7 rows when PAGE_SIZE is 10, turns it off.
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}

							// Page 0 replaces the list; later pages append to it.
							if (pageIndex == 0) {
								dataList.clear();
							}
							dataList.addAll(info.result);
							adapter.notifyDataSetChanged();
							// The empty label depends on the whole merged list, not just this
							// page.
							if(dataList.size()==0){
								emptyView.setVisibility(View.VISIBLE);
							}else{
								emptyView.setVisibility(View.GONE);
							}


						}else{
							Toast.makeText(getApplicationContext(), info.msg, Toast.LENGTH_SHORT).show();
						}

					}


				} catch (Exception e) {
					// Also catches Gson parse errors and a missing result list, which would fail
					// at info.result.size(). All of these show the network-failure toast.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.network_fail), Toast.LENGTH_LONG).show();
				}
				// Ends the refresh and load-more indicators after any HTTP response, whether or
				// not parsing succeeded. The error path below passes false instead.
				listView.stopRefreshAndLoadMore(true);
			}
		},new ToastErrorListener(this){

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				// The parent listener shows the error toast before the indicators are stopped.
				listView.stopRefreshAndLoadMore(false);
			}
		});

		PokerApplication.getInstance().addToRequestQueue(request,pageTag);
	}





	/**
	 * Hides the keyboard only when the focused view is an EditText. Returns false when nothing is
	 * focused or the focus is another kind of view.
	 */
	private boolean hideKeyboard() {
		View view;
		if (null != (view = getCurrentFocus()) && view instanceof EditText) {
			return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Caches one row's three TextViews on the recycled row view via setTag, so findViewById runs
	 * only when a row is first inflated.
	 */
	class ViewHolder {
		public TextView replyText;
		public TextView contentText;
		public TextView statusText;
	}

	class FeedbackAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's dataList directly, so notifyDataSetChanged after any change to
			// that list refreshes the rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.item_feedback, null);
				holder = new ViewHolder();
				holder.replyText  = (TextView) convertView.findViewById(R.id.tv_kf);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_yk);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FeedbackInfo.FeedBackResult vo = dataList.get(position);

			StringBuilder sb = new StringBuilder();
			// A "not" status means the feedback has no reply yet. The hour is the two characters
			// right after the first space in add_time. Text starting "08" there gives 8 and the
			// off-hours message. "14" gives 14 and the in-hours message, since 9 ≤ 14 < 18.
			if("not".equals(vo.status)){
				String addTime = vo.add_time;
				int spaceIndex = addTime.indexOf(" ");

				// 取提交时间的小时数
				int hour = Integer.parseInt(addTime.substring(spaceIndex+1,spaceIndex+3));
				LogUtil.log("kkk", Integer.toString(hour),"");
				if(hour<9||hour>=18){

					holder.statusText.setText("，[等待反馈]");
					holder.replyText.setText("很抱歉，客服工作时间是工作日早9:00至18:00，您的反馈会在9:00后尽快回复您。");
				}else{
					holder.statusText.setText("，[等待反馈]");
					holder.replyText.setText("请耐心等候，客服会尽快为您答复");
				}
			}else{
				// Only the answered branch forces the reply view visible. The pending branch
				// leaves its visibility as it was.
				holder.replyText.setVisibility(View.VISIBLE);
				holder.statusText.setText("，[已反馈]");
				holder.replyText.setText(sb.append("客服，回复时间：").append(vo.update_time).append("\n").append(vo.reply).toString());
			}

			// Empties the builder so the content text below does not start with the reply text.
			sb.delete(0, sb.length());

			String time = "";
			if(!TextUtils.isEmpty(vo.add_time)){
				// Drops the first five and the last three characters. For a value shaped
				// "YYYY-MM-DD HH:MM:SS", this leaves "MM-DD HH:MM".
				time = vo.add_time.substring(5, vo.add_time.length()-3);
			}


			if (!TextUtils.isEmpty(wxToken)) {//登录

				holder.contentText.setText(
						sb.append("反馈时间：").
								append(time).append("\n").
								append(vo.message_content).
								toString());

			} else {
				holder.contentText.setText(sb.append("反馈时间：").append(time).append("\n").append(vo.message_content).toString());
			}
			return convertView;
		}
	}


	@Override
	public void onRefresh() {
		// Load-more stays off until the page-0 response decides, from the page size, whether to
		// enable it again.
		listView.setPullLoadEnable(false);
		pageIndex = 0;
		loadPage(pageIndex);
	}



}
