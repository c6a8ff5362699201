// Stands in for MCC: the data model that a mode hands to its templates.
package com.microchip.mplab.modules.pcg.core.models;

public interface ModuleConfigurationModel {
}
