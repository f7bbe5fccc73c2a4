// Stand-in for SimplifySpan (not served here): a piece of text with its own colour, size (in dp)
// and click.
package cn.iwgang.simplifyspan.unit;

public class SpecialTextUnit {
    private final String text;
    private Integer textColor;
    private float textSize;
    private SpecialClickableUnit clickableUnit;

    public SpecialTextUnit(String text) {
        this.text = text == null ? "" : text;
    }

    public SpecialTextUnit setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SpecialTextUnit setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public SpecialTextUnit setClickableUnit(SpecialClickableUnit clickableUnit) {
        this.clickableUnit = clickableUnit;
        return this;
    }

    public String getText() {
        return text;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public SpecialClickableUnit getClickableUnit() {
        return clickableUnit;
    }
}
