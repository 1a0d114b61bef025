/*
 * Queries the given URI once and registers itself on the resulting cursor, so any change to that
 * data calls the listener's onChangeUri through the Handler of the constructing thread.
 * Registration happens in the constructor, and unregister detaches and closes the cursor.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

/**
 * URIのデータ変更を監視して通知する
 */
public class UriObserver extends ContentObserver {

    /** 現在のスレッドでハンドラーを作成する */
    public UriObserver(Context context, Uri uri, OnChangeUriListener callback) {
        // new Handler() binds to the calling thread's Looper, so this object must be built on a
        // thread that has one.
        super(new Handler());

        this.callback = callback;
        register(context, uri);
    }

    /** イベントコールバック */
    public interface OnChangeUriListener {
        void onChangeUri();
    }

    /** イベントコールバック */
    OnChangeUriListener callback;

    /** 監視対象URI */
    Cursor cursor;

    @Override
    public void onChange(boolean selfChange) {
        if (callback != null) {
            callback.onChangeUri();
        }
    }

    /** 監視登録 */
    public void register(Context context, Uri uri) {
        cursor = context.getContentResolver().query(
                uri,
                new String[]{"*"}, null, null, null);

        if (cursor != null) {
            cursor.registerContentObserver(this);
        }
    }

    /** 監視解除 */
    public void unregister() {
        if (cursor != null) {
            cursor.unregisterContentObserver(this);
            cursor.close();
        }
    }
}
