/*
 * Maps plain file-system paths such as "/storage/8F45-FFDC/Music/song.mp3" onto Storage Access
 * Framework documents of the external-storage provider, so files on removable volumes can be
 * created, replaced, deleted or checked for write access. The third path component names the
 * volume, and buildTreeDocument turns it and the remaining components into a DocumentFile. A name
 * that is not shaped like a volume ID is swapped for the ID that saveUUID recorded earlier in the
 * default shared preferences. The create, delete and canWrite helpers all resolve the parent
 * folder through buildTreeDocument. The remaining members answer storage questions, such as
 * whether a path is removable and which external roots exist, and fall back to environment
 * variables and vold.fstab on older releases.
 */
package jp.valmevia.lrclyricsplayer.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SAFUtil
{
	private final static String AUTHORITY = "com.android.externalstorage.documents";
	/**
	 * Percent-encodings of "/" and ":" that buildTreeUri uses to write a whole document ID into
	 * one URI path segment.
	 */
	private final static String URL_SLASH = "%2F";
	private final static String URL_COLON = "%3A";
	/**
	 * Prefix of the preference keys that map a storage name to its volume ID, so the key is "VID"
	 * plus the name.
	 */
	private final static String KEY_VOLUME_ID = "VID";

	/**
	 * Walks the volume's tree from its root and creates each missing directory. For
	 * "/storage/8F45-FFDC/Music/Album" the split gives ["", "storage", "8F45-FFDC", "Music",
	 * "Album"], so the tree opens at "8F45-FFDC:" and Music, then Album, are found or created.
	 * Existing directories are reused. It returns false below API 21, on fewer than three
	 * components, or when a directory can't be written to or created. Unlike buildTreeDocument,
	 * the volume name is used as it stands, without the stored-ID lookup.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean makePath(@NonNull Context context, @NonNull String path)
	{
		boolean result = false;

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			String[] sep = path.split(File.separator);
			if( 3 <= sep.length )
			{
				String[] tt = Arrays.copyOfRange(sep, 3, sep.length);
				String volume_id = sep[2] + ":";
				Uri rootUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume_id);
				DocumentFile pot = DocumentFile.fromTreeUri(context, rootUri);
				for( String name : tt )
				{
					DocumentFile tmp = pot.findFile(name);
					if( tmp == null )
					{
						// Directories created earlier in this loop stay in place when a later step
						// fails.
						if( !pot.canWrite() )
							return result;

						pot = pot.createDirectory(name);
						if( pot == null )
							return result;
					}
					else
					{
						pot = tmp;
					}
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * Resolves a path to a DocumentFile. It returns null below API 21 or when the path has fewer
	 * than three components. A volume component that isn't shaped like an ID, such as "emulated",
	 * is replaced by the ID saved for that name when one exists, and otherwise kept. Callers pass
	 * a folder path and then search or create children in the result.
	 */
	public static DocumentFile buildTreeDocument(@NonNull Context context, @NonNull String path)
	{
		DocumentFile pf = null;
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
		{
			return pf;
		}

		String[] s = path.split(File.separator);
		if( s.length < 3 )
			return pf;

		String[] files = Arrays.copyOfRange(s, 3, s.length);
		String volume_id = s[2];
		if( !isVolumeID(volume_id) )
		{
			String name = pickStorageName(path);
			String uuid = loadVolumeID(context, name);
			if( uuid != null )
				volume_id = uuid;
		}
		// root_id keeps the bare ID for the fallback below, because the loop keeps extending
		// volume_id.
		String root_id = volume_id;

		volume_id += ":";
		Uri rootUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume_id);
		DocumentFile pot = DocumentFile.fromTreeUri(context, rootUri);
		// volume_id grows into a document ID such as "8F45-FFDC:Music/Album/". On a missing
		// component the tree is re-rooted at the ID so far, so deeper lookups continue from there.
		// pf ends as the last component when it was found; a missing one clears it, so no ancestor
		// stands in for the path.
		for( String name : files )
		{
			DocumentFile tmp = pot.findFile(name);
			if( tmp != null )
			{
				pot = tmp;
				pf = tmp;
				volume_id += name;
				volume_id += "/";
			}
			else
			{
				pf = null;
				volume_id += name;
				rootUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume_id);
				pot = DocumentFile.fromTreeUri(context, rootUri);
				volume_id += "/";
			}
		}

		// When the last component was not found, this falls back to a tree for the whole sub-path,
		// e.g. "8F45-FFDC:Music/Album". With no sub-path it is the volume root "8F45-FFDC:".
		if( pf == null )
		{
			volume_id = root_id + ":" + TextUtils.join("/",files);
			rootUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume_id);
			pf = DocumentFile.fromTreeUri(context, rootUri);
		}

		return pf;
	}

	/**
	 * Builds a tree URI by hand and percent-encodes the colon and separators. For
	 * "/storage/8F45-FFDC/Music/Album" the tree ID becomes "8F45-FFDC%3AMusic%2FAlbum" under the
	 * provider authority. There is no stored-ID lookup and no API check here, and fewer than three
	 * components gives null.
	 */
	public static Uri buildTreeUri(@NonNull String path)
	{
		String[] s = path.split("/");
		if( s.length < 3 )
			return null;

		String url = "content://" + AUTHORITY + "/tree/" + s[2] + URL_COLON;
		for( int n = 3; n < s.length; n++ )
		{
			url += s[n];
			if( n + 1 < s.length )
				url += URL_SLASH;
		}

		Uri uri = Uri.parse(url);
		return uri;
	}

	/**
	 * Replaces the file at musicPath with a fresh document in the same folder. Any existing
	 * document of that name is deleted first. A new one is then created with the MIME type taken
	 * from the extension and with every ".jpg" removed from the name. The delete runs before the
	 * create, so if creation fails the old file may already be gone. A SecurityException or an
	 * unresolvable folder gives null.
	 */
	public static DocumentFile createJpegFile(@NonNull Context context, @NonNull String musicPath)
	{
		File file = new File(musicPath);
		String name = file.getName();
		String folder = file.getParent();
		String mimeType = "";

		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(name));

		DocumentFile pf = null;
		DocumentFile folderFile = buildTreeDocument(context, folder);
		if( folderFile == null )
			return pf;

		pf = folderFile.findFile(name);
		if( pf != null )
			pf.delete();

		try
		{
			pf = folderFile.createFile(mimeType, name.replace(".jpg", ""));
		}
		catch( SecurityException e )
		{
			e.printStackTrace();
			pf = null;
		}

		return pf;
	}

	/**
	 * Follows the same delete-then-create steps as createJpegFile, but removes the caller's
	 * extension from the name. replace drops every occurrence, so "a.mp3.mp3" with ".mp3" becomes
	 * "a".
	 */
	public static DocumentFile createFile(@NonNull Context context, @NonNull String musicPath, @NonNull String ext)
	{
		File file = new File(musicPath);
		String name = file.getName();
		String folder = file.getParent();
		String mimeType = "";

		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(name));

		DocumentFile pf = null;
		DocumentFile folderFile = buildTreeDocument(context, folder);
		if( folderFile == null )
			return pf;

		pf = folderFile.findFile(name);
		if( pf != null )
			pf.delete();

		try
		{
			pf = folderFile.createFile(mimeType, name.replace(ext, ""));
		}
		catch( SecurityException e )
		{
			e.printStackTrace();
			pf = null;
		}

		return pf;
	}

	/**
	 * Uses the same delete-then-create sequence, but passes the full file name, extension
	 * included, as the display name, and derives no MIME type from it.
	 */
	public static DocumentFile createLrcFile(@NonNull Context context, @NonNull String musicPath, @NonNull String ext)
	{
		File file = new File(musicPath);
		String fileName = file.getName();
		String folderPath = file.getParent();
		String mimeType = "";
		DocumentFile pf = null;
		DocumentFile folder = buildTreeDocument(context, folderPath);
		if( folder == null )
			return pf;

		pf = folder.findFile(fileName);
		if( pf != null )
			pf.delete();
		try
		{
			pf = folder.createFile(mimeType, fileName);
		}
		catch( SecurityException e )
		{
			e.printStackTrace();
			pf = null;
		}

		return pf;
	}

	/**
	 * True means a document of that name was found in the resolved parent folder; the return value
	 * of delete() does not change the result. It is false when either the folder or the file can't
	 * be found.
	 */
	public static boolean deleteFile(@NonNull Context context, @NonNull String filePath)
	{
		boolean result = false;
		File file = new File(filePath);
		DocumentFile folder = buildTreeDocument(context, file.getParent());

		if( folder != null )
		{
			DocumentFile pf = folder.findFile(file.getName());

			if( pf != null )
			{
				if( pf.exists() )
					pf.delete();

				result = true;
			}
		}

		return result;
	}

	/**
	 * True only when the path resolves to a document and the provider reports that document as
	 * writable.
	 */
	public static boolean canWrite(@NonNull Context context, @NonNull String path)
	{
		DocumentFile pf = buildTreeDocument(context, path);
		if( pf == null )
			return false;

		return pf.canWrite();
	}

	/**
	 * On API 24 and later, a direct child of "/" such as "/storage" is reported as not removable
	 * without asking Environment. Otherwise Environment.isExternalStorageRemovable decides. If
	 * that call throws, for example for a path on no known volume, any path outside the primary
	 * external storage directory counts as removable.
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private static boolean isRemovable(String path)
	{
		File file = new File(path);
		boolean result = false;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "/".equals(file.getParent()) )
			result = false;
		else
		{
			try
			{
				result = Environment.isExternalStorageRemovable(file);
			}
			catch( Exception e )
			{
				e.printStackTrace();
				String defaultPath = Environment.getExternalStorageDirectory().toString();
				if( !path.startsWith(defaultPath) )
					result = true;
			}
		}

		return result;
	}

	// 外部記憶装置かどうかの判定
	public static boolean isExternalStorage(@NonNull String path)
	{
		boolean result = false;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			result = isRemovable(path);
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
		{
			String secondaryString = System.getenv("SECONDARY_STORAGE");
			if( secondaryString == null || secondaryString.length() == 0 )
			{
				secondaryString = System.getenv("EXTERNAL_SDCARD_STORAGE");
				if( secondaryString != null && secondaryString.length() != 0 )
				{
					result = path.startsWith(secondaryString);
				}
			}
			else
			{
				result = path.startsWith(secondaryString);
			}
		}

		return result;
	}

	/**
	 * Writes to the default shared preferences, the same store SettingBase uses, so the "VID" keys
	 * sit beside the app settings. commit() writes before returning.
	 */
	private static void saveString(Context context, String key, String value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = data.edit();
		edit.putString(key, value);
		edit.commit();
	}

	private static String loadString(Context context, String key, String value)
	{
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(context);
		return data.getString(key, value);
	}

	/**
	 * Checks only the first directory. "/storage/8F45-FFDC" splits into ["", "storage", ...], so
	 * sep[1] is "storage". A path without the leading slash shifts the components and fails the
	 * check.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static boolean isValidStorage(String path)
	{
		// /storage or /removable or /mnt only
		boolean result = false;

		String[] sep = path.split(File.separator);
		if( sep.length >= 2 )
		{
			String storage = sep[1];

			if( "storage".equals((storage)) )
			{
				result = true;
			}
			else if( "mnt".equals(storage) )
			{
				result = true;
			}
			else if( "removable".equals(storage) )
			{
				result = true;
			}
		}
		return result;
	}

	private static boolean saveVolumeID(Context context, String name, String uuid)
	{
		boolean result = true;

		// "primary" is never stored, so lookups for that name return null and buildTreeDocument keeps
		// the name.
		if( "primary".equals(uuid) )
			result = false;
		else
		{
			String key = KEY_VOLUME_ID + name;
			saveString(context, key, uuid);
			result = true;
		}

		return result;
	}

	private static String loadVolumeID(Context context, String name)
	{
		String key = KEY_VOLUME_ID + name;
		String uuid = loadString(context, key, null);
		return uuid;
	}

	/**
	 * Records the volume ID from a granted tree URI, keyed by the storage name taken from path, so
	 * buildTreeDocument can later map that name to the ID. It returns false when the URI path is
	 * too short or the ID is "primary".
	 */
	public static boolean saveUUID(Context context, Uri uri, String path)
	{
		// A tree URI path like "/tree/8F45-FFDC:Music" loses its colon and any folder after it, and
		// splits into ["", "tree", "8F45-FFDC"]. The ID is at index 2.
		String uuidText = uri.getPath();
		uuidText = uuidText.split(":")[0];
		String[] sep = uuidText.split("/");
		if( sep.length < 3 )
			return false;

		String uuid = sep[2];
		String name = pickStorageName(path);

		boolean ret = saveVolumeID(context, name, uuid);
		return ret;
	}

	/**
	 * Returns the third component, which is the volume name or ID, or null for shorter paths.
	 */
	private static String pickStorageName(String path)
	{
		// データのパス
		// storage/volume_id/Music/...
		// storage/8F45-FFDC/Music/...
		// /storage
		// /storage/volume_id
		// /storage/8F45-FFDC
		// /storage/emulated
		String[] sep = path.split(File.separator);
		if( sep.length < 3 )
			return null;

		String name = sep[2];
		return name;
	}

	// ボリュームが含まれるか
	public static boolean isContainsVolume(String path)
	{
		String[] strings = path.split(File.separator);
		if( strings.length < 3 )
			return false;

		return isVolumeID(strings[2]);
	}

	/**
	 * Checks shape only: nine characters with four on each side of a hyphen, as in "8F45-FFDC".
	 * The characters themselves aren't checked, and "primary" or "emulated" fail on length alone.
	 */
	private static boolean isVolumeID(String vid)
	{
		boolean ret = false;

		if( vid.length() == 9 )
		{
			String[] spl = vid.split("-");
			if( 2 <= spl.length && spl[0].length() == 4 && spl[1].length() == 4 )
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Derives each mounted volume's root from the app-specific directories, one per volume.
	 * "/storage/8F45-FFDC/Android/data/.../files" is cut at "/Android/data/", leaving
	 * "/storage/8F45-FFDC". Null or missing entries are skipped. Below KitKat, the path from the
	 * environment or, failing that, the fstab mount points are appended.
	 */
	public static List<String> getExternalStorageDirs(@NonNull Context context)
	{
		List<String> actual_storage = new ArrayList<>();
		File[] storages = ContextCompat.getExternalFilesDirs(context, null);
		for( File storage : storages )
		{
			if( storage != null && storage.exists() )
			{
				String folderPath = storage.getAbsolutePath();
				folderPath = folderPath.replaceAll("/Android/data/.*", "");
				actual_storage.add(folderPath);
			}
		}

		// Android 4.4未満
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT )
		{
			String path = getExternalStorageFromEnv();
			if( path != null )
			{
				actual_storage.add(path);
			}
			else
			{
				List<String> pathes = getExternalStorageFromFstab();
				actual_storage.addAll(pathes);
			}
		}

		return actual_storage;
	}

	/**
	 * Returns the first non-empty value among the candidate variables, checked in array order, or
	 * null if none is set.
	 */
	public static String getExternalStorageFromEnv()
	{
		String[] candidates = new String[] { "SECONDARY_STORAGE",
				"EXTERNAL_SDCARD_STORAGE", "EXTERNAL_SD_STORAGE",
				"EXTERNAL_REMOVABLE_SDCARD", "EXTERNAL_STORAGE2",
				"SECOND_VOLUME_STORAGE", };

		String path = null;
		for( String storage : candidates )
		{
			path = System.getenv(storage);
			if( path != null && path.length() > 0 )
				return path;
		}

		return null;
	}

	/**
	 * Reads vold.fstab line by line into one string before parsing. A missing file gives an empty
	 * list. If the file disappears between the check and the open, the FileNotFoundException
	 * surfaces as a RuntimeException.
	 */
	public static List<String> getExternalStorageFromFstab()
	{
		String fstab_text = "";
		File fstab = new File("/system/etc/vold.fstab");
		if( !fstab.exists() )
		{
			return new ArrayList<String>();
		}

		try
		{
			Scanner sc = new Scanner(new FileInputStream(fstab));
			while( sc.hasNext() )
			{
				String line = sc.nextLine();
				fstab_text += line;
				fstab_text += System.getProperty("line.separator");
			}
			sc.close();
		}
		catch( FileNotFoundException e )
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return parseFstab(fstab_text);
	}

	/**
	 * Collects the third field of each line containing "_mount". In "dev_mount sdcard /mnt/sdcard
	 * auto" group 1 is "/mnt/sdcard". Because "." does not cross line ends, each match stays
	 * within one line, and the path must start with "/".
	 */
	private static List<String> parseFstab(String fstab)
	{
		List<String> results = new ArrayList<>();
		String regex = ".*_mount\\s+\\S+\\s+(/\\S+)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(fstab);
		while( m.find() )
		{
			String path = m.group(1);
			results.add(path);
		}
		return results;
	}
}
