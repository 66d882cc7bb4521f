/*
 * Collects a terminal resend count and a timeout in seconds, with defaults of 2 and 5, and passes
 * them to the measure-point reading screen when confirm is pressed. The timeout is passed in
 * milliseconds. The screen then closes itself, so going back skips this page.
 */
package com.cyreria.operation.ui.debug.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.cyreria.operation.R;
import com.cyreria.operation.ui.basic.BasicActivity;
import com.cyreria.operation.ui.debug.protocol3761.MeasurePointGetActivity;
import com.cyreria.operation.ui.widget.EditTextSPL;
import com.cyreria.operation.utils.LogUtils;

/** 调试参数配置 */
public class ReadParameterActivity extends BasicActivity implements View.OnClickListener {

	private static final String TAG = "ReadParameterActivity";

	/**
	 * Stays 0 when the intent has no read_parameter_next_type extra.
	 */
	private int mNextType;
	private String mSerialConnectMode;

	private EditTextSPL mRedialCountEdit;
	private EditTextSPL mTimeoutEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_parameter);

		/* 解析上个Activity传递的参数 */
		resolveIntent();
		initView();
	}

	/** 解析上个Activity传递的参数 */
	private void resolveIntent() {
		/* 获取Intent */
		Intent intent = getIntent();
		if (null == intent) {
			return;
		}
		/* 提取值 */
		if (intent.hasExtra("read_parameter_next_type")) {
			mNextType = intent.getIntExtra("read_parameter_next_type", 0);
		}
		/* 提取值 */
		if (intent.hasExtra("serial_mode")) {
			/* Get serial connect mode. */
			mSerialConnectMode = intent.getStringExtra("serial_mode");
		}
	}

	private void initView() {

		titleFragment(R.id.fragment_read_parameter)
				.setTitleText(R.string.get_parameter_set);

		mRedialCountEdit = findViewById(R.id.et_read_parameter_redial_count);

		mTimeoutEdit = findViewById(R.id.et_read_parameter_timeout);

		TextView confirmBtn = findViewById(R.id.tv_read_parameter_confirm);
		confirmBtn.setOnClickListener(this);

		mRedialCountEdit.setDescription(getStringRes(R.string.terminal_resend_count));
		mRedialCountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		/* Default 2 */
		mRedialCountEdit.setEditContent(String.valueOf(2));

		mTimeoutEdit.setDescription(getStringRes(R.string.timeout_time));
		mTimeoutEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		/* Default 5 */
		mTimeoutEdit.setEditContent(String.valueOf(5));
		if (mNextType == 1) {
			mTimeoutEdit.setEditContent(String.valueOf(5));
		}
	}

	private void startActivityByType() {
		/* 1/ Way */
		Intent intent = new Intent(mContext, MeasurePointGetActivity.class);

		/* 2/ Params */
		int redial = mRedialCountEdit.getEditInt();
		int timeout = mTimeoutEdit.getEditInt();
		LogUtils.iTag(TAG, String.format(L, "redial:%d, timeout:%d.", redial, timeout));

		intent.putExtra("read_parameter_redial_count", redial);
		// The timeout is entered in seconds and passed on in milliseconds, so the default 5
		// becomes 5000.
		intent.putExtra("read_parameter_timeout", timeout * 1000);

		/* 3/ Start */
		startActivity(intent);
		// Finishing here removes this screen from the back stack, so returning from the next
		// screen skips it.
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_read_parameter_confirm:
			startActivityByType();
			break;

		default:
			break;
		}
	}
}
