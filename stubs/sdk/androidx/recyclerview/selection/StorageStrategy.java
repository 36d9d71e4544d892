// Stand-in for androidx.recyclerview:recyclerview-selection's StorageStrategy (not served): names
// the key type of a selection (here String keys only).
package androidx.recyclerview.selection;

public final class StorageStrategy<K> {
    private final Class<K> keyType;

    private StorageStrategy(Class<K> keyType) {
        this.keyType = keyType;
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>(String.class);
    }
}
