/*
 * Shows a full-screen popup for picking files whose names pass an extension filter. Browsing
 * starts at a given path or, when that path does not exist, at the external storage root. Rows
 * list readable subdirectories, then matching files, behind a ".." row when there is a parent.
 * Tapping a directory row refreshes into it; tapping a file row hands that one file to the
 * listener and closes the popup. Rows can instead be checked, and the decide button gathers every
 * checked file plus all matching files found recursively under checked directories. onDismiss
 * clears the views and the listener, so an instance is not reused once it has closed.
 */
package jp.valmevia.lrclyricsplayer.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import jp.valmevia.lrclyricsplayer.R;
import jp.valmevia.lrclyricsplayer.include.DEBUG;
import jp.valmevia.lrclyricsplayer.utility.FileFilterExtension;

@SuppressWarnings({"unused", "unchecked"})
public class PopupFileChooser extends PopupBase
	implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener, View.OnClickListener
{
	private static final String PARENT_DIR = "..";
	private static final String ROOT_DIR   = "/";
	private static final String FS         = File.separator;

	private PopupWindow popup;
	private int         item;
	private TextView    title;
	private ListView    listView;
	private File        current;
	// Extensions passed to FileFilterExtension on each refresh and each find. setExtension only
	// affects listings built after it is called.
	private String[]    extension;
	private Listener    listener;

	public PopupFileChooser(String path, View view, @LayoutRes int res, @LayoutRes int item, String[] extension)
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
		layout.findViewById(R.id.buttonHome).setOnClickListener(this);
		popup.setBackgroundDrawable(new ColorDrawable());
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		popup.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
		// Must run before refresh, which builds its file filter from this array.
		setExtension(extension);
		File file = new File(path);
		if (file.exists()) {
			refresh(path, view.getContext());
		} else {
			refresh(Environment.getExternalStorageDirectory().toString(), view.getContext());
		}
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

	public void setExtension(String... extensions)
	{
		// The array is copied element by element, so later changes to the caller's array do not
		// alter the filter.
		this.extension = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			this.extension[i] = extensions[i];
		}
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	protected void refresh(String path, Context context)
	{
		current = new File(path);
		if (current.exists()) {
			// The title changes as soon as the path exists, even when the listing then fails and
			// the old rows stay.
			title.setText(current.getPath());
			File[] dirs  = current.listFiles(new FileFilterDir());
			File[] files = current.listFiles(new FileFilterExtension(extension));
			if (dirs != null) {
				String[] list;
				int      i = 0;
				// Directories come before files. In a non-root directory with 2 readable
				// subdirectories and 3 matching files, list has 6 entries: ".." at 0, directories
				// at 1–2, files at 3–5.
				int      n = dirs.length + files.length;
				if (current.getParentFile() == null) {
					list = new String[n];
				} else {
					list = new String[n + 1];
					list[i++] = PARENT_DIR;
				}
				for (File file : dirs) {
					list[i++] = file.getName();
				}
				for (File file : files) {
					list[i++] = file.getName();
				}
				// A new adapter starts with every check false, so checks from the previous
				// directory never carry over.
				listView.setAdapter(new ArrayAdapterX(context, item, list, current.toString()));
			}
		}
	}

	private File[] exclude(File[] dirs)
	{
		List<File> result = new ArrayList<>();
		for (File dir : dirs) {
			result.add(dir);
		}
		for (File dir : dirs) {
			File[] files = dir.listFiles(new FileFilterExtension(extension));
			if (files.length == 0) {
				dirs = dir.listFiles(new FileFilterDir());
				files = exclude(dirs);
				if (files.length == 0) {
					result.remove(dir);
				}
			}
		}
		return result.toArray(new File[0]);
	}

