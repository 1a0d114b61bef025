/*
 * Hosts the library screen: a tab pager of library and playlist pages, a loading dialog shown
 * while they build, and static registries through which pages and other code exchange
 * notifications. onCreateView starts a MediaStore audio observer when storage may be read, shows
 * the loading dialog and builds the pager about 100 ms later on the main thread. Observed media
 * changes fan out to every registered CallbackUriChange. Pages finish by calling decide or
 * setPlaylist and then close, whose back-stack pop leads to onDestroy reporting those flags to
 * OnCloseLibrary. The static registries are emptied in onDestroy, so each new instance starts with
 * none registered.
 */
package jp.valmevia.lrclyricsplayer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.dialog.DialogLoading;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.types.CallbackFlush;
import jp.valmevia.lrclyricsplayer.utility.ListLibrary;
import jp.valmevia.lrclyricsplayer.utility.ListPlayList;
import jp.valmevia.lrclyricsplayer.utility.UriObserver;

public class FragmentLibrary
		extends Fragment
		implements UriObserver.OnChangeUriListener{
	public interface OnCloseLibrary{
		void onCloseLibrary(boolean isDecide, boolean isPlayList);
	}
	public interface CallbackUriChange{
		void onUriChange();
	}
	public interface OnPlayListFlush{
		void onPlayListFlush(Context context);
	}
	/**
	 * Static so dismissProgress can reach it from pages that hold no reference to this fragment;
	 * PagePlayList calls it once its list is built or when storage permission is missing.
	 */
	private static DialogLoading dialogLoad;

	private static List<CallbackUriChange>callbackUriChange = new ArrayList<>();
	private static List<CallbackFlush>callbackFlush = new ArrayList<>();
	private static OnPlayListFlush callbackPlayListFlush;

	/**
	 * Static, so a later setInterface on any instance replaces it; it is cleared after one report.
	 */
	private static OnCloseLibrary  callbackClose;
	/**
	 * Set by a page's Decide button and read only in onDestroy, where it becomes isDecide.
	 */
	private  boolean decide;
	private  boolean playlist;
	private  UriObserver observer;

	private  View viewLayout;

	public static void addInterfaceFlush(CallbackFlush callback){
		callbackFlush.add(callback);
	}

	public static void flush(CallbackFlush c){
		if(callbackFlush !=null){
			for(CallbackFlush callback : callbackFlush){
				callback.onFlush(c);
			}
		}
	}

	public static void addInterfaceUriChange(CallbackUriChange callback){
		callbackUriChange.add(callback);
	}

	public static void setInterfacePlaylist(OnPlayListFlush callback){
		callbackPlayListFlush =callback;
	}

	public static void flushPlayList(Context context){
		if(callbackPlayListFlush !=null){
			callbackPlayListFlush.onPlayListFlush(context);
		}
	}

	public FragmentLibrary(){
	}

	public void setInterface(OnCloseLibrary callback){
		callbackClose =callback;
	}

	@Nullable
	@Override
	public  View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState){
		int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if(permissionCheck==PackageManager.PERMISSION_GRANTED){
			// A view made again replaces the observer of the view before it.
			if(observer!=null) observer.unregister();
			observer = new UriObserver(getContext(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FragmentLibrary.this);
		}

		dialogLoad = new DialogLoading(getContext());
		dialogLoad.show();

		View view = inflater.inflate(R.layout.fragment_library, container, false);
		viewLayout = view;


		// The Handler binds to the thread running onCreateView, so although the extra thread posts
		// it, content runs on the main thread after the 100 ms delay, once the view has been
		// returned.
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable(){
			@Override
			public  void run(){
				handler.postDelayed(new Runnable(){
					@Override
					public  void run(){
						content(viewLayout);
					}
				}, 100);
			}
		});
		thread.start();

		return view;
	}

	private  void content(View view){
		TabLayout tabLayout = (TabLayout)view.findViewById(R.id.tabLayoutLibrary);
		ViewPager pager = (ViewPager)view.findViewById(R.id.pagerLibrary);

		Context context = getContext();
		PagerAdapterLibrary adapter
				= new PagerAdapterLibrary(getChildFragmentManager(), pager);
		pager.setAdapter(adapter);
		tabLayout.setupWithViewPager(pager);

		// Keeps up to four pages on each side of the current one alive, so with a handful of tabs
		// none is destroyed and rebuilt while swiping.
		pager.setOffscreenPageLimit(4);

		ListLibrary.open(context);
		ListLibrary.delete();
		ListPlayList.open(context);
		ListPlayList.delete();

	}

	public static void dismissProgress(){
		if(dialogLoad !=null){
			dialogLoad.dismiss();
		}
	}

	public  void close(){
		getFragmentManager().popBackStack();
	}

	@Override
	public void onDestroy(){
		DEBUG.out("FragmentLibrary onDestroy");
		ListPlayList.close();
		ListLibrary.close();

		if(observer!=null){
			observer.unregister();
		}



		// isRemoving is true only when this fragment itself is being removed, as after close pops
		// the back stack, so a destroy for any other reason does not report a close.
		if(isRemoving()){
			if(callbackClose !=null){
				callbackClose.onCloseLibrary(decide, playlist);
				callbackClose =null;
			}
		}

		// Pages register here each time their view is created, so the lists are emptied to stop
		// them receiving notices after this host is gone.
		callbackUriChange.clear();
		callbackFlush.clear();
		callbackPlayListFlush = null;
		dialogLoad = null;
		observer = null;
		viewLayout = null;
		super.onDestroy();
	}

	public  void decide(){
		decide=true;
	}

	public void setPlaylist(){
		playlist=true;
	}

	@Override
	public  void onChangeUri() {
		if(callbackUriChange!=null){
			// Each PageLibrary re-queries its group cursor and rebuilds its adapter here;
			// PagePlayList ignores the notice.
			for(CallbackUriChange callback : callbackUriChange){
				callback.onUriChange();
			}
		}
	}

	private static class LoadProgress extends AsyncTask<Void, Void, Void>{
		public Context context;

		public LoadProgress(Context c){
			context=c;
		}

		@Override
		protected void onPreExecute(){
			dialogLoad = new DialogLoading(context);
			dialogLoad.show();
		}

		@Override
		protected Void doInBackground(Void... params){
			return null;
		}

		@Override
		protected  void onPostExecute(Void dialog){
			context=null;
		}
	}

}
