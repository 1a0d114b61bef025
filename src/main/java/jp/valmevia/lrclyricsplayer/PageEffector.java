package jp.valmevia.lrclyricsplayer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/********************************************************************
 * エフェクターページフラグメント
 ********************************************************************/
public class PageEffector extends Fragment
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
        // The effector view is initialised from saved settings each time this page's view is
        // created.
        View v = inflater.inflate(R.layout.page_effector, container, false);
        Effector effector = (Effector)v.findViewById(R.id.viewEffector);
        effector.init(getContext());
        return v;
    }
}
