package jp.valmevia.lrclyricsplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/********************************************************************
 * プレイヤーページフラグメント
 ********************************************************************/
public class PagePlayer extends Fragment
{
    /**
     * ビュー生成
     * @param inflater the LayoutInflater object that can be used to inflate
     * @param container the parent view that the fragment's UI should be attached to
     * @param savedInstanceState a Bundle
     * @return ビュー
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // init runs on every view creation; onDestroyView releases the same view.
        View v = inflater.inflate(R.layout.page_player, container, false);
        Interface viewInterface = (Interface)v.findViewById(R.id.viewInterface);
        viewInterface.init(getContext());
        return v;
    }

    @Override
    public void onDestroyView()
    {
        // getView is null when no view was created; release runs before super while the view is
        // still available.
        View v = getView();
        if (v != null) {
            Interface viewInterface = (Interface)v.findViewById(R.id.viewInterface);
            if (viewInterface != null) viewInterface.release();
        }
        super.onDestroyView();
    }
}
