/*
 * Shows the detail of one exchange record. onCreate reads the record id from EXTRA_EXCHANGE_ID and
 * passes it to loadDetail. loadDetail shows a progress dialog and requests the detail. On success
 * it fills in the title, price and status, and the mobile row only for the "mobilecard" type. A
 * second request loads the image, which replaces the placeholder icon as a circular bitmap. Codes
 * -100 and -200 clear the user data, and network errors go to ToastErrorListener.
 */
package com.zendevo.myplay.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.api.ToastErrorListener;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.BitmapUtils;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDetailActivity extends BaseActivity {

	/**
	 * Intent extra key that ExchangeActivity uses to pass the record id.
	 */
	public static final String EXTRA_EXCHANGE_ID = "exchange.detail.id";
	private final String detailRequestTag = "tag.request.exchange.detail.exchange.detail";
	/**
	 * The image request gets its own tag, apart from the detail request.
	 */
	private final String imageRequestTag = "tag.request.exchange.detail.image";

	private Button headerBackButton;
	private Button shareButton;
	private ImageView iconView;
	private TextView titleView;
	private TextView priceView;
	private TextView countView;
	private LinearLayout mobileLayout;
	private TextView mobileView;

	public ExchangeDetailActivity() {
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_detail);
		headerBackButton = (Button) findViewById(R.id.btnBack);
		headerBackButton.setOnClickListener(this);
		shareButton = (Button) findViewById(R.id.btnShare);
		shareButton.setOnClickListener(this);

		iconView = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		priceView = (TextView) findViewById(R.id.tv_price);
		countView = (TextView) findViewById(R.id.tv_count);
		mobileLayout = (LinearLayout) findViewById(R.id.llMobile);
		mobileView = (TextView) findViewById(R.id.tvMobile);
		loadDetail(getIntent().getStringExtra(EXTRA_EXCHANGE_ID));
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void initListeners() {
	}

	private void loadDetail(String id) {
		// The dialog is shown before the request is queued and is hidden at the start of the
		// success listener, before any parsing.
		CustomProgressDialog.showProgressDialog(this, "加载中...");
		String wxtoken = UserPrefs.getString(this, "wxtoken",
				"");
		ErrorStringRequest request = new ErrorStringRequest(Request.Method.GET, ApiClient
				.getInstance().getIdLogUrl(this,
						"https://api.example/I/?method=wl.task.pat.prizedetail", wxtoken, id),
						new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								CustomProgressDialog.hideProgressDialog();
								LogUtil.log("tag", "with prize detail resonse = " + response, "");
								try {
									JSONObject jo = new JSONObject(response);
									int code = jo.getInt("code");
									if (code == 0) {
										String type=jo.getString("type");
										JSONObject item=jo.getJSONObject("info");
										// The placeholder is set first, so it stays if the image
										// never arrives; the image request has no error listener.
										iconView.setImageResource(R.drawable.shopping_item_icon);
										String imgUrl = item.getString("img");
										// Max width and height of 0 ask Volley not to scale the
										// image down, and the null decode config uses its default.
										ImageRequest imageRequest=new ImageRequest(imgUrl,
												new Response.Listener<Bitmap>() {
													@Override
													public void onResponse(
															Bitmap bitmap) {
														iconView.setImageBitmap(BitmapUtils.toCircular(bitmap));
													}
												}, 0, 0, null, null);
										PokerApplication.getInstance()
												.addToRequestQueue(imageRequest,
														imageRequestTag, true);
										// The title joins name and desc with a single space.
										titleView.setText(item.getString("name")+" "+item.getString("desc"));
										priceView.setText(item.getString("scoreCn"));
										// The status text goes into the count view.
										countView.setText(item.getString("status"));
										// The type comparison ignores case; for other types the
										// mobile row is hidden and its text cleared.
										if(type.equalsIgnoreCase("mobilecard")){
											mobileLayout.setVisibility(View.VISIBLE);
											mobileView.setText(item.getString("mobile"));
										}else{
											mobileLayout.setVisibility(View.GONE);
											mobileView.setText("");
										}
									} else {
										// For a non-zero code the server's msg is shown; codes
										// -100 and -200 also clear the user data.
										String msg = jo.getString("msg");
										Toast.makeText(
												ExchangeDetailActivity.this, msg,
												Toast.LENGTH_SHORT).show();

										if (code == -100
												|| code == -200) {
											AppUiHelper
													.clearUserData(ExchangeDetailActivity.this);
										}
									}

								} catch (JSONException e) {
									// A reply that cannot be parsed shows the generic server-down
									// message.
									Toast.makeText(
											ExchangeDetailActivity.this, R.string.generic_server_down,
											Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}

						}, new ToastErrorListener(this));
		PokerApplication.getInstance().addToRequestQueue(
				request, detailRequestTag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			goBack();
			break;
		case R.id.btnShare:
			// The share call passes an empty first argument and the value "prize".
			AppUiHelper.shareToPlatforms(this, "", "prize");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
