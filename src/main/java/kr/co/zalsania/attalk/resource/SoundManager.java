/*
 * Gathers the plain files directly under the "sound" folder of external app storage into a list
 * shared through one lazily created instance. soundSetting reads the stored version and then calls
 * setSounds, which rebuilds the list from disk on every call.
 */
package kr.co.zalsania.attalk.resource;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class SoundManager {
    private final String TAG = "SoundManager";
    /**
     * Returned directly by getSoundFiles, so callers holding it see later refills.
     */
    private final ArrayList<File> soundFiles = new ArrayList<>();
    public ArrayList<File> getSoundFiles() { return soundFiles; }

    private static SoundManager soundManager = null;
    public static SoundManager instance(){
        if(soundManager == null) {
            soundManager = new SoundManager();
        }
        return soundManager;
    }

    public void soundSetting(Context _context){
        Log.d(TAG, "soundSetting : " + _context);
        String soundVersion = _context.getString(R.string.soundVersion);
        File version = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "sound_version");
        String oldVersion = ResourceDefine.readFile(version);
        // a version change is not acted on; the sounds already on disk are used
        oldVersion.equals(soundVersion);
        setSounds(_context);
    }

    /**
     * Clears and refills the list. Subfolders are skipped rather than searched, and a missing root
     * leaves the list empty. Order is whatever listFiles returns.
     */
    private void setSounds(Context _context){
        File root = new File(_context.getExternalFilesDir(null).getAbsolutePath(), "sound");

        soundFiles.clear();

        if(root.exists() && root.isDirectory()){
            File[] rootFiles = root.listFiles();
            for (int a = 0; a < rootFiles.length; a++) {
                if(rootFiles[a].isDirectory())
                    continue;

                if(rootFiles[a].getName().equals("."))
                    continue;

                if(rootFiles[a].getName().equals(".."))
                    continue;

                Log.d(TAG, "add sound : " + rootFiles[a].getPath());
                soundFiles.add(rootFiles[a]);
            }
        }
    }
}
