/*
 * Small stand-in for the AndroidPicker library's FilePicker (cn.qqtheme.framework), written for this
 * project from its callers; not the library's code. A dialog lists the folders and files under the
 * root path; a tapped folder is opened, ".." goes back up (never above the root), and a tapped file
 * is handed to the listener.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePicker {

    /** 选择文件（唯一支持的模式） */
    public static final int FILE = 1;

    private final Activity mActivity;
    private String mRootPath;
    private boolean mShowHideDir = true;
    private Drawable mFileIcon;
    private Drawable mFolderIcon;
    private OnFilePickListener mListener;
    private File mRoot;
    private File mCurrent;
    private ArrayAdapter<File> mAdapter;
    private AlertDialog mDialog;

    public interface OnFilePickListener {
        void onFilePicked(String currentPath);
    }

    /**
     * The mode argument is not kept, so this stub always picks files. The library's FilePicker
     * also has a directory mode in which the pick returns a folder.
     */
    public FilePicker(Activity activity, int mode) {
        mActivity = activity;
    }

    public void setShowHideDir(boolean showHideDir) {
        mShowHideDir = showHideDir;
    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public void setFileIcon(Drawable fileIcon) {
        mFileIcon = fileIcon;
    }

    public void setFolderIcon(Drawable folderIcon) {
        mFolderIcon = folderIcon;
    }

    public void setOnFilePickListener(OnFilePickListener listener) {
        mListener = listener;
    }

    public void show() {
        mAdapter = new ArrayAdapter<File>(mActivity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                File f = getItem(position);
                tv.setText(f.getName());
                tv.setCompoundDrawablesWithIntrinsicBounds(f.isFile() ? mFileIcon : mFolderIcon, null, null, null);
                tv.setCompoundDrawablePadding(16);
                return tv;
            }
        };
        ListView listView = new ListView(mActivity);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File f = mAdapter.getItem(position);
            if (f.getName().equals("..")) {
                open(mCurrent.getParentFile());
            } else if (f.isDirectory()) {
                open(f);
            } else {
                mDialog.dismiss();
                if (mListener != null) mListener.onFilePicked(f.getAbsolutePath());
            }
        });
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        mRoot = new File(mRootPath);
        open(mRoot);
        mDialog.show();
    }

    /** 列出目录：上级入口在前，然后文件夹、文件各按名称排序 */
    private void open(File dir) {
        mCurrent = dir;
        List<File> dirs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File f : children) {
                if (f.isDirectory()) {
                    if (mShowHideDir || !f.getName().startsWith(".")) dirs.add(f);
                } else {
                    files.add(f);
                }
            }
        }
        mAdapter.clear();
        if (!dir.equals(mRoot)) mAdapter.add(new File(dir, ".."));
        mAdapter.addAll(dirs);
        mAdapter.addAll(files);
        mDialog.setTitle(dir.getAbsolutePath());
    }
}
