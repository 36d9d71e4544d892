// Stand-in for androidx.recyclerview:recyclerview-selection's ItemKeyProvider (not served): maps
// adapter positions to selection keys and back.
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    @Nullable
    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
