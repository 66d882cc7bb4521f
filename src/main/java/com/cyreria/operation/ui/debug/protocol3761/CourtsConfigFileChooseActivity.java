/*
 * Lets the user pick a config file from a directory named by the launching intent. The chosen file
 * goes back as the "file_result" extra with RESULT_OK. Pressing back, or an empty or missing
 * directory, ends the page with RESULT_CANCELED. onCreate reads the intent and builds the list,
 * and onResume reloads the directory every time the page shows. Each row's popup can copy a file's
 * text to the clipboard, or delete the file and reload the list.
 */
package com.cyreria.operation.ui.debug.protocol3761;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.ui.TitleFragment;
import com.cyreria.operation.ui.basic.StoragePermissionActivity;
import com.cyreria.operation.ui.debug.protocol3761.adapter.FileChooseAdapter;
import com.cyreria.operation.ui.debug.utils.ClipboardUtil;
import com.cyreria.operation.ui.widget.FilePopupWindow;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourtsConfigFileChooseActivity extends StoragePermissionActivity implements FileChooseAdapter.OnFileChooseListener, View.OnClickListener {

    private static final String TAG = "ConcentratorFileChoose";

    private Context mContext;
    /**
     * Defaults to 2 when the intent omits the extra. Only the value 1 changes behaviour here, by
     * hiding the save-new-config trigger.
     */
    private int mPageType;

    /**
     * Stays null when the intent lacks the extra; initData then returns early and the list stays
     * empty.
     */
    private String mConfigDir;
    /**
     * Backing list shared with the adapter. initData refills this same instance in place, so the
     * adapter keeps seeing the current contents.
     */
    private List<File> mFileList;
    private FileChooseAdapter mChooseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_choose);
        mContext = this;
        resolveIntent();
        this.initView();
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume, not only at creation, makes files saved in
        // SaveConfigTextActivity appear when the user returns.
        this.initData();
        super.onResume();
    }

    /**
     * A null intent leaves mConfigDir null and mPageType at 0, because the default of 2 is only
     * applied when an intent exists.
     */
    private void resolveIntent() {
        Intent intent = this.getIntent();
        if (intent == null)
            return;
        if (intent.hasExtra("config_file_dir"))
            mConfigDir = intent.getStringExtra("config_file_dir");
        mPageType = intent.getIntExtra("choose_page_type", 2);
        LogUtils.iTag(TAG, String.format("DIR: %s.", mConfigDir));
    }

    private void initView() {
        TitleFragment titleFragment = titleFragment(R.id.fragment_file_choose);
        titleFragment.setTitleText(R.string.select_file);
        titleFragment.setPreviousListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        RecyclerView rvFileChoose = this.findViewById(R.id.rv_file_choose_content);
        rvFileChoose.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        rvFileChoose.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        mFileList = new ArrayList<>();
        mChooseAdapter = new FileChooseAdapter(mFileList, this);
        rvFileChoose.setAdapter(mChooseAdapter);

        TextView tvSaveNewConfigTrigger = this.findViewById(R.id.tv_file_choose_save_new_config_trigger);
        tvSaveNewConfigTrigger.setOnClickListener(this);
        // Page type 1 only picks a file, so saving a new config is hidden
        if (1 == mPageType) {
            tvSaveNewConfigTrigger.setVisibility(View.GONE);
        }
    }

    private void initData() {
        if (TextUtils.isEmpty(mConfigDir))
            return;
        List<File> fileList = FileCacheUtil.listFilesInDir(mConfigDir);
        // An empty or unreadable directory finishes the page as cancelled. This can also happen on
        // a later reload after the last file is deleted.
        if (null == fileList || fileList.isEmpty()) {
            ToastUtils.showShort(R.string.nonexistent_config_file);
            setResult(RESULT_CANCELED);
            finish();
        } else {
            LogUtils.iTag(TAG, "fileSize: " + fileList.size());
            mFileList.clear();
            mFileList.addAll(fileList);
            mChooseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_file_choose_save_new_config_trigger) {
            Intent intent = new Intent(mContext, SaveConfigTextActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFileChoose(File file) {
        // Logs the whole file content, then returns the File itself in the result intent.
        Log.i(TAG, FileCacheUtil.readFile2String(file));
        Intent intent = new Intent();
        intent.putExtra("file_result", file);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onFileOperate(View v, File file) {
        // Item one copies the file's text and item two deletes the file; both first reject a null
        // file with a toast.
        FilePopupWindow filePopupWindow = new FilePopupWindow(mContext, 3, new FilePopupWindow.OnFileClickListener() {
            @Override
            public void onItemOneClick() {
                if (file == null) {
                    ToastUtils.showShort(R.string.nonexistent_file);
                    return;
                }
                copyText(file);
            }

            @Override
            public void onItemTwoClick() {
                if (file == null) {
                    ToastUtils.showShort(R.string.nonexistent_file);
                    return;
                }
                // A successful delete reloads the directory, which finishes the page if no files
                // remain. A failed delete only shows a toast and leaves the list as it is.
                if (FileCacheUtil.deleteFile(file))
                    initData();
                else ToastUtils.showShort(R.string.fail_delete);
            }
        });
        filePopupWindow.showAsUp(v);
    }

    /**
     * Reads the whole file into one string, logs it, and puts it on the clipboard.
     */
    private void copyText(File file) {
        if (file == null) {
            ToastUtils.showLong(R.string.nonexistent_config_file);
            return;
        }
        String config = FileCacheUtil.readFile2String(file);
        LogUtils.iTag(TAG, String.format("config: %s", config));
        ClipboardUtil.copyText(config);
    }

}
