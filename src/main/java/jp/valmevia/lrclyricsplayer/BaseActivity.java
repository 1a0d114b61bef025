/*
 * Hosts the app's main screen. On creation it applies the theme and colour palette, then on
 * Android 5.0 and later checks storage permissions; if any is missing it shows a restart screen
 * instead of building the UI. Once permissions are present it clears the fragment back stack,
 * inflates the drawer layout, initialises the drawer menu and attaches a two-page pager. Returning
 * from the settings screen re-applies preferences and theme. permissionCheck records whether the
 * full UI was built, and onDestroy reads it before detaching from Control.
 */
package jp.valmevia.lrclyricsplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.valmevia.lrclyricsplayer.dialog.DialogManual;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.preference.SettingActivity;
import jp.valmevia.lrclyricsplayer.service.Control;
import jp.valmevia.lrclyricsplayer.utility.PagerOverlayAnimation;
import jp.valmevia.lrclyricsplayer.utility.ThemeSelector;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener
{
    // リクエストパーミッション
    private static final int REQUEST_PERMISSION = 1;
    // 設定画面リクエスト
    private static final int REQUEST_SETTING = 1;

    protected boolean permissionCheck;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DEBUG.out("onCreate");

        // テーマを設定
        ThemeSelector.setTheme(this);
        // 色取得
        new P(this);
        // パーミッションチェック
        permissionCheck = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? permissionCheck() : true;
        // Leaves the permission screen set by permissionCheck as the only content; its restart
        // button recreates the activity so the check runs again.
        if (!permissionCheck) return;
        // フラグメント解除
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
        // queued per existing entry.
        for (int i=0; i<fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        // レイアウトセット
        setContentView(R.layout.drawer_layout);
        // ドロワーメニュー初期化
        DrawerMenu drawerMenu = (DrawerMenu)findViewById(R.id.drawerMenu);
        drawerMenu.init(this);
        // レイアウトセット
        DrawerLayout drawerLayout = (DrawerLayout)findViewById(R.id.drawerLeft);
        ViewPager pager = (ViewPager)findViewById(R.id.pagerContents);
        FragmentPagerAdapter adapter = new PagerAdapterContents(getSupportFragmentManager(), pager, drawerLayout);
        pager.setAdapter(adapter);
        // 表示コンテンツは隣のだけでいい
        pager.setOffscreenPageLimit(2);
        // アニメセット
        pager.setPageTransformer(false, new PagerOverlayAnimation());

        // オーバースクロール
        int color1 = P.color.main2;
        int gid = getResources().getIdentifier("overscroll_glow", "drawable", "android");
        int eid = getResources().getIdentifier("overscroll_edge", "drawable", "android");
        // Android5.0未満のみ色を変更する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable g = ContextCompat.getDrawable(this, gid);
            // SRC_IN replaces the drawable's colour with main2 while keeping its alpha shape.
            g.setColorFilter(color1, PorterDuff.Mode.SRC_IN);
            Drawable e = ContextCompat.getDrawable(this, eid);
            e.setColorFilter(color1, PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * onDestroy
     */
    @Override
    protected void onDestroy()
    {
        DEBUG.out("onDestroy");
        // Detaching is skipped during a configuration change or theme restart, where the activity
        // is recreated, and when only the permission screen was shown.
        if (permissionCheck && !ThemeSelector.rebooting() && !isChangingConfigurations()) {
            Control.detachActivity();
        }
        super.onDestroy();
    }


    /**
     * パーミッションチェック
     * @return bool
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean permissionCheck()
    {
        boolean b = requestPermission(REQUEST_PERMISSION, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (!b) {
            // Replaces the content with the permission screen; its restart button is handled by
            // onClick.
            setContentView(R.layout.check_permission);
            findViewById(R.id.buttonRestart).setOnClickListener(this);
        }
        return b;
    }
    /**
     * パーミッションリクエスト
     * @param code リクエストコード
     * @param permission パーミッション
     * @return bool
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPermission(int code, String[]permission)
    {
        List<String> a = new ArrayList<String>();
        for (String p : permission) {
            int c = ContextCompat.checkSelfPermission(this, p);
            if (c != PackageManager.PERMISSION_GRANTED) {
                a.add(p);
            }
        }
        // An empty list means every requested permission is already granted, so no dialog is
        // shown.
        if (a.size() == 0) {
            return true;
        }
        String p[] = a.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, p, code);
        // false means the system dialog was opened; its answer arrives later through
        // onRequestPermissionsResult, not as this value.
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == REQUEST_PERMISSION) {
            int i = 0;
            // permissions and grantResults are parallel arrays, so i walks both; results are only
            // logged, and the UI is built only after the user presses restart.
            for (String p : permissions) {
                DEBUG.out(p, grantResults[i++]);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    // 確認ボタン
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(this, MainActivity.class);
        // Starting a fresh MainActivity re-runs onCreate and with it the permission check.
        finish();
        startActivity(intent);
    }






    /**
     * フラグメント
     */
    /**
     * フラグメントを変更
     * @param f フラグメント
     */
    public void changeFragment(Fragment f)
    {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> list = fm.getFragments();
        // Compares exact classes, so a fragment of the same class already held makes the call a
        // no-op; the null checks cover a null list and empty slots.
        if (list != null) for (int i=0; i<list.size(); i++) {
            if (list.get(i) != null && list.get(i).getClass() == f.getClass()) return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, f);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Added to the back stack so Back returns to the previous fragment; onCreate pops these
        // entries on the next start.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    public void preference()
    {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivityForResult(intent, REQUEST_SETTING);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every return from settings regardless of resultCode, pushing preferences to the
        // player view before changing the theme.
        if (requestCode == REQUEST_SETTING) {
            changePreference();
            changeTheme();
        }
    }
    private void changePreference()
    {
        Interface v = (Interface)findViewById(R.id.viewInterface);
        v.changePreference();
    }
    private void changeTheme()
    {
        ThemeSelector.changeTheme(this);
    }





    /**
     * オプションメニュー
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_manual:
                new DialogManual(this);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
