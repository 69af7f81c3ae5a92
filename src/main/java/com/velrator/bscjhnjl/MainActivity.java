/*
 * Shows a privacy consent dialog until the user accepts it, and otherwise waits two seconds before
 * opening WebActivity. onCreate calls isFirstStart, which reads a boolean flag from private
 * preferences. The dialog's positive button clears that flag, starts WebActivity and finishes. The
 * neutral button only finishes, so the dialog appears again on the next launch. The shared Handler
 * holds the delayed launch, and onDestroy removes it.
 */
package com.velrator.bscjhnjl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends Activity {

    /**
     * Opened with an ACTION_VIEW intent when the bracketed policy text in the dialog is tapped.
     */
    private final String YsUrl = "https://privacy.example/policy";
    /**
     * Created with the no-argument constructor during activity construction, so it posts to the
     * main looper.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }

    public  void isFirstStart() {
        SharedPreferences preferences = getSharedPreferences("NB_First_START", Context.MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install or cleared app data shows the dialog.
        boolean isFirstStart = preferences.getBoolean("FIRST_START", true);
        if (isFirstStart) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            TextView title = new TextView(MainActivity.this);
            title.setText(Html.fromHtml("<font color='#008b8b'>隐私协议</font>"));

            title.setPadding(0, 30, 0, 15);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(18);
            title.setTextColor(Color.BLACK);

            SpannableStringBuilder text = new SpannableStringBuilder("请务必仔细阅读");
            SpannableString ysSS = new SpannableString("《隐私政策》");
            // The link and color spans cover the whole bracketed string, from 0 to its length, and
            // use exclusive flags so the text appended after it stays plain.
            ysSS.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YsUrl));
                    MainActivity.this.startActivity(intent);
                }
            }, 0, ysSS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ysSS.setSpan(new ForegroundColorSpan(Color.parseColor("#008b8b")), 0, ysSS.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(ysSS);
            text.append("如果您同意该协议，请点击“同意”按钮，开始接受我们的服务");

            TextView message = new TextView(this);
            // Without LinkMovementMethod, taps would not reach the ClickableSpan.
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setText(text);
            message.setPadding(40, 0, 40, 0);
            message.setTextSize(16);
            message.setLineSpacing(8, 1);
            message.setTextColor(Color.parseColor("#5C5C5C"));

            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(30);
            drawable.setColor(Color.WHITE);

            // Not cancelable, so Back or an outside tap cannot close the dialog without a choice.
            builder.setCustomTitle(title)
                    .setView(message)
                    .setCancelable(false)
                    .setPositiveButton("同意", (dialog, which) -> {
                        // Stored before WebActivity starts, so later launches take the delayed
                        // path.
                        preferences.edit().putBoolean("FIRST_START", false).apply();
                        startActivity(new Intent(MainActivity.this, WebActivity.class));
                        finish();
                    })
                    .setNeutralButton("拒绝", (dialog, which) -> finish());
            Dialog dialog = builder.create();
            // The window only exists after create(), and the rounded white drawable must be set
            // before show().
            dialog.getWindow().setBackgroundDrawable(drawable);
            dialog.show();
        } else {
            // On this path the stored value is already false, so this write leaves it unchanged.
            preferences.edit().putBoolean("FIRST_START", false).apply();
            // Short splash delay before opening the web view
            handler.postDelayed(() -> {
                startActivity(new Intent(MainActivity.this, WebActivity.class));
                finish();
            },2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving with Back during the splash delay must not open WebActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
