// Stand-in for androidx.recyclerview:recyclerview-selection's SelectionTracker (not served): a set
// of selected keys driven by touches on the RecyclerView. A long press selects the item under the
// finger; while anything is selected, a tap toggles the tapped item instead of clicking it. Each
// change redraws the item (notifyItemChanged), so the adapter can ask isSelected(key) when binding.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SelectionTracker<K> {

    private final LinkedHashSet<K> selection = new LinkedHashSet<>();
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private final SelectionPredicate<K> predicate;
    private boolean longPressed;

    private SelectionTracker(Builder<K> builder) {
        recyclerView = builder.recyclerView;
        keyProvider = builder.keyProvider;
        detailsLookup = builder.detailsLookup;
        predicate = builder.predicate;
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        K key = keyAt(e);
                        if (key != null) longPressed = select(key);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        K key = hasSelection() ? keyAt(e) : null;
                        if (key == null) return false;
                        if (isSelected(key)) deselect(key); else select(key);
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) longPressed = false;
                boolean tapped = detector.onTouchEvent(e);
                // the release that ends a long press or a toggling tap is not a click on the item
                return e.getActionMasked() == MotionEvent.ACTION_UP && (tapped || longPressed);
            }
        });
    }

    @Nullable
    private K keyAt(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        return details == null ? null : details.getSelectionKey();
    }

    public boolean isSelected(@Nullable K key) {
        return key != null && selection.contains(key);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public boolean select(@NonNull K key) {
        if (selection.contains(key) || !predicate.canSetStateForKey(key, true)) return false;
        if (!predicate.canSelectMultiple()) clearSelection();
        selection.add(key);
        changed(key);
        return true;
    }

    public boolean deselect(@NonNull K key) {
        if (!selection.contains(key) || !predicate.canSetStateForKey(key, false)) return false;
        selection.remove(key);
        changed(key);
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) return false;
        ArrayList<K> keys = new ArrayList<>(selection);
        selection.clear();
        for (K key : keys) changed(key);
        return true;
    }

    private void changed(K key) {
        int position = keyProvider.getPosition(key);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null && position != RecyclerView.NO_POSITION) adapter.notifyItemChanged(position);
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                       @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                       @NonNull StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            return new SelectionTracker<>(this);
        }
    }
}
