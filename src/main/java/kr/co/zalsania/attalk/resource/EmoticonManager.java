/*
 * Keeps the app's emoticon set on external app storage and indexes it in memory for lookup.
 * emoticonSetting unpacks the bundled archive when the stored version string differs from the app
 * resource. It then calls setEmoticons, which rebuilds the folder list (a "recent" folder first,
 * then each subfolder of the emoticon root) and fills the name-to-file map through
 * setEmoticonImages. Picker code gets a folder's icons from emoticonFolderImages and its contents
 * from getSubEmoticons, while addRecent keeps a newest-first text list inside the recent folder.
 * All state lives in one lazily created instance, and emoticonSetting must run before the
 * recent-list methods rely on emoticonRecentFile.
 */
package kr.co.zalsania.attalk.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class EmoticonManager {
    private final String TAG = "EmoticonManager";

    /**
     * Re-scans every entry of the emoticon root into the name map without clearing it. A rescanned
     * file replaces any entry with the same key, and keys whose files are gone remain. Plain files
     * are passed too; setEmoticonImages returns early for them because listFiles gives null.
     */
    public void resetEmoticons(Context _context) {
        File upperRoot = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "emoticon");
        if( !upperRoot.exists() )
            return;
        File[] upperFiles = upperRoot.listFiles();
        for (int a = 0; a < upperFiles.length; a++) {
            setEmoticonImages(upperFiles[a]);
        }
    }

    private static EmoticonManager emoticonManager = null;
    /**
     * Created on first call and reused afterwards, so the folder list, the map and the recent
     * folder are shared by all callers.
     */
    public static EmoticonManager instance() {
        if(emoticonManager == null) {
            emoticonManager = new EmoticonManager();
        }
        return emoticonManager;
    }

    /**
     * Set by setEmoticons to the "recent" folder under the emoticon root; getSubEmoticons compares
     * against it to choose the recent-list branch.
     */
    private File emoticonRecentFile = null;
    /**
     * Tab order: the recent folder first, then each subfolder of the root in listFiles order.
     */
    private ArrayList<File> emoticonFolders = new ArrayList<>();
    public ArrayList<File> getEmoticonFolders() {
        return emoticonFolders;
    }

    /**
     * Builds the tab icon files for a folder in normal, active, pressed order; for a folder "cat"
     * these are cat_normal.png, cat_active.png and cat_pressed.png. Only the names are built;
     * existence is not checked.
     */
    public File [] emoticonFolderImages(File _folder) {
        return new File[] { new File(_folder, _folder.getName() + "_normal.png"), new File(_folder, _folder.getName() + "_active.png"), new File(_folder, _folder.getName() + "_pressed.png") };
    }

    /**
     * Records the emoticon as "parentFolderName/fileName", the form getSubEmoticons later resolves
     * against the emoticon root.
     */
    public void addRecent(File _emoticon) {
        String file = _emoticon.getName();
        File folder = new File(_emoticon.getParent());
        Log.d("EmoticonPath", "Folder : " + folder.getName());
        Log.d("EmoticonPath", "File : " + file);
        addRecent(folder.getName(), file);
    }

    /**
     * The list file inside the recent folder; each line is a relative emoticon path, newest first.
     */
    private File getRecentFile() {
        return new File(emoticonRecentFile, "FileList.txt");
    }

    /**
     * Rewrites the whole list: every old line except copies of the new entry is kept in order,
     * then the entry goes at the head, so each entry appears once. Example: a file holding "b/2"
     * then "a/1", after adding "a/1", holds "a/1" then "b/2". A read failure is logged, and the
     * file is still rewritten from whatever lines were read.
     */
    private void addRecent(String _folderName, String _fileName) {
        String name = _folderName + File.separator + _fileName;

        File recentFile = getRecentFile();
        ArrayList<String> existFiles = new ArrayList<>();

        if( recentFile.exists() ) {
            FileInputStream fis = null;
            InputStreamReader isr = null;
            BufferedReader br = null;
            try {
                fis = new FileInputStream(recentFile);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);
                String line = "";
                while((line = br.readLine()) != null) {
                    // Comparing whole lines drops any earlier copy of this entry before it is
                    // re-added at the top.
                    if( !line.equals(name) )
                        existFiles.add(line);
                }
            } catch (Exception e) {
                Log.e("EmoticonPath", "existRecent", e);
            } finally {
                try {
                    if( fis != null )
                        fis.close();
                } catch (Exception ignore) {

                }
                try {
                    if( isr != null )
                        isr.close();
                } catch (Exception ignore) {

                }
                try {
                    if( br != null )
                        br.close();
                } catch (Exception ignore) {

                }
            }
        }

        // most recently used entry goes first
        existFiles.add(0, name);

        FileOutputStream fos = null;
        PrintWriter pw = null;
        try {
            // false truncates the file rather than appending to it.
            fos = new FileOutputStream(recentFile, false);
            pw = new PrintWriter(fos, true);
            for( int a = 0 ; a < existFiles.size() ; a++ )
                pw.println(existFiles.get(a));
        } catch (Exception e) {
            Log.e("EmoticonPath", "existRecent", e);
        } finally {
            try {
                if( fos != null )
                    fos.close();
            } catch (Exception ignore) {

            }
            try {
                if( pw != null )
                    pw.close();
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Returns the emoticons to show for one tab. For the recent folder, each line of the list file
     * becomes a File under the emoticon root, in newest-first order and without an existence
     * check; an absent list gives an empty array. For any other folder, it returns the folder's
     * plain files minus the tab icons.
     */
    public File[] getSubEmoticons(Context _context, File _parent) {
        ArrayList<File> subEmoticons = new ArrayList<>();
        if( _parent.equals(emoticonRecentFile) ) {
            File recentFile = getRecentFile();

            if( recentFile.exists() ) {
                FileInputStream fis = null;
                InputStreamReader isr = null;
                BufferedReader br = null;

                File upperRoot = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "emoticon");
                try {
                    fis = new FileInputStream(recentFile);
                    isr = new InputStreamReader(fis);
                    br = new BufferedReader(isr);
                    String line = "";
                    while((line = br.readLine()) != null) {
                        subEmoticons.add(new File(upperRoot, line));
                    }
                } catch (Exception e) {
                    Log.e("EmoticonPath", "getSubEmoticons", e);
                } finally {
                    try {
                        if( fis != null )
                            fis.close();
                    } catch (Exception ignore) {

                    }
                    try {
                        if( isr != null )
                            isr.close();
                    } catch (Exception ignore) {

                    }
                    try {
                        if( br != null )
                            br.close();
                    } catch (Exception ignore) {

                    }
                }
            }
        }
        else {
            File[] lowerFiles = _parent.listFiles();

            // Order follows listFiles. Any name starting with the folder's own name counts as a
            // tab icon, so in "cat" both cat_active.png and catnap.png are left out.
            for( int a = 0 ; a < lowerFiles.length ; a++ ) {
                // files named after the folder are its tab icons, not emoticons
                if( lowerFiles[a].getName().indexOf(_parent.getName()) == 0 )
                    continue;
                if( lowerFiles[a].isDirectory() )
                    continue;
                subEmoticons.add(lowerFiles[a]);
            }
        }
        return subEmoticons.toArray(new File[subEmoticons.size()]);
    }

    private LinkedHashMap<String, File> emoticonMap = new LinkedHashMap<>();

    /** The names registered so far (file names without extension), e.g. "smile" for "/smile/". */
    public Set<String> getEmoticonNames() {
        return emoticonMap.keySet();
    }

    /**
     * Strips at most one leading and one trailing slash before the lookup, so "/smile/" and
     * "smile" both reach key "smile"; an unknown name returns null.
     */
    public File getEmoticonFile(String emoticonPath) {
        if (emoticonPath.startsWith("/")) {
            emoticonPath = emoticonPath.substring(1);
        }

        if (emoticonPath.endsWith("/")) {
            emoticonPath = emoticonPath.substring(0, emoticonPath.length() - 1);
        }
        Log.d(TAG, "getEmoticonFile name:" + emoticonPath + ", has File:" + emoticonMap.get(emoticonPath));
        return emoticonMap.get(emoticonPath);
    }

    /**
     * Unpacks the bundled emoticon archive only when the version string stored on disk differs
     * from the app resource, then records the new version so later calls skip the unpack. The
     * folder list and map are rebuilt on every call.
     */
    public void emoticonSetting(Context _context) {
        String emoticonVersion = _context.getString(R.string.emoticonVersion);
        File version = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "emoticon_version");
        String oldVersion = ResourceDefine.readFile(version);
        if( !oldVersion.equals(emoticonVersion) ) {
            ResourceDefine.unzip(_context, R.raw.emoticon, "emoticon");
            // Written after unzip, so if unzip throws the version is not recorded and the next
            // call unpacks again.
            ResourceDefine.writeFile(_context, version, emoticonVersion);
        }

        setEmoticons(_context);
    }

    /**
     * Saves the bitmap as PNG; the quality argument 100 has no effect for the lossless PNG format.
     * Returns false when opening or writing the file throws.
     */
    private boolean copy(Bitmap _bitmap, File _saveFile) {
        boolean makeThumbnailFile = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(_saveFile);
            _bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            makeThumbnailFile = true;
        } catch (Exception e) {
            Log.e("EmoticonManager", "MakeThumbnailFile", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) {
                }
            }
        }
        return makeThumbnailFile;
    }

    private void setEmoticons(Context _context) {
        File root = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "emoticon");

        // Cleared so repeated setup does not duplicate tabs; emoticonMap, by contrast, is only
        // ever added to.
        emoticonFolders.clear();

        Log.d("EmoticonSetting", "setEmoticon");
        emoticonRecentFile = new File(root, "recent");
        // Created before anything is written into it, so the icon files and list file have a
        // folder even on first run.
        emoticonRecentFile.mkdirs();
        // Added first so the recent tab leads the list.
        emoticonFolders.add(emoticonRecentFile);
        // Renders the history drawables into files named to match emoticonFolderImages for
        // "recent"; they are rewritten on every setup.
        copy(getBitmapFromVectorDrawable(_context, R.drawable.emoticon_history_normal), new File(emoticonRecentFile, "recent_normal.png"));
        copy(getBitmapFromVectorDrawable(_context, R.drawable.emoticon_history_active), new File(emoticonRecentFile, "recent_active.png"));
        copy(getBitmapFromVectorDrawable(_context, R.drawable.emoticon_history_pressed), new File(emoticonRecentFile, "recent_pressed.png"));

        if( root.exists() && root.isDirectory() ) {
            File[] upperFiles = root.listFiles();
            for( int a = 0 ; a < upperFiles.length ; a++ ) {
                // Already added above, and its files are not indexed as emoticons.
                if(upperFiles[a].equals(emoticonRecentFile))
                    continue;

                if(!upperFiles[a].isDirectory())
                    continue;

                if(upperFiles[a].getName().equals("."))
                    continue;

                if(upperFiles[a].getName().equals(".."))
                    continue;

                emoticonFolders.add(upperFiles[a]);
                setEmoticonImages(upperFiles[a]);
            }
        }
    }

    /**
     * Indexes a folder's plain files by name without extension, skipping subfolders and tab icons.
     * Keys are shared across folders, so a later file with the same name replaces the earlier one.
     */
    private void setEmoticonImages(File _parentFolder) {
        File[] lowerFiles = _parentFolder.listFiles();
        if(lowerFiles == null)
            return;

        for (int b = 0; b < lowerFiles.length; b++) {
            if (lowerFiles[b].isDirectory()) {
                continue;
            }
            if (lowerFiles[b].getName().indexOf(_parentFolder.getName()) == 0) {
                continue;
            }

            // keyed by file name without extension
            String key = lowerFiles[b].getName();
            // The check indexOf > 0 leaves names that start with a dot whole: "smile.png" becomes
            // "smile", "a.b.gif" becomes "a.b", and ".hidden" stays ".hidden".
            if (key.indexOf('.') > 0) {
                key = key.substring(0, key.lastIndexOf('.'));
            }
            emoticonMap.put(key, lowerFiles[b]);
        }
    }

    /**
     * Draws the drawable into an ARGB bitmap of its intrinsic size, inset 10 pixels on each side;
     * a 48x48 drawable is scaled into the 28x28 area from (10,10) to (38,38).
     */
    public Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(10, 10, canvas.getWidth() - 10, canvas.getHeight() - 10);
        drawable.draw(canvas);
        return bitmap;
    }


}
