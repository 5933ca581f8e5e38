/*
 * Turns off the copy and paste routes of one EditText. Long clicks are disabled and consumed,
 * selection is switched off, and the selection action mode is refused.
 */
package com.weltarix.shopmanager.util;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

/**
 * Keeps text from being copied out of or pasted into a field: no long press, no text selection,
 * no copy/paste action mode.
 */
public class EditTextHelper {
    public static void disableCopyAndPaste(final EditText editText) {
        // A null field is ignored.
        if (editText == null) {
            return;
        }
        editText.setLongClickable(false);
        editText.setTextIsSelectable(false);
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no default handling follows.
                return true;
            }
        });
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here cancels the action mode, so the copy/paste bar is never
                // shown.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }
}
