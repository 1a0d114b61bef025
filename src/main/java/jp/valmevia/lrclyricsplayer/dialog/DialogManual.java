/*
 * Builds and shows a dialog holding a WebView that loads a bundled HTML manual from the app
 * assets. The constructor calls show() itself, so creating an instance is enough to display it.
 */
package jp.valmevia.lrclyricsplayer.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import java.util.Locale;

import jp.valmevia.lrclyricsplayer.R;

/**
 * マニュアル表示ダイアログ
 */
public class DialogManual extends AlertDialog.Builder {

	private static final String URL = "file:///android_asset/manual.html";
	private static final String URL_EN = "file:///android_asset/manual_en.html";

	public DialogManual(Context c) {
		super(c, R.style.Theme_DialogManual);

		// ビューの作成
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent because setView hands the view to the dialog, which supplies the
		// container.
		View view = inflater.inflate(R.layout.dialog_manual, null);

		// 言語の取得
		Locale locale = Locale.getDefault();
		String url;
		// Locale.JAPAN is ja_JP exactly, so a device set to Japanese without a country, or with
		// another region, gets the English page.
		if (locale.equals(Locale.JAPAN)) {
			url = URL;
		} else {
			url = URL_EN;
		}

		// マニュアルページを表示
		WebView web = (WebView)view.findViewById(R.id.webManual);
		web.loadUrl(url);

		// ページ全体を表示するように設定
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(false);

		// ダイアログを表示
		setView(view);
		show();
	}
}
