/*
 * Shows a local HTML page under a title bar. onCreate inflates the layout, findView looks up the
 * views, and fillData reads the "title" and "file_path" extras from the launching Intent. fillData
 * then sets the title, makes the back button finish the activity, and loads the path as a file
 * URL.
 */
package com.selvano.apps.radertools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class ActivityHtmlView extends AppCompatActivity {

    private WebView contentWebView = null;
    private Button backButton = null;
    private TextView titleTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);
        // findView must run before fillData, which uses the views it looks up.
        findView();
        fillData();
    }

    private void findView() {
        contentWebView = (WebView)findViewById(R.id.contentWebView);
        backButton = (Button)findViewById(R.id.backBtn);
        titleTextView = (TextView)findViewById(R.id.titleTextView);
    }

    private void fillData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String htmlPath = intent.getStringExtra("file_path");
        titleTextView.setText(title);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHtmlView.this.finish();
            }
        });

        contentWebView.loadUrl("file:///" + htmlPath);
    }
}
