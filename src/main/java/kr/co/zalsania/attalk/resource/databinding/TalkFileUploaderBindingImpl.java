/*
 * Concrete binding for talk_file_uploader. A static table gives each view id a slot, and
 * mapBindings fills a six-slot array: slot 0 is the root RelativeLayout and slots 1–5 are the
 * views with ids. The private constructor passes slots 3, 4, 1, 5 and 2 to the parent, in the
 * order of the parent constructor's parameters. With no variables in the layout, setVariable,
 * onFieldChange and executeBindings touch no views. mDirtyFlags only tracks whether a rebind is
 * pending, under synchronized(this).
 */
package kr.co.zalsania.attalk.resource.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import kr.co.zalsania.attalk.resource.R;

public class TalkFileUploaderBindingImpl extends TalkFileUploaderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers must be unique and within 1–5, because the constructor indexes bindings[1]
        // to bindings[5] with them. Slot 0 is reserved for the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.right_talk_progress, 1);
        sViewsWithIds.put(R.id.right_talk_svg_file_icon, 2);
        sViewsWithIds.put(R.id.right_talk_fileName, 3);
        sViewsWithIds.put(R.id.right_talk_fileSize, 4);
        sViewsWithIds.put(R.id.right_talk_svg_file_download, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * -1 sets every bit, so the binding counts as pending before invalidateAll in the constructor
     * narrows it to 1.
     */
    private long mDirtyFlags = -1L;

    public TalkFileUploaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the array length: the root plus the five views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private TalkFileUploaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, since the layout binds nothing observable.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ProgressBar) bindings[1]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the layout's tag on the root view, and setRootTag then associates this binding
        // with root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so hasPendingBindings is true until
        // executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Synchronizing on this keeps the flag consistent with hasPendingBindings and
        // executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // requestRebind schedules executeBindings for a later pass rather than calling it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variable, @Nullable Object value) {
        // Returns true for every variable id without storing the value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is registered, so this never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the dirty flag, because there are no expressions to evaluate.
            mDirtyFlags = 0;
        }
    }
}
