// Stands in for MCC: the base of a module's mode. It keeps the mode's alerts and hands the rest to PCGManager.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class ModuleMode {
    protected final Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<Integer, String>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
        moduleBase.mode = this;
    }

    public String getModeName() {
        return modeName;
    }

    public String getModuleName() {
        return moduleBase.getName();
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public Collection<String> getAlerts() {
        return alerts.values();
    }

    protected void reportAlert(int id, String message) {
        if (!message.equals(alerts.put(id, message))) {
            System.out.println("alert raised: " + message);
        }
    }

    protected void removeAlert(int id) {
        String message = alerts.remove(id);
        if (message != null) {
            System.out.println("alert removed: " + message);
        }
    }

    protected void needsFocus() {
        // MCC brings the mode's viewer to the front; the start shows no other
    }

    protected void addToGenerateList() {
        PCGManager.getManager().addToGenerateList(this);
    }

    protected void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    protected void addToIntSrcList(String name, String display, String functionName) {
        PCGManager.getManager().addInterrupt(this, name, display, functionName);
    }

    protected void removeFromIntSrcList(String name) {
        PCGManager.getManager().removeInterrupt(name);
    }

    protected void removeAllInterrupts() {
        PCGManager.getManager().removeInterrupts(this);
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent evt);
}