	public static File[] fileList(File path, String[] extension)
	{
		File[] list = path.listFiles(new FileFilterExtension(extension));
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long n)
	{
		String s    = (String) listView.getItemAtPosition(position);
		File   file = s.equals(PARENT_DIR) ? current.getParentFile() : new File(current, s);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (file == null || file.toString().equals(ROOT_DIR)) {
				return;
			}
		}
		if (file.isDirectory()) {
			refresh(file.toString(), parent.getContext());
		} else {
			// A tapped file is reported alone, whatever rows are checked. The listener is called
			// before dismiss because onDismiss clears listener.
			if (listener != null) {
				listener.onSelectFile(file);
			}
			popup.dismiss();
		}
	}

	private static class ArrayAdapterX extends ArrayAdapter
	{
		private LayoutInflater layoutinflater;
		private int            resource;
		protected String       path;
		protected int          color;
		/**
		 * One flag per row, indexed by list position and including the ".." row; decide reads them
		 * directly through the adapter.
		 */
		protected boolean[]    checks;

		public ArrayAdapterX(Context context, int resource, Object[] list, String path)
		{
			super(context, resource, list);
			this.path = path;
			checks = new boolean[list.length];
			color = ContextCompat.getColor(context, R.color.textCaption);
			layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.resource = resource;
		}

		@Override
		@NonNull
		public View getView(final int position, View view, ViewGroup parent)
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
			if (s.equals(PARENT_DIR)) {
				// The ".." box is hidden so that row cannot be checked from the screen.
				check.setVisibility(View.INVISIBLE);
			} else {
				check.setVisibility(View.VISIBLE);
			}
			// A recycled row shows this item's check, and a change is kept for the item.
			check.setOnCheckedChangeListener(null);
			check.setChecked(checks[position]);
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					checks[position] = isChecked;
				}
			});
			return view;
		}
	}

	private static class FileFilterDir
		implements FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			return file.isDirectory() && file.canRead();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.buttonParent: {
				File parent = current.getParentFile();
				if (parent != null) {
					File file = current.getParentFile();
					refresh(file.toString(), view.getContext());
				}
				break;
			}
			case R.id.buttonHome: {
				// Home jumps to the shared Music directory on external storage; if that directory
				// does not exist, refresh leaves the rows unchanged.
				File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
				refresh(file.toString(), view.getContext());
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

	// Check state is kept per item in the adapter, so rows scrolled out of view keep their checks.
	private void decide()
	{
		// Rows are visited in list order. For example, with file f and directory d checked, the
		// result holds the files that find returns for d, then current/f, because directory rows
		// come before file rows.
		if (listView.getAdapter() == null) {
			return;
		}
		int n = listView.getAdapter().getCount();
		if (n == 0) {
			return;
		}
		List<File> list = new ArrayList<>();
		ArrayAdapterX adapter = (ArrayAdapterX) listView.getAdapter();
		for (int i = 0; i < n; i++) {
			if (adapter.checks[i]) {
				String s = (String)listView.getItemAtPosition(i);
				// ".." is never selected.
				if (s.equals(PARENT_DIR)) {
					continue;
				}
				File f = new File(current, s);
				if (f.isDirectory()) {
					list.addAll(find(f));
				} else {
					list.add(f);
				}
			}
		}
		// When nothing was collected, for instance when only directories without matching files
		// were checked, the popup stays open and the listener is not called.
		if (list.size() == 0) {
			return;
		}
		String[] fileList = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fileList[i] = list.get(i).toString();
		}
		if (listener != null) {
			listener.onSelectFiles(current, fileList);
		}
		popup.dismiss();
	}

	// Depth-first. Each subdirectory's matching files come before the parent's own files: a parent
	// holding file p and subdirectory s, which holds file q, yields [s/q, p]. Only readable
	// subdirectories are followed.
	private List<File> find(File parent)
	{
		List<File> list = new ArrayList<>();
		DEBUG.out("***", parent.toString());
		File[] childDirectories = parent.listFiles(new FileFilterDir());
		for (File dir : childDirectories) {
			list.addAll(find(dir));
		}
		File[] files = parent.listFiles(new FileFilterExtension(extension));
		for (File file : files) {
			list.add(file);
		}
		return list;
	}

	// onSelectFile receives a single tapped file. onSelectFiles receives the directory shown and
	// the path strings of the collected files.
	public interface Listener {
		void onSelectDirectory(String[] directories);
		void onSelectFile(File file);
		void onSelectFiles(File directory, String[] file);
	}
}
