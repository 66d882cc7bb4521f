/*
 * Lets the user compare a set of meter addresses against a base archive and shows which addresses
 * are extra and which are missing. On creation the base list is built from the cached concentrator
 * details for the current courts id. If no details are cached, the base selector becomes a prompt
 * that closes the page when tapped. The comparison side comes either from text typed into the edit
 * box or from a JSON file picked under the meter directory; the isTextCopy flag, set in onClick,
 * decides which one is used. Starting the comparison reduces both sides to address strings and
 * passes them to ComparisonTask, with a progress dialog shown until the result arrives in a dialog
 * whose text can be copied.
 */
package com.cyreria.operation.ui.debug.comparison;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.FilePicker;

import com.google.gson.reflect.TypeToken;
import com.cyreria.operation.R;
import com.cyreria.operation.cache.CacheDataUtil;
import com.cyreria.operation.cache.FileCacheUtil;
import com.cyreria.operation.cache.FilePathUtil;
import com.cyreria.operation.cache.SplFileCache;
import com.cyreria.operation.model.data.RotationPoint;
import com.cyreria.operation.protocol.gdw3761.AmmeterPoint;
import com.cyreria.operation.protocol.gdw3762.afn10.SubNodeInformation;
import com.cyreria.operation.protocol.util.FrameUtil;
import com.cyreria.operation.ui.basic.StoragePermissionActivity;
import com.cyreria.operation.ui.debug.comparison.adapter.MeterAddressAdapter;
import com.cyreria.operation.ui.debug.utils.ClipboardUtil;
import com.cyreria.operation.ui.debug.utils.ModelConvertUtils;
import com.cyreria.operation.utils.DialogUtil;
import com.cyreria.operation.utils.JsonUtil;
import com.cyreria.operation.utils.LogUtils;
import com.cyreria.operation.utils.SPLUtils;
import com.cyreria.operation.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表档案比较
 */
public class ComparisonRecordActivity extends StoragePermissionActivity implements View.OnClickListener {
    private static final String TAG = "RecordComparison";

    /**
     * 是否可以比较
     */
    private boolean canComparison;

    /**
     * 是否由字符串比较
     * false: file
     */
    private boolean isTextCopy;

    /**
     * 待比较表数据
     */
    private List<RotationPoint> mComparisonList;
    /**
     * 基础表数据
     */
    private List<RotationPoint> mBasicPointList;

    /**
     * 基础选择框
     */
    private TextView mBasicSelectText;

    /**
     * 待比较选择框
     */
    private FilePicker mComparisonPicker;
    /**
     * 基础选择框
     */
    private FilePicker mBasicPicker;

    private EditText mTextEdit;

    private RecyclerView mComparisonView;
    private RecyclerView mBasicView;

