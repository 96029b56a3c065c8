/*
 * Lists the bound accounts passed in the launch intent, one row per account showing the bank name
 * and its display account number. A tap forwards the user info and that account's info id to the
 * withdrawal screen.
 */
package com.zendevo.myplay.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.Account;
import com.zendevo.myplay.bean.AccountList;
import com.zendevo.myplay.bean.WXUserinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提款账户: the user's bound accounts as UserCenterFragment got them; the chosen one is withdrawn to
 * (DrawMoneyActivity).
 */
public class AllAuthActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private WXUserinfo userInfo;
	private List<Account> accounts;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_drawing_two);
		userInfo = (WXUserinfo) getIntent().getSerializableExtra("wxUserinfo");
		// The accountList extra is required: without it the cast yields null and getAccount
		// throws. The list keeps its order, so a row position is also an index into accounts.
		accounts = ((AccountList) getIntent().getSerializableExtra("accountList")).getAccount();
		setupActivity();
	}

	@Override
	public void initViews() {
		listView = (ListView) findViewById(R.id.lv);
	}

	@Override
	public void initData() {
		setTitleBar("选择提款账户", View.GONE, View.GONE);
		List<String> names = new ArrayList<String>();
		for (Account account : accounts) {
			names.add(account.getAccountBank() + "  " + account.getShowAccountNo());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("wxUserinfo", userInfo);
		// The position indexes accounts directly because names was built from it in the same order
		// and the plain ListView has no header rows.
		bundle.putString("infoid", accounts.get(position).getInfoID());
		openActivityBundleFlags(DrawMoneyActivity.class, bundle, true, true, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_mo) {
			goBack();
		}
	}
}
