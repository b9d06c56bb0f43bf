/*
 * Callback for a click on a child view within a list item.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.view.View;

public interface FileItemChildClickListener<T> {
    void onItemChildClick(View view, int position, T item);
}
