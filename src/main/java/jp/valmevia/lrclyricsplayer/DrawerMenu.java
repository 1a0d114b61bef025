/*
 * Fills the side drawer with a program list and three buttons: settings, shuffle and playlist
 * creation. init must run once after inflation with the hosting BaseActivity as context; it closes
 * the drawer, attaches an AdapterProgram to the list and wires the buttons. The other public
 * methods forward to that adapter. The playlist dialog reports back through onPlayListAdd, and
 * shuffling reorders ListProgram before the list is reloaded.
 */
package jp.valmevia.lrclyricsplayer;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.valmevia.lrclyricsplayer.adapter.AdapterProgram;
import jp.valmevia.lrclyricsplayer.dialog.DialogPlayList;
import jp.valmevia.lrclyricsplayer.utility.ListProgram;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

public class DrawerMenu extends LinearLayout implements View.OnClickListener, DialogPlayList.OnDialogPlayList
{
    // シャッフルの場合のディレイ用
    private Handler handlerShuffle;


    // コンストラクタ
    public DrawerMenu(Context context, AttributeSet attrs) { super(context, attrs); }


    /**
     * 初期化
     */
    public void init(Context context)
    {
        // ドロワー閉じる
        DrawerLayout drawer = (DrawerLayout)((BaseActivity)context).findViewById(R.id.drawerLeft);
        drawer.closeDrawers();
        // Dims the content behind the open drawer with semi-transparent black.
        drawer.setScrimColor(0x40000000);
        //インスタンス生成
        RecyclerView list = (RecyclerView)findViewById(R.id.listProgram);
        list.setAdapter(new AdapterProgram());
        list.setLayoutManager(new LinearLayoutManager(context));

        //リスナーセット
        findViewById(R.id.buttonPreference).setOnClickListener(this);
        findViewById(R.id.buttonShuffle).setOnClickListener(this);
        findViewById(R.id.buttonPlayList).setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        RecyclerView list = (RecyclerView)findViewById(R.id.listProgram);
        // Lets the adapter release what it holds for the list before the view leaves the window.
        getAdapter().release(list);
        super.onDetachedFromWindow();
    }


    /**
     * Both helpers look the list up on each call, so they work only after inflation, and
     * getAdapter only after init has set the adapter.
     */
    private RecyclerView getView() { return (RecyclerView)findViewById(R.id.listProgram); }
    private AdapterProgram getAdapter() { return (AdapterProgram)getView().getAdapter(); }


    /**
     * リスナーセット
     * @param listener リスナー
     */
    public void setNotify(AdapterProgram.OnSelectProgram listener)
    {
        getAdapter().setNotify(listener);
    }

    /**
     * データセット
     */
    public void setProgram()
    {
        getAdapter().setProgram(getView());
    }


    /**
     * INDICATORセット
     * @param index 設定値
     */
    public void setIndicator(int index)
    {
        getAdapter().setIndicator(getView(), index);
    }





    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id) {
            case R.id.buttonPreference:
                preference();
                break;
            case R.id.buttonShuffle:
                shuffle();
                break;
            case R.id.buttonPlayList:
                playList();
                break;
            default:
                break;
        }
    }




    /**
     * プレイリスト生成ダイアログ
     */
    private void playList()
    {
        new DialogPlayList(
                getContext(),
                R.layout.dialog_library_create,
                R.string.dialog_playlist_title,
                this);
    }
    @Override
    public void onPlayListAdd(String name, boolean all)
    {
        // all copies every file into the named playlist; otherwise only the items the adapter
        // currently holds are added.
        Context c = getContext();
        // プレイリストへ追加
        if (all) {
            // 全ファイルを対象
            MediaPlayList.copy(c, name);
        } else {
            // 表示されているファイルを対象
            MediaPlayList.put(c, name, getAdapter().getCurrent());
        }
    }




    /**
     * シャッフル
     */
    private void shuffle()
    {
        // The Handler binds to the thread calling shuffle, the UI thread, so the work posted from
        // the worker thread runs back on the UI thread, where the adapter may be touched.
        handlerShuffle = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                handlerShuffle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Shuffles and flushes the shared list before reloading, so the adapter
                        // reads the new order; the first entry is then selected.
                        ListProgram.shuffle();
                        ListProgram.flush();
                        // 更新
                        getAdapter().setProgram(getView());
                        getAdapter().select(0);
                        handlerShuffle = null;
                    }
                }, 50);
            }
        });
        thread.start();
    }





    /**
     * 設定画面
     */
    private void preference()
    {
        ((BaseActivity)getContext()).preference();
    }
}
