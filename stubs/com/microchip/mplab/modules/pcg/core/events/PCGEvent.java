// Stands in for MCC: a change of MCC's own settings; the stand-in has none to change, so none is sent.
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {
}
