// Stand-in for SimplifySpan (not served here): joins plain strings and styled units into one
// SpannableStringBuilder. A clickable unit's TextView is made to pass taps on to its span.
package cn.iwgang.simplifyspan;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.iwgang.simplifyspan.customspan.CustomClickableSpan;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

public class SimplifySpanBuild {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public SimplifySpanBuild append(String text) {
        if (text != null) {
            builder.append(text);
        }
        return this;
    }

    public SimplifySpanBuild append(SpecialTextUnit unit) {
        int start = builder.length();
        builder.append(unit.getText());
        int end = builder.length();
        if (unit.getTextColor() != null) {
            builder.setSpan(new ForegroundColorSpan(unit.getTextColor()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (unit.getTextSize() > 0) {
            builder.setSpan(new AbsoluteSizeSpan(Math.round(unit.getTextSize()), true), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SpecialClickableUnit clickable = unit.getClickableUnit();
        if (clickable != null) {
            builder.setSpan(new CustomClickableSpan(clickable), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView textView = clickable.getTextView();
            if (textView != null) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                if (clickable.getPressBgColor() != null) {
                    textView.setHighlightColor(clickable.getPressBgColor());
                }
            }
        }
        return this;
    }

    public SpannableStringBuilder build() {
        return builder;
    }
}
