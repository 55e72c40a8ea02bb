/*
 * Base class for SDK dialogs. Subclasses name a layout resource by string and wire up views in
 * initView, which onCreateView calls right after inflation. onCreate removes the title bar, and
 * onAttach keeps the attaching Activity as mContext for subclasses.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

/**
 * 弹框基类：按名字加载布局，无标题
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected Context mContext;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLayoutId returns a resource name, not an id; TwUtils.addRInfo turns it into an id at
        // run time.
        View view = inflater.inflate(TwUtils.addRInfo("layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }

    // 布局完成后上报每个非空事件
    protected void addViewInflateFinishReport(View view, final String[] actions) {
        // Posting defers the reports until the view has been attached and laid out. actions itself
        // must not be null, but null entries are skipped.
        view.post(new Runnable() {
            @Override
            public void run() {
                for (String action : actions) {
                    if (action != null) {
                        LogReportUtils.getDefault().onIntervalReport(action);
                    }
                }
            }
        });
    }
}
