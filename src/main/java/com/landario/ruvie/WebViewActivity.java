package com.landario.ruvie;

import android.os.Bundle;

import com.landario.common.Log;
import com.landario.custom.CmxWebViewActivity;

/**
 * A plain web page: loads the "url" extra and shows the "title" extra as the screen's title.
 */
public class WebViewActivity extends CmxWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        Log.d("url " + url);
        loadUrl(url);
        setTitle(getIntent().getStringExtra("title"));
    }
}
