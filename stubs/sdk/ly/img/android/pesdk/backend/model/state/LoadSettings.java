// Stand-in for the img.ly PhotoEditor SDK's LoadSettings (ly.img.android.pesdk, not served): the
// media the editor opens. Java, because the app both assigns source and calls setSource.
package ly.img.android.pesdk.backend.model.state;

import android.net.Uri;
import androidx.annotation.Nullable;

public class LoadSettings {
    private Uri source;

    @Nullable
    public Uri getSource() {
        return source;
    }

    public void setSource(@Nullable Uri source) {
        this.source = source;
    }
}
