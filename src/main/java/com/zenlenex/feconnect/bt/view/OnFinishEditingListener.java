/*
 * Declares one no-argument callback method, onFinishEditing, with no return value.
 */
package com.zenlenex.feconnect.bt.view;

public interface OnFinishEditingListener {
    public abstract void onFinishEditing();
}
