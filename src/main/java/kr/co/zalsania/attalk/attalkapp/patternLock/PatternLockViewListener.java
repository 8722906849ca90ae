/*
 * Callbacks for a pattern gesture: its start, growing dot list, final pattern and reset.
 */
package kr.co.zalsania.attalk.attalkapp.patternLock;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
