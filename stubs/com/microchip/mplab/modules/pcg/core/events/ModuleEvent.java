// Stands in for MCC: a change of a module; the stand-in device never changes, so none is sent.
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
