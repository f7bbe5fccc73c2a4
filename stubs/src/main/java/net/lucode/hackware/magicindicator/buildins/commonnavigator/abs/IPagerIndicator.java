// Stand-in for MagicIndicator (not served here): the mark of a CommonNavigator that follows the
// pager under its titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The places of the titles, given again after each layout. */
    void onPositionDataProvide(List<PositionData> positions);
}
