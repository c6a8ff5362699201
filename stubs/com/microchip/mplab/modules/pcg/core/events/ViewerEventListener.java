// Stands in for MCC: who listens to a viewer.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener {
    void viewerChanged(ViewerEvent ve);
}
