/*
 * Holds typed references to the five views of the talk_file_downloader layout: two text labels, a
 * progress bar and two image views. It also offers static factories that either inflate that
 * layout or attach to a view that is already inflated. Each overload without a component argument
 * forwards to its sibling with DataBindingUtil.getDefaultComponent(). Those siblings pass
 * R.layout.talk_file_downloader to the ViewDataBinding base, which creates the binding for that
 * layout. The view fields are final and set once in the constructor, so a binding keeps pointing
 * at the same views for its whole life.
 */
package kr.co.zalsania.attalk.resource.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import kr.co.zalsania.attalk.resource.R;

/**
 * Callers reach the views through these fields instead of calling findViewById, and the subclass
 * supplies them from its mapped view array.
 */
public abstract class TalkFileDownloaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView leftTalkFileName;

    @NonNull
    public final TextView leftTalkFileSize;

    @NonNull
    public final ProgressBar leftTalkProgress;

    @NonNull
    public final ImageView leftTalkSvgFileDownload;

    @NonNull
    public final ImageView leftTalkSvgFileIcon;

    /**
     * _localFieldCount goes straight to the base. The implementation passes 0 because this layout
     * observes no variables or fields.
     */
    protected TalkFileDownloaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView leftTalkFileName, TextView leftTalkFileSize, ProgressBar leftTalkProgress,
        ImageView leftTalkSvgFileDownload, ImageView leftTalkSvgFileIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.leftTalkFileName = leftTalkFileName;
        this.leftTalkFileSize = leftTalkFileSize;
        this.leftTalkProgress = leftTalkProgress;
        this.leftTalkSvgFileDownload = leftTalkSvgFileDownload;
        this.leftTalkSvgFileIcon = leftTalkSvgFileIcon;
    }

    @NonNull
    public static TalkFileDownloaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, with the default component filled in.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TalkFileDownloaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the inflated view is added to root. When it is false, root
        // only supplies layout params, and root may be null.
        return ViewDataBinding.<TalkFileDownloaderBinding>inflateInternal(inflater, R.layout.talk_file_downloader, root, attachToRoot, component);
    }

    @NonNull
    public static TalkFileDownloaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component, so the view is inflated without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TalkFileDownloaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null root and no attaching, the view is created detached, and its layout params
        // are not derived from any parent.
        return ViewDataBinding.<TalkFileDownloaderBinding>inflateInternal(inflater, R.layout.talk_file_downloader, null, false, component);
    }

    public static TalkFileDownloaderBinding bind(@NonNull View view) {
        // Binds to an existing view with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TalkFileDownloaderBinding bind(@NonNull View view, @Nullable Object component) {
        // The base call picks the binding by layout id. Its ViewDataBinding result is cast to this
        // type, so view is expected to be the root of a talk_file_downloader layout.
        return (TalkFileDownloaderBinding)bind(component, view, R.layout.talk_file_downloader);
    }
}
