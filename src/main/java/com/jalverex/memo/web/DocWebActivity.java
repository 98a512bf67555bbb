/*
 * Shows one document page. open starts the activity with title and url extras. initView sets the
 * title and loads the url in the WebView, and the back button finishes the activity.
 */
package com.jalverex.memo.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.jalverex.memo.base.BaseActivity;
import com.jalverex.memo.databinding.ActivityDocWebBinding;

/**
 * 文档网页页：顶部标题 + 返回按钮，WebView 加载传入的地址（用户协议、隐私政策等）。
 */
public class DocWebActivity extends BaseActivity<ActivityDocWebBinding> {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_URL = "url";

    public static void open(Activity activity, String title, String url) {
        // The page is started from the given activity, so it joins that activity's task.
        activity.startActivity(new Intent(activity, DocWebActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url));
    }

    @Override
    public ActivityDocWebBinding initViewBinding() {
        return ActivityDocWebBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // A missing title extra yields null, which setText shows as empty text.
        viewBinding.docWebTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        // Links open inside this page rather than in a browser.
        viewBinding.docWebView.setWebViewClient(new WebViewClient());
        viewBinding.docWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void initListener() {
        viewBinding.docWebBack.setOnClickListener(v -> finish());
    }
}
