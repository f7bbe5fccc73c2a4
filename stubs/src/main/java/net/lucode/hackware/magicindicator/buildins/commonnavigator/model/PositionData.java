// Stand-in for MagicIndicator (not served here): where a title sits in the navigator, and where its
// text sits within it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

public class PositionData {
    public int left;
    public int right;
    public int contentLeft;
    public int contentRight;
}
