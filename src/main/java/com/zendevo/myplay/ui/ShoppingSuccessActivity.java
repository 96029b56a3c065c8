/*
 * Confirmation screen shown after an exchange succeeds, where any button press closes it.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zendevo.myplay.R;
import com.zendevo.myplay.util.LogUtil;

public class ShoppingSuccessActivity extends BaseAdActivity {

    private Button backButton;
    private Button exchangeRecordButton;
    private Button exchangeContinueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shopping_success);

        backButton = (Button) findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        exchangeRecordButton = (Button) findViewById(R.id.btnExchangeRecord);
        exchangeRecordButton.setOnClickListener(this);

        exchangeContinueButton = (Button) findViewById(R.id.btnExchangeContinue);
        exchangeContinueButton.setOnClickListener(this);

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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExchangeRecord:
                LogUtil.log("tag", "setResult ok ", "");
                // Only the record button returns RESULT_OK with the launching intent, which makes
                // ShoppingDetailActivity close as well. The back and continue buttons finish with
                // the default canceled result, leaving the detail screen open.
                setResult(RESULT_OK, getIntent());
                break;
        }
        finish();
    }
}
