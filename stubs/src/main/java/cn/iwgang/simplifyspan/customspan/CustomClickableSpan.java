// Stand-in for SimplifySpan (not served here): the span of a clickable unit; a tap on it calls the
// unit's listener. It leaves the text's colour to the unit and draws no underline.
package cn.iwgang.simplifyspan.customspan;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;

public class CustomClickableSpan extends ClickableSpan {
    private final SpecialClickableUnit unit;

    public CustomClickableSpan(SpecialClickableUnit unit) {
        this.unit = unit;
    }

    @Override
    public void onClick(View widget) {
        if (unit.getListener() != null) {
            TextView textView = widget instanceof TextView ? (TextView) widget : unit.getTextView();
            unit.getListener().onClick(textView, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }
}
