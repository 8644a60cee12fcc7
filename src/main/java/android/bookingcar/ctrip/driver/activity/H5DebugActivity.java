/*
 * Builds a small test screen in code, with a URL field stacked above an open button. Pressing the
 * button trims the typed text. If anything is left, it hands the text to
 * CtripH5Manager.openUrlSimple with this activity as the context.
 */
package android.bookingcar.ctrip.driver.activity;

import android.app.Activity;
import android.bookingcar.ctrip.driver.foundation.hybrid.CtripH5Manager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The H5 test page that the web containers' debug menu opens: type a URL and open it in the H5
 * container.
 */
public class H5DebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText urlInput = new EditText(this);
        urlInput.setHint("http://");
        Button open = new Button(this);
        open.setText("打开");
        open.setOnClickListener(v -> {
            // Trimming means a field holding only spaces counts as empty, so pressing the button
            // then opens nothing.
            String url = urlInput.getText().toString().trim();
            if (!TextUtils.isEmpty(url)) {
                CtripH5Manager.openUrlSimple(this, url);
            }
        });
        layout.addView(urlInput);
        layout.addView(open);
        setContentView(layout);
    }
}
