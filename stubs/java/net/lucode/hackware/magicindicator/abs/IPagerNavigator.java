// Stand-in for MagicIndicator's navigator interface (net.lucode.hackware.magicindicator), which no
// registry serves: the members the project's navigator and indicator use.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();
}
