// Stand-in for androidx.recyclerview:recyclerview-selection's ItemDetailsLookup (not served): tells
// the selection tracker which item (position and key) lies under a touch.
package androidx.recyclerview.selection;

import android.view.MotionEvent;
import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {

    @Nullable
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();
    }
}
