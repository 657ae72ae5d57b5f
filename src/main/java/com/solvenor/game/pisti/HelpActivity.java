/*
 * Shows the help text, an HTML string resource, in a TextView whose links respond to taps.
 */
package com.solvenor.game.pisti;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HelpActivity extends AppCompatActivity {
    @SuppressWarnings("deprecation")
    public static Spanned toSpanned(String html) {
        Spanned result;
        // From API 24 fromHtml takes a mode, and FROM_HTML_MODE_LEGACY matches the one-argument
        // parsing used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        TextView introText = findViewById(R.id.help_page_intro);
        // Without a help_page_intro view the layout still shows, just without text.
        if (introText != null) {
            // make links clickable
            introText.setMovementMethod(LinkMovementMethod.getInstance());
            introText.setText(toSpanned(getString(R.string.help_content)));
        }

    }
}
