/*
 * Shows one shop item and exchanges it for points. onCreate reads a ShoppingModel from the intent
 * extras, fills in the item details, and chooses between a phone-number form and a plain exchange
 * form based on the model's type. For the phone form, onClick validates the number, the score, the
 * real-name status and the carrier prefix before sendAuthCode requests an SMS code. The codeSent
 * flag and a countdown timer then control both resending and whether exchange is allowed. exchange
 * sends the order, stores the new score returned by the server, and opens ShoppingSuccessActivity
 * for a result; onActivityResult closes this screen when that result is OK.
 */
package com.zendevo.myplay.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zendevo.myplay.PokerApplication;
import com.zendevo.myplay.R;
import com.zendevo.myplay.api.ApiClient;
import com.zendevo.myplay.api.ApiErrors;
import com.zendevo.myplay.api.ErrorStringRequest;
import com.zendevo.myplay.bean.ActivityExit;
import com.zendevo.myplay.bean.ShoppingModel;
import com.zendevo.myplay.bean.WXUserinfo;
import com.zendevo.myplay.util.AppUiHelper;
import com.zendevo.myplay.util.BitmapUtils;
import com.zendevo.myplay.util.LogUtil;
import com.zendevo.myplay.util.UserPrefs;
import com.zendevo.myplay.view.CustomProgressDialog;
import com.zendevo.myplay.wxapi.WXEntryActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingDetailActivity extends BaseAdActivity {

    private Button backButton;
    private TextView scoreView;

    private ImageView iconView;
    private TextView titleView;
    private TextView priceView;
    private TextView countView;

    private LinearLayout mobileCardLayout;
    private EditText mobileInput;
    private EditText codeInput;
    private Button getCodeButton;

    private LinearLayout otherLayout;
    private Button exchangeButton;

    /**
     * These tags group each kind of request separately in the shared request queue.
     */
    private final String imageRequestTag = "tag.request.image";
    private final String exchangeRequestTag = "tag.request.exchange";
    private final String sendCodeRequestTag = "tag.request.send.code";

    public static final String GOODS_MODEL_KEY = "shopping.goods.key.model";
    public static final int REQUEST_LIMIT = 11;

    /**
     * Points balance, reloaded from the stored user object on every resume and replaced by the
     * server's value after a successful exchange; 0 when no user is stored.
     */
    private int score;
    private WXUserinfo userInfo;
    /**
     * Only set for "mobilecard" items; it stays null for every other type.
     */
    private List<String> mobilePrefixes;
    private int waitSeconds;
    private CountDownTimer countDownTimer;

    /**
     * True from a successful code send until the countdown ends. It blocks resending and is
     * required before a phone-card exchange.
     */
    private boolean codeSent;

    /**
     * Request codes that onActivityResult uses to tell the success screen's result apart from the
     * real-name screen's result.
     */
    private final int successRequestCode = 1;
    private final int realnameRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping_detail);

        // Tapping empty space hides the keyboard and moves focus away from the inputs.
        View content = findViewById(android.R.id.content);
        if(content != null) {
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideKeyboard(ShoppingDetailActivity.this.getCurrentFocus());
                    view.requestFocus();
                    view.requestFocusFromTouch();
                }
            });
        }

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);
        scoreView = (TextView) findViewById(R.id.tvScore);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        priceView = (TextView) findViewById(R.id.tv_price);
        countView = (TextView) findViewById(R.id.tv_count);
        mobileCardLayout = (LinearLayout) findViewById(R.id.llMobileCard);
        mobileInput = (EditText) findViewById(R.id.etInputMobile);
        codeInput = (EditText) findViewById(R.id.etInputCode);
        getCodeButton = (Button) findViewById(R.id.btnGetCode);
        getCodeButton.setOnClickListener(this);

        otherLayout = (LinearLayout) findViewById(R.id.llOther);
        exchangeButton = (Button) findViewById(R.id.btnExchange);
        exchangeButton.setOnClickListener(this);

        // The launch extras must carry a ShoppingModel under GOODS_MODEL_KEY. exchange and onClick
        // read it again from the intent rather than keeping it in a field.
        ShoppingModel model = (ShoppingModel) this.getIntent().getExtras().getSerializable(GOODS_MODEL_KEY);
        iconView.setImageResource(R.drawable.shopping_item_icon);
        String shoppingImageUrl = model.getImageUrl();
        // A max width and height of 0 ask Volley not to scale the bitmap. Because there is no
        // error listener, a failed load leaves the placeholder icon in place.
        ImageRequest request = new ImageRequest(shoppingImageUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                iconView.setImageBitmap(BitmapUtils.toCircular(bitmap));
            }
        }, 0, 0, null, null);
        PokerApplication.getInstance().addToRequestQueue(request, imageRequestTag, true);
        titleView.setText(model.getTitle() + model.getContent());
        priceView.setText(model.getPriceCn());
        countView.setText(model.getCount() + "个起兑换");

        // The first two characters get 16sp. Everything from index 2 onward, meaning the newline
        // and the bracketed price line, gets 12sp.
        SpannableString string = new SpannableString("兑换\n(需要" + model.getPrice() + "积分)");
        int toFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        int fromFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        AbsoluteSizeSpan toSpan = new AbsoluteSizeSpan(toFontSize);
        AbsoluteSizeSpan fromSpan = new AbsoluteSizeSpan(fromFontSize);
        string.setSpan(toSpan, 0, 2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(fromSpan, 2, string.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        exchangeButton.setText(string);

        // The type is matched case-insensitively. Only "mobilecard" shows the phone-number and
        // code form; every other type shows the other layout.
        if (model.getType().equalsIgnoreCase("mobilecard")) {
            mobileCardLayout.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.GONE);
            String[] prefixes;
            // The prefix list follows the model's carrier flags, and the last branch covers any
            // model that is neither. The get-code check compares the first three digits of the
            // number against this list.
            if (model.isChinaMobile()) {
                prefixes = new String[]{"134", "135", "136", "137", "138", "139", "150", "151", "152", "158", "159", "182", "183", "184", "157", "187", "188", "147", "178"};
            } else if(model.isChinaUnicom()){
                prefixes = new String[]{"130", "131", "132", "155", "156", "145", "185", "186", "176", "185"};
            } else {
                prefixes = new String[]{"133", "153", "180", "181", "189", "177"};
            }
            mobilePrefixes = Arrays.asList(prefixes);
        } else {
            mobileCardLayout.setVisibility(View.GONE);
            otherLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is reloaded on every resume, so the screen picks up logins, real-name updates
        // and score changes made on other screens.
        userInfo = (WXUserinfo) UserPrefs.getObject(this, "wxUserinfos");
        if (userInfo != null) {
            score = Integer.parseInt(userInfo.getScore());
            scoreView.setText(score + "积分");
        } else {
            score = 0;
            scoreView.setText("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The success screen returns OK only from its record button, and this screen then
            // closes with OK as well.
            if (requestCode == successRequestCode) {
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == realnameRequestCode) {
                // onActivityResult runs before onResume, which reloads userInfo from preferences.
                // Without this save, onResume would discard the real-name flag.
                userInfo.setIsReal("Y");
                UserPrefs.putObject(this, "wxUserinfos", userInfo);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void hideKeyboard(View view) {
        // When nothing has focus, getCurrentFocus gives null and nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void exchange() {
        // The progress dialog is hidden again at the start of both the success listener and the
        // error listener.
        CustomProgressDialog.showProgressDialog(this, "加载中...");
        String savedToken = UserPrefs.getString(this, "wxtoken", "");
        ShoppingModel model = (ShoppingModel) this.getIntent().getExtras().getSerializable(GOODS_MODEL_KEY);
        String goodsID = model.getId();
        String goodsCount = model.getCount();
        String mobile = mobileInput.getText().toString().trim();
        String authCode = codeInput.getText().toString().trim();
        // The URL carries the token, the goods id and count, and the trimmed phone and code
        // inputs. For non-phone items those inputs are hidden, and the request sends whatever text
        // they hold.
        ErrorStringRequest request = new ErrorStringRequest(Request.Method.GET, ApiClient.getInstance().getRegisterUrl(this, "https://api.example/I/?method=wl.task.pat.exchange", savedToken, goodsID, goodsCount, mobile, authCode), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                CustomProgressDialog.hideProgressDialog();
                LogUtil.log("tag", "exchange resonse = " + response, "");
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code != 0) {
                        String errorMsg = object.getString("msg");
                        Toast.makeText(ShoppingDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        // After the message toast, these two codes also clear the stored user
                        // data.
                        if (code == -100 || code == -200) {
                            AppUiHelper.clearUserData(ShoppingDetailActivity.this);
                        }
                    } else {
                        // The server returns the new balance. It is shown on screen and written
                        // into the stored user object, so the next onResume and other screens read
                        // the same value.
                        score = Integer.parseInt(object.getString("score"));
                        scoreView.setText(score + "积分");
                        userInfo = (WXUserinfo) UserPrefs.getObject(ShoppingDetailActivity.this, "wxUserinfos");
                        if (userInfo != null) {
                            userInfo.setScore(Integer.toString(score));
                            UserPrefs.putObject(ShoppingDetailActivity.this, "wxUserinfos", userInfo);
                        }
                        // The success screen is opened for a result with successRequestCode and is
                        // given the same extras, including the goods model.
                        openActivityFull(ShoppingSuccessActivity.class, getIntent().getExtras(), true, false, false, true, successRequestCode);
                    }
                } catch (JSONException e) {
                    // A response without "code", "msg" or "score" as expected ends here with a
                    // generic server-down toast.
                    Toast.makeText(ShoppingDetailActivity.this, R.string.generic_server_down, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CustomProgressDialog.hideProgressDialog();
                String errorMsg = ApiErrors.getErrorMessage(error, ShoppingDetailActivity.this);
                Toast.makeText(ShoppingDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        PokerApplication.getInstance().addToRequestQueue(request, exchangeRequestTag);
    }

    private void sendAuthCode() {
        String mobile = mobileInput.getText().toString().trim();
        ErrorStringRequest request = new ErrorStringRequest(Request.Method.GET, ApiClient.getInstance().getMobileTypeUrl(this, "https://api.example/I/?method=wl.service.sms.getauthcode", mobile, "exchange"), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogUtil.log("tag", "send code resonse = " + response, "");
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code != 0) {
                        String failInfo = object.getString("msg");
                        Toast.makeText(ShoppingDetailActivity.this, failInfo, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ShoppingDetailActivity.this, R.string.shopping_detail_getCodeSuccess, Toast.LENGTH_SHORT).show();
                        // waitTime is a number of seconds sent by the server, and the countdown
                        // length comes from it.
                        waitSeconds = Integer.parseInt(object.getString("waitTime"));

                        // Any earlier timer is cancelled so that only one timer updates the
                        // button.
                        if(countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        codeSent = true;
                        getCodeButton.setSelected(true);
                        // For example, waitTime "60" gives a 60000 ms timer with 1000 ms ticks.
                        // Each tick shows the remaining whole seconds, so 59500 ms left shows
                        // "59秒".
                        countDownTimer = new CountDownTimer(waitSeconds * 1000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                waitSeconds = (int) (millisUntilFinished / 1000);
                                getCodeButton.setText(waitSeconds + "秒");
                                getCodeButton.setTextColor(getResources().getColor(R.color.shopping_detail_getCodeSelected));
                            }

                            @Override
                            public void onFinish() {
                                // When the countdown ends, the button and codeSent are reset so a
                                // new code can be requested.
                                waitSeconds = 0;
                                codeSent = false;
                                getCodeButton.setSelected(false);
                                getCodeButton.setText(R.string.shopping_detail_getCode);
                                getCodeButton.setTextColor(getResources().getColor(R.color.shopping_detail_getCodeDefault));
                            }
                        };
                        countDownTimer.start();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed clears the sent state. Network errors go to
                    // the error listener below, which changes neither the flag nor the button.
                    getCodeButton.setSelected(false);
                    codeSent = false;
                    Toast.makeText(ShoppingDetailActivity.this, R.string.generic_server_down, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = ApiErrors.getErrorMessage(error, ShoppingDetailActivity.this);
                Toast.makeText(ShoppingDetailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
        PokerApplication.getInstance().addToRequestQueue(request, sendCodeRequestTag);
    }

    @Override
    public void initViews() {
        // nothing
    }

    @Override
    public void initData() {
        // nothing
    }

    @Override
    public void initListeners() {
        // nothing
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                hideKeyboard(this.getCurrentFocus());
                goBack();
                break;
            case R.id.btnGetCode:
                String mobile = mobileInput.getText().toString().trim();
                // The number must be exactly 11 digits. For example, "1391234567a" fails the digit
                // test and a 10-digit number fails the length test.
                if (TextUtils.isEmpty(mobile) || !TextUtils.isDigitsOnly(mobile) || mobile.length() != 11) {
                    Toast.makeText(this, R.string.shopping_detail_errorMobileFormat, Toast.LENGTH_SHORT).show();
                    break;
                }
                // A logged-in user goes through the score, real-name and prefix checks in that
                // order; otherwise the login screen opens.
                if(userInfo != null) {
                    int currentScore = Integer.parseInt(userInfo.getScore());
                    ShoppingModel shoppingModel = (ShoppingModel) getIntent().getExtras().getSerializable(GOODS_MODEL_KEY);
                    int needScore = Integer.parseInt(shoppingModel.getPrice());
                    // For example, a balance of 300 against a price of 500 shows the "not enough
                    // score" toast, and no code is sent.
                    if (currentScore < needScore) {
                        Toast.makeText(this, R.string.shopping_detail_errorNoEnoughScore, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // An unverified user is sent to the real-name screen for a result. When it
                    // returns OK, onActivityResult marks the user as verified and saves it.
                    if (userInfo == null || !"Y".equalsIgnoreCase(userInfo.getIsReal())) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(RealnameActivity.EXTRA_FROM_EXCHANGE, true);
                        openActivityWithBundleExitResult(RealnameActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true, realnameRequestCode);
                        break;
                    }

                    // For example, "13912345678" gives the prefix "139", which only passes when
                    // the item's list contains it.
                    String currentPrefix = mobile.substring(0, 3);
                    if (!mobilePrefixes.contains(currentPrefix)) {
                        ShoppingModel model = (ShoppingModel) getIntent().getExtras().getSerializable(GOODS_MODEL_KEY);
                        String message = "";
                        if (model.isChinaMobile()) {
                            message = "您输入的手机号码不是移动号码";
                        } else if (model.isChinaUnicom()) {
                            message = "您输入的手机号码不是联通号码";
                        } else {
                            message = "您输入的手机号码不是电信号码";
                        }
                        AlertDialog.Builder d = new AlertDialog.Builder(this);
                        d.setTitle("提示");
                        d.setMessage(message);
                        d.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        d.create().show();
                        break;
                    }
                    // While a countdown is running, pressing the button again does nothing.
                    if(!codeSent) {
                        sendAuthCode();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeWaper", 5);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                }
                break;
            case R.id.btnExchange:
                // An empty stored token sends the user to the same login screen as the get-code
                // branch.
                String token = UserPrefs.getString(this, "wxtoken", "");
                if (TextUtils.isEmpty(token)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("typeWaper", 5);
                    openActivityWithBundleExitFlag(WXEntryActivity.class, bundle, true, ActivityExit.DisFinishAndClearTop, true);
                    break;
                }
                // Phone-card items need a code that has been sent and a non-empty code input.
                // Other items go straight to exchange, and the score is not checked locally on
                // this path.
                if (mobileCardLayout.getVisibility() == View.VISIBLE) {
                    if (!codeSent) {
                        Toast.makeText(this, R.string.shopping_detail_errorNoGetCode, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(this, R.string.shopping_detail_errorNoCode, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                exchange();
                break;
        }
    }
}
