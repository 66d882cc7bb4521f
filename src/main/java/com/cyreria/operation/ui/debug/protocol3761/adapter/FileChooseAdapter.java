/*
 * Lists files by name in a RecyclerView and reports user actions to a listener. A short tap passes
 * the File to onFileChoose, and a long press passes the pressed view and the File to
 * onFileOperate.
 */
package com.cyreria.operation.ui.debug.protocol3761.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyreria.operation.R;

import java.io.File;
import java.util.List;

public class FileChooseAdapter extends RecyclerView.Adapter<FileChooseAdapter.ChooseHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows; the list is held by reference,
     * not copied.
     */
    private List<File> mFileList;
    private OnFileChooseListener mChooseListener;

    public FileChooseAdapter(List<File> fileList, OnFileChooseListener listener){
        this.mFileList = fileList;
        this.mChooseListener = listener;
    }

    @NonNull
    @Override
    public ChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_text_view, parent, false);
        return new ChooseHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseHolder holder, int position) {
        File file = mFileList.get(position);
        holder.mFileNameText.setText(file.getName());
        // Listeners are set on every bind so they capture the file at this position; if the
        // listener is null, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mChooseListener != null){
                mChooseListener.onFileChoose(file);
            }
        });
        holder.itemView.setOnLongClickListener((view)->{
            if (mChooseListener != null){
                mChooseListener.onFileOperate(view, file);
            }
            // Returning true consumes the long press, so the short-tap handler does not also run.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mFileList == null ? 0 : mFileList.size();
    }

    class ChooseHolder extends RecyclerView.ViewHolder{

        TextView mFileNameText;

        ChooseHolder(View itemView) {
            super(itemView);
            // The root of the inflated layout must itself be a TextView, or this cast fails.
            mFileNameText = (TextView) itemView;
        }
    }

    public interface OnFileChooseListener {

        void onFileChoose(File file);

        void onFileOperate(View v, File file);
    }
}
