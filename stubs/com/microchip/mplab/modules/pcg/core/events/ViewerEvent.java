// Stands in for MCC: what a viewer tells its mode, a setting or an action, with its value.
package com.microchip.mplab.modules.pcg.core.events;

public class ViewerEvent {
    private final String type;
    private final String property;
    private final Object value;

    public ViewerEvent(String type, String property, Object value) {
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }
}
