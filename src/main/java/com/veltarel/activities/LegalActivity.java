/*
 * Shows a legal page from the "url" intent extra in a JavaScript-enabled WebView, with a back
 * arrow that finishes the activity. The title depends on the URL: "Terms & Conditions" if it
 * contains "terms", otherwise "Privacy Policy" if it contains "privacy", otherwise the layout's
 * own text.
 */
package com.veltarel.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

public class LegalActivity extends AppCompatActivity {

    TextView termsText;
    ImageView backArrow;

    String url;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // On KitKat and later the window may lay out beyond the screen edges, under the system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_legal);

        termsText = (TextView) findViewById(R.id.txt_term_privacy);
        backArrow = (ImageView) findViewById(R.id.backArrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = (WebView)findViewById(R.id.help_webview);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        String startUrl = getIntent().getStringExtra("url");

        url = startUrl;

        // Without the extra nothing is loaded and the page stays blank.
        if(url != null) {

            // "terms" is checked first, so a URL containing both words gets the terms title.
            if(url.contains("terms"))
                termsText.setText("Terms & Conditions");
            else if(url.contains("privacy"))
                termsText.setText("Privacy Policy");

            webView.loadUrl(url);
        }

    }

}
