/*
 * Shows a full-screen popup that lists the readable subdirectories of a path so the user can walk
 * the tree and pick one directory. The constructor inflates the layout, wires the list and the
 * three buttons to this object and shows the popup, then calls refresh to fill the title and the
 * list. Tapping a row or the parent button calls refresh again with a new path, which replaces
 * current and the adapter. The decide button hands current to the listener and closes the popup.
 * onDismiss clears the view and listener references, so an instance is not reused once it has
 * closed.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

import jp.valmevia.lrclyricsplayer.R;

@SuppressWarnings({"unused", "unchecked"})
public class PopupDirChooser extends PopupBase
	implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	// Label of the first row when the directory has a parent; onItemClick compares the tapped
	// label with it to map that row to getParentFile instead of to a child.
	private static final String PARENT_DIR = "..";
	private static final String ROOT_DIR   = "/";
	private static final String FS         = File.separator;

	private PopupWindow popup;
	private int         item;
	private TextView    title;
	private ListView    listView;
	// Directory being shown. refresh assigns it before checking that the path exists, and decide
	// reports it as the chosen directory.
	private File        current;
	private Listener    listener;

	public PopupDirChooser(String path, View view, @LayoutRes int res, @LayoutRes int item)
	{
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View           layout   = inflater.inflate(res, null);

		this.popup = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		this.item = item;
		title = layout.findViewById(R.id.textFileTitle);
		listView = layout.findViewById(R.id.listFile);
		listView.setOnItemClickListener(this);
		layout.findViewById(R.id.buttonDecide).setOnClickListener(this);
		layout.findViewById(R.id.buttonCancel).setOnClickListener(this);
		layout.findViewById(R.id.buttonParent).setOnClickListener(this);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		popup.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
		refresh(path, view.getContext());
	}

	@Override
	public void onDismiss()
	{
		title = null;
		listView = null;
		listener = null;
		popup = null;
	}

	public void dismiss()
	{
		if (popup != null) {
			popup.dismiss();
		}
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	// Builds the row labels for path. On success the title and the adapter are replaced; a path
	// that does not exist or cannot be listed leaves both as they were.
	protected void refresh(String path, Context context)
	{
		current = new File(path);
		if (current.exists()) {
			File[] files = current.listFiles(new FileFilterDir());
			if (files != null) {
				String[] list;
				int      i = 0;
				int      n = files.length;
				// Only a path with no parent, such as "/", omits the ".." row. For a directory
				// holding readable subdirectories A and B, the list is {"..", A, B} in listing
				// order, length n + 1 = 3.
				if (current.getParentFile() == null) {
					list = new String[n];
				} else {
					list = new String[n + 1];
					list[i++] = PARENT_DIR;
				}
				for (File file : files) {
					list[i++] = file.getName();
				}
				title.setText(current.getPath());
				listView.setAdapter(new ArrayAdapterX(context, item, list, current.toString()));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long n)
	{
		String s    = (String) listView.getItemAtPosition(position);
		File   file = s.equals(PARENT_DIR) ? current.getParentFile() : new File(current, s);
		// From Android N on, a step that has no target or would reach "/" is refused, so tapping
		// ".." in "/storage" leaves the list unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (file == null || file.toString().equals(ROOT_DIR)) {
				return;
			}
		}
		if (file.isDirectory()) {
			refresh(file.toString(), parent.getContext());
		}
	}

	private static class ArrayAdapterX extends ArrayAdapter
	{
		private LayoutInflater layoutinflater;
		private int            resource;
		protected String       path;
		protected int          color;

		public ArrayAdapterX(Context context, int resource, Object[] list, String path)
		{
			super(context, resource, list);
			this.path = path;
			color = ContextCompat.getColor(context, R.color.textCaption);
			layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.resource = resource;
		}

		@Override
		@NonNull
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null) {
				view = layoutinflater.inflate(this.resource, null);
			}
			String   s     = (String) getItem(position);
			TextView text  = view.findViewById(R.id.textView);
			CheckBox check = view.findViewById(R.id.checkBox);
			ImageView image = view.findViewById(R.id.imageView);
			text.setText(s);
			text.setSingleLine(true);
			File file = new File(this.path, s);
			if (file.isDirectory()) {
				image.setImageResource(R.drawable.icon_directory);
			} else {
				image.setImageResource(R.drawable.icon_file);
			}
			// The check box is always hidden here because the choice is the current directory, not
			// individual rows.
			check.setVisibility(View.INVISIBLE);
			return view;
		}
	}

	private static class FileFilterDir
		implements FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			// Plain files and unreadable directories are never listed, so every row except ".."
			// names a readable directory.
			return file.isDirectory() && file.canRead();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.buttonParent: {
				File parent = current.getParentFile();
				// At a path with no parent the parent button does nothing; unlike onItemClick, no
				// check for "/" is made here.
				if (parent != null) {
					File file = current.getParentFile();
					refresh(file.toString(), view.getContext());
				}
				break;
			}
			case R.id.buttonCancel: {
				popup.dismiss();
				break;
			}
			case R.id.buttonDecide: {
				decide();
				break;
			}
		}
	}

	private void decide()
	{
		// decide reports nothing while there is no adapter or the list is empty, e.g. a parentless
		// directory with no readable subdirectories; any other directory has at least the ".."
		// row. The listener is called without a null check, so setListener must be called before
		// the decide button is used.
		if (listView.getAdapter() == null) {
			return;
		}
		int n = listView.getAdapter().getCount();
		if (n == 0) {
			return;
		}
		listener.onSelectDirectory(current.toString());
		popup.dismiss();
	}

	public interface Listener {
		void onSelectDirectory(String directory);
	}
}
