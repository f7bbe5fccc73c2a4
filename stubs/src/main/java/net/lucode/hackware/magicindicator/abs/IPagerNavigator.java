// Stand-in for MagicIndicator (not served here): what a MagicIndicator shows and forwards the
// pager's page events to.
package net.lucode.hackware.magicindicator.abs;

/**
 * Unlike the library's interface, this one has no onDetachFromMagicIndicator or
 * notifyDataSetChanged.
 */
public interface IPagerNavigator {
    /** Called once the navigator has been put into its MagicIndicator. */
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
