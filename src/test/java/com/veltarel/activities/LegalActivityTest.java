/*
 * Finds the clickable spans in the login screen's txt_legal text by the words they cover and
 * clicks each one. It then checks that the started intent carries the page url, and that a
 * LegalActivity built from that intent shows the title and loads the url in its WebView.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The Terms and Privacy spans of the login screen open LegalActivity with their url and title. */
public class LegalActivityTest extends AppTestSupport {

    @Test
    public void termsAndPrivacySpansOpenTheirPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertPage(login, "Term & Conditions", "http://127.0.0.1/legal/terms", "Terms & Conditions");
        assertPage(login, "Privacy Policy", "http://127.0.0.1/legal/privacy", "Privacy Policy");
    }

    private void assertPage(LoginActivity login, String link, String url, String title) {
        TextView legal = login.findViewById(R.id.txt_legal);
        Spanned text = (Spanned) legal.getText();
        // Spans are matched by the exact text they cover, so the Terms span is found as 'Term &
        // Conditions' even though the opened page's title reads 'Terms & Conditions'.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) span.onClick(legal);
        }
        Intent intent = nextStarted(login);
        assertEquals(url, intent.getStringExtra("url"));
        // The captured intent is replayed to build the page, so the extras checked here are
        // exactly the ones LegalActivity reads.
        LegalActivity page = Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
        assertEquals(title, text(page, R.id.txt_term_privacy));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.help_webview)).getLastLoadedUrl());
    }
}
