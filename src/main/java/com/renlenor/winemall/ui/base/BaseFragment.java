/*
 * Base fragment that inflates its layout once, binds ButterKnife views to it, then calls initView
 * and initData, and keeps that root view for reuse when the fragment's view is created again. The
 * binding made on first inflate is released in onDestroy.
 */
package com.renlenor.winemall.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.youth.xframe.base.XFragment;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends XFragment {

    private View mView;
    private Unbinder bind;
    protected Object NET_TAG = new Object();
    protected Context mContext;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, binding and the init calls run only on the first call, so a returning
        // fragment keeps its views and their state.
        if (mView == null) {
            mContext = getContext();
            mView = inflater.inflate(getLayoutId(), container, false);
            bind = ButterKnife.bind(this, mView);
            initView();
            initData(savedInstanceState);
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before it is returned for reuse.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 返回rootView
     */
    public View getRootView() {
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bind.unbind();
    }
}
