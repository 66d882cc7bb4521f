/*
 * Binds the views of the ConcurrentReadTimeActivity layout to that activity's fields and routes
 * taps on three of them to readWith645, startOrStop and saveReadResult. The constructor looks up
 * every view, checks its type and stores it on the target. For the three clickable views it also
 * attaches a debouncing listener that calls back into the activity. unbind undoes all of this
 * exactly once. After unbind, the activity's view fields are null and the listeners are detached.
 */
package com.cyreria.operation.ui.debug.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyreria.operation.R;

public class ConcurrentReadTimeActivity_ViewBinding implements Unbinder {
    private ConcurrentReadTimeActivity target;
    /**
     * These keep the three views that received click listeners, so unbind can detach them later.
     * The other bound views only need their target fields cleared.
     */
    private View view7f09028a;
    private View view7f0904c0;
    private View view7f0904bf;

    public ConcurrentReadTimeActivity_ViewBinding(ConcurrentReadTimeActivity target) {
        // Searches from the window's decor view, so every required id must already be in the
        // activity's content; call this only after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public ConcurrentReadTimeActivity_ViewBinding(final ConcurrentReadTimeActivity target, View source) {
        this.target = target;

        target.m645Layout = Utils.findRequiredViewAsType(source, R.id.rl_concurrent_read_645_wrapper, "field 'm645Layout'", RelativeLayout.class);
        target.m645Desc = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_645_only, "field 'm645Desc'", TextView.class);
        View view;
        // The view is first fetched untyped because the same view both fills m645Trigger and gets
        // a listener; the typed cast follows on the next line.
        view = Utils.findRequiredView(source, R.id.iv_concurrent_read_645_only, "field 'm645Trigger' and method 'readWith645'");
        target.m645Trigger = Utils.castView(view, R.id.iv_concurrent_read_645_only, "field 'm645Trigger'", ImageView.class);
        view7f09028a = view;
        // ButterKnife's debouncing listener drops repeated clicks that come in quick succession,
        // so a burst of taps triggers readWith645 once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.readWith645();
            }
        });
        target.mCourtsText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_courts, "field 'mCourtsText'", TextView.class);
        target.mTimeConsumingText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_consuming, "field 'mTimeConsumingText'", TextView.class);
        target.mPointTotalText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_total_point, "field 'mPointTotalText'", TextView.class);
        target.mFailedCountText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_total_failed, "field 'mFailedCountText'", TextView.class);
        target.mSuccessCountText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_total_success, "field 'mSuccessCountText'", TextView.class);
        target.mSuccessRateText = Utils.findRequiredViewAsType(source, R.id.tv_concurrent_read_success_percent, "field 'mSuccessRateText'", TextView.class);
        target.mContentRecycler = Utils.findRequiredViewAsType(source, R.id.rv_concurrent_read_content, "field 'mContentRecycler'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.tv_concurrent_read_start, "field 'mReadingStartText' and method 'startOrStop'");
        target.mReadingStartText = Utils.castView(view, R.id.tv_concurrent_read_start, "field 'mReadingStartText'", TextView.class);
        view7f0904c0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.startOrStop();
            }
        });
        // The save view only gets a listener; no target field holds it.
        view = Utils.findRequiredView(source, R.id.tv_concurrent_read_result_save, "method 'saveReadResult'");
        view7f0904bf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.saveReadResult();
            }
        });
    }

    @Override
    public void unbind() {
        ConcurrentReadTimeActivity target = this.target;
        // A second call to unbind fails here, because the first call already set target to null.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.m645Layout = null;
        target.m645Desc = null;
        target.m645Trigger = null;
        target.mCourtsText = null;
        target.mTimeConsumingText = null;
        target.mPointTotalText = null;
        target.mFailedCountText = null;
        target.mSuccessCountText = null;
        target.mSuccessRateText = null;
        target.mContentRecycler = null;
        target.mReadingStartText = null;

        // The listeners are detached because each anonymous listener holds the activity, and the
        // views would otherwise keep it reachable.
        view7f09028a.setOnClickListener(null);
        view7f09028a = null;
        view7f0904c0.setOnClickListener(null);
        view7f0904c0 = null;
        view7f0904bf.setOnClickListener(null);
        view7f0904bf = null;
    }
}
