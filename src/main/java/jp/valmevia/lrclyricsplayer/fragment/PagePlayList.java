/*
 * The playlist tab lists playlists as groups and their tracks as children in an
 * ExpandableListView, and lets the user delete ticked playlists or tracks. Its view is built about
 * 100 ms after creation on the main thread. It is the page that dismisses FragmentLibrary's
 * loading dialog, either once its list is ready or at once when storage may not be read. A long
 * press with anything ticked opens a confirm dialog, after which onDialogDecide deletes whole
 * playlists first, then single tracks of the rest, and re-queries the groups. Decide marks the
 * parent's result as a playlist choice and closes the library.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreeLibraryBase;
import jp.valmevia.lrclyricsplayer.adapter.AdapterTreePlayList;
import jp.valmevia.lrclyricsplayer.dialog.DialogConfirm;
import jp.valmevia.lrclyricsplayer.include.P;
import jp.valmevia.lrclyricsplayer.types.Hash;
import jp.valmevia.lrclyricsplayer.utility.MediaPlayList;

public class PagePlayList extends Fragment
		implements View.OnClickListener, AdapterView.OnItemLongClickListener
		, DialogConfirm.OnDialogNotify, FragmentLibrary.CallbackUriChange{
	@Nullable
	@Override
	public  View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.page_playlist, container, false);
		FragmentLibrary.addInterfaceUriChange(this);
		prepare(v);
		return v;
	}

	@Override
	public  void onViewCreated(View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

	}

	private void prepare(final View v){
		int permissionCheck = ContextCompat.checkSelfPermission(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if(permissionCheck != PackageManager.PERMISSION_GRANTED){
			v.findViewById(R.id.buttonCancel).setOnClickListener(this);
			// The loading dialog is dismissed here as well, since contentView, which normally does
			// it, will not run.
			FragmentLibrary.dismissProgress();
			return;
		}

		final Handler handler=new Handler();
		Thread thread=new Thread(new Runnable() {
			@Override
			public  void run(){
				// The Handler was made on the main thread, so contentView runs there 100 ms later,
				// after onCreateView has returned.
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
		Cursor cursor = MediaPlayList.group(context);
		AdapterTreeLibraryBase adapter = new AdapterTreePlayList(
				context,
				cursor,
				R.layout.item_library_group,
				new String[]{"name"},
				new int[]{R.id.textGroup1},
				R.layout.item_library_child,
				new String[]{"title", "artist"},
				new int[]{R.id.textChild1, R.id.textChild2}
		);

		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		list.setLongClickable(true);
		list.setOnItemLongClickListener(this);
		v.findViewById(R.id.buttonDecide).setOnClickListener(this);
		v.findViewById(R.id.buttonCancel).setOnClickListener(this);
		v.findViewById(R.id.buttonReset).setOnClickListener(this);

		StateListDrawable sl=new StateListDrawable();
		sl.addState(new int[]{-android.R.attr.state_pressed}, new ColorDrawable(Color.TRANSPARENT));
		sl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(P.color.mainFocus));
		list.setSelector(sl);

		// Dismissal waits until the adapter is set, so the loading dialog covers the delayed
		// build.
		FragmentLibrary.dismissProgress();
	}

	private ExpandableListView getContentView(){
		View view=getView();
		return (view==null)?null:(ExpandableListView)view.findViewById(R.id.listLibrary);
	}

	private AdapterTreeLibraryBase getAdapter(){
		ExpandableListView list=getContentView();
		return (list==null)?null:(AdapterTreeLibraryBase)list.getExpandableListAdapter();
	}

	@Override
	public void onDestroyView(){
		ExpandableListView list=getContentView();
		AdapterTreeLibraryBase adapter=getAdapter();
		list.setOnItemLongClickListener(null);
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
		((FragmentLibrary)getParentFragment()).setPlaylist();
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

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
		AdapterTreeLibraryBase adapter=getAdapter();
		if(adapter!=null){
			if(adapter.isCheckedGroup()||adapter.isCheckedChild()){
				new DialogConfirm(getContext(), R.layout.dialog_confirm
						, R.string.dialog_remove_playlist_confirm
						, R.string.dialog_remove_playlist, this);
			}
		}

		// Returning false reports the long click as not consumed.
		return false;
	}

	@Override
	public void onDialogDecide(){
		// Posted so the deletions run after the current message, on the thread whose Looper this
		// Handler is bound to.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Context context = getContext();
				AdapterTreePlayList adapter = (AdapterTreePlayList)getAdapter();
				List<String> plist;
				Hash<List<Integer>> clist;
				if(adapter!=null){
					plist=adapter.getCheckedGroup();
					clist=adapter.getCheckedChild(getContext());
					// A ticked playlist is deleted whole and its key dropped from clist, so its
					// ticked tracks are not removed a second time; e.g. with "A" ticked and its
					// tracks 3 and 5 ticked, plus track 2 of "B" ticked, "A" goes whole and then
					// only track 2 of "B" is removed.
					for(String pl : plist){
						MediaPlayList.remove(context, pl);
						clist.remove(pl);
					}

					// clist maps each remaining playlist name to the ticked track values passed to
					// MediaPlayList.remove.
					for(Object key : clist.keySet()){
						String pl=(String)key;
						List<Integer> track=clist.get(key);
						for(int t : track){
							MediaPlayList.remove(context, pl, t);
						}
					}

					// A fresh group cursor, so the tree shows only the playlists left after
					// deletion.
					Cursor cursor = MediaPlayList.group(context);
					adapter.rebuild(context, cursor);
					// The ticked entries are gone, so their ticks in ListPlayList go too.
					adapter.reset();
				}
			}
		});
	}

	@Override
	public void onDialogCancel(){
	}

	@Override
	public void onUriChange(){
	}
}