    /**
     * Views are bound before initData, because initData writes to mBasicSelectText and mBasicView;
     * the storage permission request comes last, and the file pickers read the meter directory.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comparison_record);
        initView();
        initData();
        requestStoragePermission();
    }

    private void initView() {
        titleFragment(R.id.fragment_comparison_record).setTitleText(R.string.debug_hplc_comparison_record);

        TextView textCopy = findViewById(R.id.tv_comparison_record_1_text);
        TextView fileSelect = findViewById(R.id.tv_comparison_record_1_file);
        mBasicSelectText = findViewById(R.id.tv_comparison_record_2_file);
        TextView start = findViewById(R.id.tv_comparison_record_start);

        textCopy.setOnClickListener(this);
        fileSelect.setOnClickListener(this);
        mBasicSelectText.setOnClickListener(this);
        start.setOnClickListener(this);

        mTextEdit = findViewById(R.id.et_comparison_record_copy);

        // 分割线
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);

        // 待比较
        mComparisonView = findViewById(R.id.rv_comparison_record_com);
        mComparisonView.setLayoutManager(new LinearLayoutManager(mContext));
        // One divider decoration instance is shared by both lists.
        mComparisonView.addItemDecoration(itemDecoration);

        // 基础
        mBasicView = findViewById(R.id.rv_comparison_record_basic);
        mBasicView.setLayoutManager(new LinearLayoutManager(mContext));
        mBasicView.addItemDecoration(itemDecoration);
    }

    /**
     * When the cached JSON is empty, canComparison stays false and the base selector shows a
     * prompt. Otherwise the selector is restyled as black text on a transparent background, and
     * the JSON is converted into RotationPoint items that form the base list.
     */
    private void initData() {
        String json = SplFileCache.getConcentratorDetails(mApplication.courtsId());
        if (TextUtils.isEmpty(json)) {
            canComparison = false;
            mBasicSelectText.setText(R.string.get_record_info);
            mBasicSelectText.setVisibility(View.VISIBLE);
        } else {
            canComparison = true;
            mBasicSelectText.setTextColor(Color.BLACK);
            mBasicSelectText.setText(R.string.get_courts_record);
            mBasicSelectText.setBackground(new ColorDrawable(Color.TRANSPARENT));

            CacheDataUtil.getPointDetailList();
            mBasicPointList = ModelConvertUtils.ammeter2RotationPoint(json);

            // The adapter is attached only when conversion yields items, so an empty archive
            // leaves the base list blank and startComparison later reports an empty base file.
            if (!FrameUtil.isEmpty(mBasicPointList)) {
                MeterAddressAdapter adapter = new MeterAddressAdapter(mBasicPointList);
                mBasicView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each mode button swaps which input is visible and sets the flag that startComparison
        // reads. File data already picked stays in mComparisonList when switching to text mode.
        int id = v.getId();
        if (id == R.id.tv_comparison_record_1_text) {
            mComparisonView.setVisibility(View.GONE);
            mTextEdit.setVisibility(View.VISIBLE);
            isTextCopy = true;
        } else if (id == R.id.tv_comparison_record_1_file) {
            mTextEdit.setVisibility(View.GONE);
            mComparisonView.setVisibility(View.VISIBLE);
            isTextCopy = false;
            // Choosing file mode opens the picker right away, so the user picks a file in the same
            // tap.
            showComparisonFileSelectDialog();
        } else if (id == R.id.tv_comparison_record_2_file) {
            // 已有台区档案则不处理, 否则关闭页面
            if (canComparison) {
                LogUtils.iTag(TAG, "当前台区档案存在, 不做处理.");
            } else {
                finish();
            }
        } else if (id == R.id.tv_comparison_record_start) {
            startComparison();
        }
    }

    /**
     * 选择比较档案文件
     */
    private void showComparisonFileSelectDialog() {
        // The picker is built once and reused; the pick listener is set again on every call,
        // replacing the previous one.
        if (mComparisonPicker == null) {
            mComparisonPicker = new FilePicker(this, FilePicker.FILE);
            mComparisonPicker.setShowHideDir(false);
            mComparisonPicker.setRootPath(FilePathUtil.getMeterDir());
            mComparisonPicker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
            mComparisonPicker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        }
        mComparisonPicker.setOnFilePickListener(currentPath -> {
            if (TextUtils.isEmpty(currentPath)) return;
            // The file name decides the format: the path must contain either the measure-point or
            // the subnode model string, and any other file only shows a toast.
            if (currentPath.contains(getStringRes(R.string.model_measure_point))
                    || currentPath.contains(getStringRes(R.string.model_subnode))) {
                mComparisonList = getPointList(currentPath);
                // An empty or unparsable file leaves the old adapter on screen, but
                // mComparisonList now holds the empty list, so starting the comparison then asks
                // the user to select a file.
                if (!FrameUtil.isEmpty(mComparisonList)) {
                    MeterAddressAdapter adapter = new MeterAddressAdapter(mComparisonList);
                    mComparisonView.setAdapter(adapter);
                }
            } else {
                ToastUtils.showShort(R.string.unmatched_meter_point_file_name);
            }
        });
        mComparisonPicker.show();
    }

    /**
     * 选择基础档案文件
     */
    private void showBasicFileSelectDialog() {
        if (mBasicPicker == null) {
            mBasicPicker = new FilePicker(this, FilePicker.FILE);
            mBasicPicker.setShowHideDir(false);
            mBasicPicker.setRootPath(FilePathUtil.getMeterDir());
            mBasicPicker.setFileIcon(getDrawableRes(android.R.drawable.ic_menu_agenda));
            mBasicPicker.setFolderIcon(getDrawableRes(R.mipmap.ic_dir));
        }
        mBasicPicker.setOnFilePickListener(currentPath -> {
            if (TextUtils.isEmpty(currentPath)) return;
            if (currentPath.contains(getStringRes(R.string.model_measure_point))
                    || currentPath.contains(getStringRes(R.string.model_subnode))) {
                mBasicPointList = getPointList(currentPath);
                if (!FrameUtil.isEmpty(mBasicPointList)) {
                    MeterAddressAdapter adapter = new MeterAddressAdapter(mBasicPointList);
                    mBasicView.setAdapter(adapter);
                }
            } else {
                ToastUtils.showShort(R.string.unmatched_meter_point_file_name);
            }
        });
        mBasicPicker.show();
    }

    /**
     * 获取档案数据
     *
     * @param path 文件路径
     * @return {@link RotationPoint}
     */
    private List<RotationPoint> getPointList(String path) {
        // The measure-point check runs first, so a path containing both model strings is parsed as
        // AmmeterPoint JSON. An empty list, not null, is returned for unrecognised paths or
        // content that does not parse to items, so callers can test it with FrameUtil.isEmpty.
        String json = FileCacheUtil.readFile2String(path);
        if (path.contains(getStringRes(R.string.model_measure_point))) {
            List<AmmeterPoint> list = JsonUtil.fromJsonType(json, new TypeToken<List<AmmeterPoint>>() {
            });
            if (!FrameUtil.isEmpty(list)) {
                return CacheDataUtil.meter2Point(list);
            } else {
                ToastUtils.showShort("内容不符合存储格式");
            }
        } else if (path.contains(getStringRes(R.string.model_subnode))) {
            List<SubNodeInformation> list = JsonUtil.fromJsonType(json, new TypeToken<List<SubNodeInformation>>() {
            });
            if (!FrameUtil.isEmpty(list)) {
                return CacheDataUtil.subNode2Point(list);
            } else {
                ToastUtils.showShort("内容不符合存储格式");
            }
        }
        return new ArrayList<>();
    }

    /**
     * 开始比较
     */
    private void startComparison() {
        // A base archive is required in both modes, because each mode compares against the point
        // addresses of mBasicPointList.
        if (FrameUtil.isEmpty(mBasicPointList)) {
            ToastUtils.showShort(R.string.empty_basic_file);
            return;
        }
        List<String> basicList = new ArrayList<>();
        for (RotationPoint point : mBasicPointList) {
            basicList.add(point.getPointAddr());
        }

        if (isTextCopy) {
            String text = mTextEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) return;

            String[] datas;
            // A space takes precedence, then an ASCII comma, then a full-width comma. For example,
            // "000000000001,000000000002" gives two addresses, while "A,B C" splits only on the
            // space, into "A,B" and "C".
            if (text.contains(" ")) {
                datas = text.split(" ");
            } else if (text.contains(",")) {
                datas = text.split(",");
            } else if (text.contains("，")) {
                datas = text.split("，");
            } else {
                // Text without any separator is accepted only as a single 12-character address. An
                // 11-character string shows a toast and stops.
                if (text.length() == 12) {
                    datas = new String[]{text};
                } else {
                    ToastUtils.showShort(R.string.unmatched_address_copy);
                    return;
                }
            }

            if (!FrameUtil.isEmpty(datas)) {
                ArrayList<String> list = new ArrayList<>();
                // The split array is copied into an ArrayList so it can be handed to the task as a
                // List.
                Collections.addAll(list, datas);
                comparisonAddressWithTask(list, basicList);
            }

        } else {
            if (FrameUtil.isEmpty(mComparisonList)) {
                ToastUtils.showShort(R.string.select_file);
                return;
            }
            List<String> list = new ArrayList<>();
            for (RotationPoint point : mComparisonList) {
                list.add(point.getPointAddr());
            }
            comparisonAddressWithTask(list, basicList);
        }
    }

    /**
     * 档案比较异步
     *
     * @param comparison 比较档案
     * @param basic      基础档案
     */
    private void comparisonAddressWithTask(List<String> comparison, List<String> basic) {
        // If either side is empty, the method returns before any progress dialog appears, so the
        // user sees no feedback.
        if (FrameUtil.isEmpty(comparison) || FrameUtil.isEmpty(basic)) return;
        showProgress(getStringRes(R.string.comparing));
        // The callback logs the result, dismisses the progress dialog, and opens the result dialog
        // only for non-empty text.
        SPLUtils.doAsync(new ComparisonTask(comparison, basic, result -> {
            LogUtils.iTag(TAG, getStringRes(R.string.result_compare) + ": " + result);
            dismissProgress();
            if (!TextUtils.isEmpty(result)) {
                showHintDialog(result);
            }
        }));
    }

    @Override
    protected void showHintDialog(CharSequence result) {
        // The progress dialog is dismissed here as well, so it is closed even when this dialog is
        // opened by another path.
        dismissProgress();
        DialogUtil.showActionDialog(
                mContext,
                getStringRes(R.string.result_compare),
                result,
                getStringRes(R.string.copy_content),
                (dialog, which) -> {
                    // The copy action reads the text back from the dialog's content view rather
                    // than from the result argument, and trims it before copying.
                    TextView textView = dialog.getContentView();
                    if (textView != null) {
                        ClipboardUtil.copyText(textView.getText().toString().trim());
                    }
                },
                getStringRes(R.string.cancel),
                (dialog, which) -> dialog.dismiss()
        );
    }

    @Override
    protected Drawable getDrawableRes(int id) {
        // Supplies the file and folder icons used by the pickers.
        return getResources().getDrawable(id);
    }

}
