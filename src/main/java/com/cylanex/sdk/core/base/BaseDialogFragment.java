/*
 * Base dialog fragment whose layout, theme, views and drawables are all resolved by resource name
 * at run time instead of through generated ids. Subclasses supply the names and two hooks:
 * onCreate applies the style, onCreateView inflates the layout and passes it to initView, and
 * onActivityCreated then calls initData, so initView always runs before initData.
 */
package com.cylanex.sdk.core.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cylanex.sdk.core.provider.ApplicationWrapper;

/**
 * 布局、样式、控件与图片均按名称查找
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract String getLayoutResName();

    protected abstract String dialogStyle();

    protected abstract void initView(View customView);

    // 视图放入对话框之后调用
    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the regular dialog frame; the theme id comes from dialogStyle(), and
        // a name that is not found resolves to id 0.
        setStyle(STYLE_NORMAL, getResId(dialogStyle(), "style"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View view = inflater.inflate(getResId(getLayoutResName(), "layout"), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The id is looked up by name on every call, and the result is cast to whatever view type the
     * caller expects, so the named view must really be of that type.
     */
    protected <T extends View> T findViewById(View parent, String idName) {
        return parent.findViewById(getResId(idName, "id"));
    }

    protected int getDrawableId(String name) {
        return getResId(name, "drawable");
    }

    protected void setDialogWidthAndHeight(int width, int height) {
        // getDialog() is null until the dialog has been created, and the call does nothing until
        // then, so size the window once the dialog exists.
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setLayout(width, height);
        }
    }

    public void showDialog(FragmentManager fm) {
        // The concrete subclass's simple name becomes the fragment tag.
        show(fm, getClass().getSimpleName());
    }

    public void showDialog(FragmentManager fm, String tag, Bundle args) {
        // The arguments are attached before show so that they are in place when the fragment is
        // created.
        setArguments(args);
        show(fm, tag);
    }

    // 已脱离页面时（请求晚于关闭返回）改用 Application 查找
    private int getResId(String name, String type) {
        // The lookup uses the package of whichever context is chosen, and getIdentifier returns 0
        // when no resource matches.
        Context context = getActivity() != null ? getActivity() : ApplicationWrapper.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
