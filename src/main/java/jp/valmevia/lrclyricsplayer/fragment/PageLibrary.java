/*
 * One library tab, showing the MediaStore audio collection grouped by genre, artist or album in an
 * ExpandableListView. The grouping is chosen by the string resource ID passed as argument "id".
 * The view is built about 100 ms after creation on the main thread. The page registers with
 * FragmentLibrary so that media changes re-query the same grouping and rebuild the adapter. A long
 * press while any group or child is ticked opens a playlist dialog whose onPlayListAdd adds the
 * ticked entries to the named playlist, while the Decide and Cancel buttons report back to the
 * parent FragmentLibrary and close it.
 */
package jp.valmevia.lrclyricsplayer.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryAlbum;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryArtist;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryBase;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryGenre;
import jp.valmevia.lrclyricsplayer.dialog.DialogPlayList;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.utility.MediaLibrary;

public class PageLibrary extends Fragment
	implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		DialogPlayList.OnDialogPlayList, FragmentLibrary.CallbackUriChange {
	/**
	 * One of R.string.genre, R.string.artist or R.string.album, as set by PagerAdapterLibrary; any
	 * other value leaves the list without an adapter and makes onUriChange return early.
	 */
	private int id;

	@Nullable
	@Override
	public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		id = getArguments().getInt("id");
		View v=inflater.inflate(R.layout.page_library, container, false);
		// Registered on every view creation; the parent clears the whole registry in its
		// onDestroy.
		FragmentLibrary.addInterfaceUriChange(this);
		prepare(v);
		return v;
	}

	private void prepare(final View v){
		int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// Without read permission only Cancel is wired, so the user can still leave while the list
		// stays empty.
		if(permissionCheck != PackageManager.PERMISSION_GRANTED){
			v.findViewById(R.id.buttonCancel).setOnClickListener(this);
			return;
		}

		final Handler handler=new Handler();
		Thread thread=new Thread(new Runnable() {
			@Override
			public  void run(){
				// The Handler was made on the calling main thread, so contentView runs there 100
				// ms later, after onCreateView has returned the view.
				handler.postDelayed(new Runnable() {
					@Override
					public  void run(){
						contentView(v);
					}
				}, 100);
			}
		});
		thread.start();
	}

	private void contentView(View v){
		Context context = getContext();
		ExpandableListView list = (ExpandableListView)v.findViewById(R.id.listLibrary);
		AdapterTreeLibraryBase adapter;

		switch(id){
			case R.string.genre:{
				adapter=adapterGenre(context);
			}break;

			case R.string.artist:{
				adapter=adapterArtist(context);
			}break;

			case R.string.album:{
				adapter=adapterAlbum(context);
			}break;

			// An unknown id returns before any listener is set, so the buttons stay inactive.
			default: return;
		}
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		list.setLongClickable(true);
		list.setOnItemLongClickListener(this);
		v.findViewById(R.id.buttonDecide).setOnClickListener(this);
		v.findViewById(R.id.buttonCancel).setOnClickListener(this);
		v.findViewById(R.id.buttonReset).setOnClickListener(this);

		StateListDrawable sl=new StateListDrawable();
		// Transparent when not pressed and the app's focus colour when pressed, in place of the
		// default list highlight.
		sl.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));
		sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(P.color.mainFocus));
		list.setSelector(sl);




	}

	private ExpandableListView getContentView(){
		View view=getView();
		return (view==null)?null:(ExpandableListView)view.findViewById(R.id.listLibrary);
	}

	/**
	 * Null before contentView has set an adapter or once the view is gone, so every caller checks
	 * it.
	 */
	private  AdapterTreeLibraryBase getAdapter(){
		ExpandableListView list=getContentView();
		return (list==null)?null:(AdapterTreeLibraryBase)list.getExpandableListAdapter();
	}

	@Override
	public void onDestroyView(){
		AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			adapter.release();
		}

		super.onDestroyView();
	}

	@Override
	public  void onClick(View v){
		int id=v.getId();
		switch(id){
			case R.id.buttonCancel:{
				cancel();
			}break;
			case R.id.buttonDecide:{
				decide();
			}break;
			case R.id.buttonReset:{
				reset();
			}break;
		}
	}

	private void decide(){
		((FragmentLibrary)getParentFragment()).decide();
		cancel();
	}

	private  void cancel(){
		((FragmentLibrary)getParentFragment()).close();
	}

	private  void reset(){
		AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			adapter.reset();
		}
	}


	private AdapterTreeLibraryArtist adapterArtist(Context context){
		Cursor cursor = MediaLibrary.artistGroup(context);

		String[] childFrom = new String[] {
				"title",
		};
		int[] childTo = new int[] {
				R.id.textChild1
		};

		// groupFrom names cursor columns and groupTo the views they fill, pair by pair; here each
		// group's "artist" goes into textGroup1 and each child's "title" into textChild1.
		String[] groupFrom = new String[] {
						"artist",
		};
		int[] groupTo = new int[] {
				R.id.textGroup1
		};

		return new AdapterTreeLibraryArtist(
				context,
				cursor,
				R.layout.item_library_group,
				groupFrom,
				groupTo,
				R.layout.item_library_child,
				childFrom,
				childTo
		);
	}

	private AdapterTreeLibraryAlbum adapterAlbum(Context context){
		Cursor cursor = MediaLibrary.albumGroup(context);

		String[] childFrom = new String[] {
				"title",
		};
		int[] childTo = new int[] {
				R.id.textChild1
		};

		// Three group columns map in order onto two text views and the album art image view.
		String[] groupFrom = new String[] {
				"album",
				"artist",
				"album_art",
		};
		int[] groupTo = new int[] {
				R.id.textGroup1,
				R.id.textGroup2,
				R.id.imageItemAlbumArt
		};

		return new AdapterTreeLibraryAlbum(
				context,
				cursor,
				R.layout.item_library_group,
				groupFrom,
				groupTo,
				R.layout.item_library_child,
				childFrom,
				childTo
		);
	}

	private AdapterTreeLibraryGenre adapterGenre(Context context){
		Cursor cursor = MediaLibrary.genreGroup(context);

		String[] childFrom = new String[] {
				"title",
				"artist",
		};
		int[] childTo = new int[] {
				R.id.textChild1,
				R.id.textChild2,
		};

		String[] groupFrom = new String[] {
				"name",
		};
		int[] groupTo = new int[] {
				R.id.textGroup1
		};

		return new AdapterTreeLibraryGenre(
				context,
				cursor,
				R.layout.item_library_group,
				groupFrom,
				groupTo,
				R.layout.item_library_child,
				childFrom,
				childTo
		);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id){
		AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			// The dialog opens only while something is ticked, since onPlayListAdd works on the
			// ticked entries.
			if(adapter.isCheckedGroup()||adapter.isCheckedChild()){
				new DialogPlayList(getContext(), R.layout.dialog_library_create
						, R.string.dialog_playlist_title, this, false);
			}
		}

		// Returning false reports the long click as not consumed.
		return false;
	}

	public  void onPlayListAdd(String name, boolean add){
		Context context=getContext();
		AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			adapter.addToPlaylist(context, name);
			// After adding, ticks are cleared and FragmentLibrary passes the change to whatever
			// playlist listener was set through setInterfacePlaylist.
			reset();
			FragmentLibrary.flushPlayList(context);
		}
	}

	public  void onUriChange(){

		Context context = getContext();

		// getContext returns null while the page is detached from its host, and no query can run
		// without it.
		if(context==null){
			Log.e("PageLibrary", "onUriChange : context null");
			return;
		}

		Cursor cursor;
		// Re-runs the same query contentView used for this id, so the rebuilt tree keeps its
		// grouping.
		switch(id){
			case R.string.genre:{
				cursor=MediaLibrary.genreGroup(context);
			}break;
			case R.string.artist:{
				cursor=MediaLibrary.artistGroup(context);
			}break;
			case R.string.album:{
				cursor=MediaLibrary.albumGroup(context);
			}break;
			default:return;
		}
		final AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			adapter.rebuild(context, cursor);
		}else if(cursor!=null){
			// No list to take the cursor yet, or any more.
			cursor.close();
		}
	}
}
