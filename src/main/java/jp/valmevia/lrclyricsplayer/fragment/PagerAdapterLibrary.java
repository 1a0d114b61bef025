/*
 * Supplies the library pager's tabs from the array resource tab_library, whose items serve both as
 * tab titles and, through their resource IDs, as the choice of each page's kind. Album, artist and
 * genre items get a PageLibrary given that ID as "id", and the playlist item gets a PagePlayList.
 */
package jp.valmevia.lrclyricsplayer.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import jp.valmevia.lrclyricsplayer.R;

public class PagerAdapterLibrary extends FragmentPagerAdapter{
	private String[] tab;
	private int[] id;

	public PagerAdapterLibrary(FragmentManager fm, ViewPager v) {
		super(fm);
		tab = v.getResources().getStringArray(R.array.tab_library);
		// The same array is read again as a typed array to get each item's resource ID, 0 when the
		// item is not a reference; e.g. an item of @string/genre gives R.string.genre.
		TypedArray array = v.getResources().obtainTypedArray(R.array.tab_library);
		id=new int[array.length()];
		for(int i=0;i< array.length();++i){
			id[i]=array.getResourceId(i, 0);
		}
		array.recycle();
	}

	@Override
	public  Fragment getItem(int position){
		Fragment fragment=null;
		switch(id[position]){
			case R.string.album:
			case R.string.artist:
			case R.string.genre:{
			fragment=new PageLibrary();
			Bundle b=new Bundle();
			b.putInt("id", id[position]);
			fragment.setArguments(b);
		}break;
			case R.string.playlist:{
				fragment=new PagePlayList();
			}
		}
		return  fragment;
	}

	@Override
	public  int getCount(){
		return tab.length;
	}

	@Override
	public CharSequence getPageTitle(int i){
		return tab[i];
	}
}
