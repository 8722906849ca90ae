/*
 * Holds typed references to the five views of the talk_file_uploader layout: two text labels, a
 * progress bar and two image views. It also offers static factories that inflate that layout or
 * bind to a view that is already inflated. Each overload without a component argument forwards to
 * its sibling with DataBindingUtil.getDefaultComponent(). Those siblings pass
 * R.layout.talk_file_uploader to the ViewDataBinding base, which creates the binding for that
 * layout. The fields are final and assigned once in the constructor, so the binding never changes
 * which views it refers to.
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
 * Callers use these fields instead of findViewById, and the subclass fills them from its mapped
 * view array.
 */
public abstract class TalkFileUploaderBinding extends ViewDataBinding {
    @NonNull
    public final TextView rightTalkFileName;

    @NonNull
    public final TextView rightTalkFileSize;

    @NonNull
    public final ProgressBar rightTalkProgress;

    @NonNull
    public final ImageView rightTalkSvgFileDownload;

    @NonNull
    public final ImageView rightTalkSvgFileIcon;

    /**
     * _localFieldCount is handed to the base unchanged. The implementation passes 0 because
     * nothing observable is bound.
     */
    protected TalkFileUploaderBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView rightTalkFileName, TextView rightTalkFileSize, ProgressBar rightTalkProgress,
        ImageView rightTalkSvgFileDownload, ImageView rightTalkSvgFileIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rightTalkFileName = rightTalkFileName;
        this.rightTalkFileSize = rightTalkFileSize;
        this.rightTalkProgress = rightTalkProgress;
        this.rightTalkSvgFileDownload = rightTalkSvgFileDownload;
        this.rightTalkSvgFileIcon = rightTalkSvgFileIcon;
    }

    @NonNull
    public static TalkFileUploaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Same as the four-argument form, with the default component supplied.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TalkFileUploaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true, the new view is added to root. When it is false, root only
        // provides layout params and may be null.
        return ViewDataBinding.<TalkFileUploaderBinding>inflateInternal(inflater, R.layout.talk_file_uploader, root, attachToRoot, component);
    }

    @NonNull
    public static TalkFileUploaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component, so the view is inflated without a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TalkFileUploaderBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // With a null root and attachToRoot false, the view is created detached, with no
        // parent-derived layout params.
        return ViewDataBinding.<TalkFileUploaderBinding>inflateInternal(inflater, R.layout.talk_file_uploader, null, false, component);
    }

    public static TalkFileUploaderBinding bind(@NonNull View view) {
        // Binds an existing view with the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TalkFileUploaderBinding bind(@NonNull View view, @Nullable Object component) {
        // The base call chooses the binding by layout id, and its ViewDataBinding result is cast
        // here. view is therefore expected to be the root of a talk_file_uploader layout.
        return (TalkFileUploaderBinding)bind(component, view, R.layout.talk_file_uploader);
    }
}
