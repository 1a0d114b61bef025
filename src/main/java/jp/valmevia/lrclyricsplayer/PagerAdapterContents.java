/*
 * Supplies the two pages of the main pager: the player at position 0 and the effector at 1. It
 * also listens to the same pager, locking the side drawer closed whenever the effector page is
 * selected and unlocking it on the player page. Both fragments are created once in the constructor
 * and handed out by getItem.
 */
package jp.valmevia.lrclyricsplayer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

public class PagerAdapterContents extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
    private static final int PAGES = 2;

    private PagePlayer pagePlayer;
    private PageEffector pageEffector;

    private DrawerLayout drawerLayout;


    /**
     * コンストラクタ
     *
     * @param fm フラグメントマネージャ
     * @param v  ビューページャー
     * @param drawer ドロワー
     */
    public PagerAdapterContents(FragmentManager fm, ViewPager v, DrawerLayout drawer)
    {
        super(fm);
        // ページャーリスナー
        v.addOnPageChangeListener(this);

        // フラグメントインスタンス
        pagePlayer = new PagePlayer();
        pageEffector = new PageEffector();

        // レイアウト
        drawerLayout = drawer;
    }

    /**
     * フラグメントを返す
     *
     * @param position ページポジション
     * @return フラグメント
     */
    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment = null;
        switch (position) {
            // Positions outside 0 and 1 yield null; getCount keeps the pager within that range.
            case 0:
                fragment = pagePlayer;
                break;
            case 1:
                fragment = pageEffector;
                break;
        }
        return fragment;
    }

    /**
     * カウント
     *
     * @return カウント
     */
    @Override
    public int getCount()
    {
        return PAGES;
    }




    /**
     * ページャーリスナー
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    /**
     * エフェクターページではドロワーを鎖錠する
     * @param pos  イベントポジション
     */
    @Override
    public void onPageSelected(int pos)
    {
        switch (pos) {
            case 0:
                lockDrawer(false);
                break;
            case 1:
                lockDrawer(true);
                break;
            default:
                break;
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {}







    /**
     * ドロワー鎖錠
     * @param b 錠する場合true
     */
    private void lockDrawer(boolean b)
    {
        // LOCKED_CLOSED keeps the drawer shut and also blocks the edge swipe that would open it.
        int mode = b ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED :  DrawerLayout.LOCK_MODE_UNLOCKED;
        drawerLayout.setDrawerLockMode(mode);
    }
}
