// Stand-in for the img.ly PhotoEditor SDK's UiConfigOverlay (ly.img.android.pesdk, not served):
// holds the overlay pack it is given. Java, because the app both assigns overlayList and calls
// setOverlayList.
package ly.img.android.pesdk.ui.model.state;

import java.util.Collections;
import java.util.List;

public class UiConfigOverlay {
    private List<String> overlayList = Collections.emptyList();

    public List<String> getOverlayList() {
        return overlayList;
    }

    public void setOverlayList(List<String> overlayList) {
        this.overlayList = overlayList;
    }
}
