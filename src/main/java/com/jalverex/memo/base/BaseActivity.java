/*
 * Base for screens bound through a ViewBinding. Context setup wraps locale and font settings, and
 * getResources pins scaledDensity to density. onCreate registers the page, locks portrait, adapts
 * density and insets, sets the subclass binding as content, then runs initView, initListener and
 * initData in that order. Loading dialog work goes through tasks passed to runOnUiThread, and one
 * dialog instance is created lazily and reused. onDestroy dismisses the dialog and keyboard,
 * unregisters the page and clears the binding.
 */
package com.jalverex.memo.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.jalverex.memo.DispatchRunnable;
import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.adapter.DensityAdapter;
import com.jalverex.memo.inset.WindowInsetHelper;
import com.jalverex.memo.utils.DisplayUtils;
import com.jalverex.memo.utils.LocaleHelper;
import com.jalverex.memo.utils.ToastUtils;
import com.jalverex.memo.widget.LoadingDialog;

/**
 * Activity 基类。统一布局注入、Toast 封装及初始化生命周期。
 *
 * <p>子类须实现 {@link #initViewBinding()} 绑定布局，并可按需覆写
 * {@link #initView()}、{@link #initListener()}、{@link #initData()} 完成控件、监听与数据加载。</p>
 *
 * @param <VB> 当前界面对应的 ViewBinding
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {

    /** 当前界面持有的 ViewBinding，由 {@link #initViewBinding()} 创建，销毁时置空 */
    protected VB viewBinding;

    /** 当前 context */
    protected Context mContext;

    /** 当前 activity */
    protected Activity mActivity;

    /** 加载中弹窗；页面销毁前须 dismiss，避免 WindowLeaked */
    private LoadingDialog loadingDialog;

    /**
     * 包装语言环境并固定字体缩放。
     */
    @Override
    public void attachBaseContext(Context newBase) {
        // Locale wrapping runs first, and the fixed-font step wraps its result.
        super.attachBaseContext(
                DensityAdapter.applyFixedFont(LocaleHelper.wrap(newBase)));
    }

    /**
     * 将 scaledDensity 强制与 density 一致，忽略系统字体缩放。
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Example: density 3.0 with a 1.15 system font scale gives scaledDensity 3.45. It is set
        // back to 3.0, so 14sp renders as 42 px, the same as 14dp.
        final float normalFontScale = 1.0f * displayMetrics.density;
        if (displayMetrics.scaledDensity != normalFontScale) {
            // 重置字体缩放
            displayMetrics.scaledDensity = normalFontScale;
        }
        return resources;
    }

    /**
     * 系统栏区域的避让配置，子类可覆写以自定义。
     */
    public WindowInsetHelper.Config insetConfig() {
        // Read once in onCreate, after setContentView but before initView, so overrides cannot
        // rely on state set in initView.
        return new WindowInsetHelper.Config();
    }

    /** 当前 Activity 是否仍未结束或销毁 */
    public boolean isPageAlive() {
        // Turns false as soon as finish() is called, before onDestroy runs.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * 登记到页面管理类、锁定竖屏、适配密度与系统区域，
     * 再设置 {@link ViewBinding#getRoot()} 为内容视图并依次初始化控件、监听与数据。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the binding must exist before setContentView, and the view tree must
        // exist before initView. A null binding from initViewBinding fails at getRoot before any
        // hook runs.
        super.onCreate(savedInstanceState);
        // Set before any init hook, so subclasses can use them there.
        mContext = this;
        mActivity = this;
        // 添加到页面管理类
        MemoApplication.getInstance().addActivity(this);

        // 强制竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 逻辑密度适配
        DensityAdapter.adapt(this, getApplication());

        // 启用全面屏，系统区域交由 WindowInsetHelper 处理
        WindowInsetHelper.enable(this);

        // 1. 完成 ViewBinding 初始化
        viewBinding = initViewBinding();
        // 2. 绑定 setContentView，确保控件所在视图树已建立
        setContentView(viewBinding.getRoot());
        // 2.5 系统区域避让：给根视图铺好 padding
        WindowInsetHelper.apply(this, viewBinding.getRoot(), insetConfig());

        // 3. 初始化控件
        initView();
        // 4. 初始化事件监听
        initListener();
        // 5. 初始化数据
        initData();
    }

    /** 完成控件初始化，供子类扩展。 */
    public void initView() {
    }

    /** 绑定控件事件监听，供子类扩展。 */
    public void initListener() {
    }

    /** 封装 ViewBinding 实例化，子类必须返回生成的 Binding */
    public abstract VB initViewBinding();

    /** 初始化数据，供子类扩展。 */
    public void initData() {
    }

    /**
     * 页面存活时显示 Toast。
     *
     * @param message 字符串内容
     */
    public void showToast(String message) {
        // Messages are dropped silently while the page is finishing or destroyed.
        if (isPageAlive()) {
            ToastUtils.show(this, message);
        }
    }

    /** 显示不带文案的加载中弹窗。 */
    public void showLoading() {
        showLoading(null);
    }

    /** 在主线程显示加载中弹窗，页面已结束时不显示。 */
    public void showLoading(String message) {
        // Callable from any thread: on the main thread runOnUiThread runs the task at once,
        // otherwise it is queued.
        runOnUiThread(new DispatchRunnable(4, this, message));
    }

    /** 关闭加载中弹窗。 */
    public void hideLoading() {
        // Mode 0 calls runHideLoading, which dismisses the dialog on the main thread.
        runOnUiThread(new ActivityRunnable(this, 0));
    }

    /** 供主线程任务调用，关闭加载中弹窗。 */
    public static void runHideLoading(BaseActivity activity) {
        activity.dismissLoadingDialog();
    }

    /** 供主线程任务调用，显示加载中弹窗。 */
    public static void runShowLoading(BaseActivity activity, String message) {
        activity.showLoadingDialog(message);
    }

    private void showLoadingDialog(String message) {
        // A finishing page gets no dialog attached to its window.
        if (!isPageAlive()) {
            return;
        }
        // Created on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // The text is updated even while the dialog is showing; show() is called only when it is
        // hidden.
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * No-op when the dialog was never created or is already hidden; the instance is kept for
     * reuse.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 隐藏输入法。
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view; with no focus, nothing is hidden.
        View view = getCurrentFocus();
        if (view == null || imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示输入法。
     */
    public void showKeyboard(@Nullable EditText editText) {
        if (editText == null) {
            return;
        }
        // Focus comes first so the input method targets this field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Runs on the main thread, so hideLoading dismisses the dialog immediately, before
     * super.onDestroy, which is called last.
     */
    @Override
    public void onDestroy() {
        // 隐藏加载中弹窗
        hideLoading();
        // 隐藏输入法
        hideKeyboard();

        // 页面销毁时，直接从管理类中移除
        MemoApplication.getInstance().removeActivity(this);

        // Code that reaches viewBinding after this point sees null.
        viewBinding = null;
        super.onDestroy();
    }

    /** 创建指定颜色与圆角的矩形背景 */
    public GradientDrawable createRectangleBackground(@ColorInt int solidColor, float cornerRadiusDp) {
        return DisplayUtils.createRectangleBackground(solidColor, cornerRadiusDp);
    }

    /** 将 dp 转换为像素值，供 Activity 内部直接调用。 */
    public int dp2px(float dpValue) {
        return DisplayUtils.dp2px(dpValue);
    }

}
