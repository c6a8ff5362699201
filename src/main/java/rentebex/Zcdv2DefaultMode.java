/*
 * Configures a zero-cross detection module for a code-generation framework, keeping its settings
 * as a list of named initializers in a DefaultModuleModel. enableMode makes sure one initializer
 * exists, builds the viewer and claims the pin. Viewer events then arrive through viewerChanged,
 * which passes them to viewerAction or viewerSetting to update the selected initializer.
 * getSaveConfiguration and reloadConfiguration write and rebuild the same initializers along with
 * the interrupt flag. The codeGenerated flag and the generate list tie user edits to regeneration:
 * a successful generation sets the flag, and the next edit clears it and queues the module again.
 */
package rentebex;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData.ReloadedInitializer;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Iterator;

/**
 * Implements both listener interfaces so one object receives viewer events (registered in
 * enableMode) and PCG events (registered in additionalActions).
 */
public class Zcdv2DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    private Zcdv2DefaultModeViewer viewer;
    /**
     * Holds the initializers, the selected index and the interrupt flag that is saved and
     * reloaded; its instance number also forms the pin name.
     */
    private DefaultModuleModel model = new DefaultModuleModel("ZCD", null);
    /**
     * True only between a successful generation and the next user change, so each run of edits
     * queues the module for generation just once.
     */
    private boolean codeGenerated = false;

    /**
     * Aliases used to read and write options on an initializer, independent of the actual register
     * bit names.
     */
    public static final String ZCD_ENABLE = "ZCDEN";
    public static final String ZCD_OUTPUT_ENABLE = "ZCDOE";
    public static final String ZCD_POLARITY = "ZCDPOL";
    public static final String ZCD_POLARITY_INV = "inverted";
    public static final String ZCD_POLARITY_NINV = "not inverted";
    public static final String ZCD_INTP = "ZCDINTP";
    public static final String ZCD_INTN = "ZCDINTN";
    
    /**
     * The same key marks the interrupt in the saved configuration and identifies it in the
     * interrupt source list.
     */
    public static final String ZCD_INTERRUPT = "ZCDI";
    public static final String ZCD_INTERRUPT_DISPLAY = "Zero Cross Detection Interrupt";
    public static final String ZCD_INTERRUPT_FUNCTION_NAME = "ISR";
    /**
     * Static, so every instance shares it; only getUseInterrupt and setUseInterrupt touch it, and
     * the model keeps its own flag.
     */
    public static boolean useInterrupt = false;
    
    /**
     * Null while no pin is held; setZCDPin fills it and pinDeallocated clears it.
     */
    private Pin pinZCD;
    /**
     * The same alert id is reported and removed, so the warning is shown only while the pin is
     * missing.
     */
    private static final int ALERT_ID_NO_ZCD_PIN = 0;
    private static final String ALERT_MESSAGE_NO_ZCD_PIN = "The ZCD pin is not assigned to the ZCD module";

    public Zcdv2DefaultMode(Module moduleBase) {
        super(moduleBase, "Zero-Cross Detection");
    }
    
    @Override
    public String pinAllocated(Pin pin) {
        // The match is a substring test on the function name; with instance number 1 the expected
        // name is "ZCD1".
        String pinName = "ZCD" + model.getInstanceNumber();

        if (pin.getFunctionName().contains(pinName)) {
            setZCDPin(pin, pinName);
            removeAlert(ALERT_ID_NO_ZCD_PIN);
        }
        // Every pin is accepted here, even one whose function name does not match.
        return null;//null means accept the pin
    }

    @Override
    public void pinDeallocated(Pin pin){
        // Only losing the tracked pin raises the alert; other pins are ignored.
        if (pin.equals(pinZCD)) {
            reportAlert(ALERT_ID_NO_ZCD_PIN, ALERT_MESSAGE_NO_ZCD_PIN);
            pinZCD = null;
        } 
    }

    /**
     * Builds an initializer that covers the interface of each module register, then defaults the
     * enable option.
     */
    private void addNewInitializer(String name) {
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }

        
        // set default values for initializer  
        init.setOptionByAlias(ZCD_ENABLE, "enabled"); 
        
        model.addInitializer(init);
        // The new initializer is last, so it becomes selected; with two existing ones the size
        // becomes 3 and index 2 is chosen.
        model.setSelectedInitializer(model.getInitializers().size() - 1);
    }

    /**
     * Needs a non-null viewer and a selected initializer, so it only works after enableMode has
     * run.
     */
    private void displayCurrentInitializerSettings() {
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();
        
        String outputEn = null;
        // The output-enable option is read only when the module data defines that alias; otherwise
        // the viewer gets null for it.
        if (data.containsSettingByAlias(ZCD_OUTPUT_ENABLE)) {
            outputEn = initializer.getOptionByAlias(ZCD_OUTPUT_ENABLE);
        }
        
        viewer.displayCurrentInitializerSettings(selectedInitializerIndex, initializer.getOptionByAlias(ZCD_ENABLE), 
                initializer.getOptionByAlias(ZCD_POLARITY), initializer.getOptionByAlias(ZCD_INTP), initializer.getOptionByAlias(ZCD_INTN),
                outputEn);

    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        // Guarantees at least one initializer so the settings display below has something
        // selected.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("Initialize");
        }
                
        // A new viewer is made on each enable, built from the current initializer list and the
        // model's interrupt flag.
        viewer = new Zcdv2DefaultModeViewer(model.getInitializers(), model.getUseInterrupt());
        viewer.setName(getModuleName());
        viewer.addViewerListener(this);
                
        //request a pin on mode enable
        if (pinZCD == null) {
            String pinName = "ZCD" + model.getInstanceNumber();
            // Availability is checked before the request; if the pin is taken, the alert is raised
            // instead.
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setZCDPin(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_ZCD_PIN, ALERT_MESSAGE_NO_ZCD_PIN);
            }
        }
        
        viewer.setUseInterrupt(model.getUseInterrupt());
        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        // Registers for PCG events and queues the module for its first generation.
        PCGManager.getManager().addPCGListener(this);
        
        addToGenerateList();
        needsFocus();
    }

    @Override
    public void cleanUp() {
        if (model != null) {
            // Interrupts are removed while the model flag is still readable, before model.cleanUp
            // runs.
            if (model.getUseInterrupt()) {
                removeAllInterrupts();
            }
            model.cleanUp();
        }

        if (viewer != null) {
            // The listener is detached before the viewer is cleaned up and dropped, so no events
            // reach this mode afterward.
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        PCGManager.getManager().removePCGListener(this);
        removeAllInterrupts();
    }
    
    @Override
    public SaveConfigurationData getSaveConfiguration() {
        SaveConfigurationData retVal = new SaveConfigurationData(model.getInitializers());
        // Stored as "true" or "false" through Boolean.toString, which reloadConfiguration compares
        // against "true".
        retVal.addSetting(ZCD_INTERRUPT, Boolean.toString(model.getUseInterrupt()));
        return retVal;
    }

    @Override
    public String getConfigurationDescription() {
        return getModeName();
    }
    
    @Override
    public void codeGenerationSuccessful() {
        // Leaves the generate list and records success, so the next user edit puts the module back
        // on the list.
        removeFromGenerateList();
        codeGenerated = true;
    }
    
    @Override
    public void codeGenerationFailed() {
    }
    
    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {

        // Each saved initializer is appended to the model; existing ones are not cleared, and no
        // default enable value is applied because the saved options supply it.
        Iterator<ReloadedInitializer> initializers = data.getInitializersIterator();

        ModuleData moduleData = super.getModuleData();

        // set the initializers from the loaded file
        while (initializers.hasNext()) {

            //get initializer from PBC
            ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            // use register from PBC
            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            // set the settings from the PBC initializer
            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                // Saved settings are restored by setting name, unlike the alias-based updates made
                // from the viewer.
                init.setOption(settingName, next.getOption(settingName));
            }

            // set any settings that were externally set by the user
            settings = next.getAdditionalSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                // Values set outside the register options are kept separately and restored through
                // their own channel.
                init.setAdditionalSetting(settingName, next.getAdditionalSetting(settingName));
            }

            // add the initializer
            model.addInitializer(init);
        }
        
        //reacquire the pin
        if (pinZCD == null) {
            String pinName = "ZCD" + model.getInstanceNumber();
            // Unlike enableMode, no alert is raised here when the pin is unavailable.
            if (PCGManager.getManager().isPinAvailable(pinName, moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, moduleBase);
                setZCDPin(pin, pinName);
            }
        }
        
        String otherSettingOption = data.getOtherSettingOption(ZCD_INTERRUPT);
        if (otherSettingOption != null) {
            // Only the exact string "true" turns the interrupt on; a missing or other value leaves
            // the model flag unchanged.
            if (otherSettingOption.equals("true")) {
                model.setUseInterrupt(true);
                addToIntSrcList(ZCD_INTERRUPT, ZCD_INTERRUPT_DISPLAY, ZCD_INTERRUPT_FUNCTION_NAME);
            }
        }
        
        // return null if software can update settings
        // otherwise return what version of the software is required to load this configuration
        return null;
    }
    
    @Override
    public String getCTemplate() {
        return "/rentebex/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/rentebex/templates/template_h.h";
    }

    // <editor-fold defaultstate="collapsed" desc="Event Handlers">
    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Dispatches on the event type: "action" events go to viewerAction, and "setting" events
        // go to viewerSetting unless they change the interrupt.
        String property = ve.getProperty();
        String type = ve.getType();
        if (type.equals("action")) {

            viewerAction(ve);

        } else if (type.equals("setting")) {

            if (property.equals(Zcdv2DefaultModeViewer.INTERRUPT_CHANGED)) {
                // The interrupt toggle is handled here and returns early: it updates the model
                // flag and the interrupt source list, then queues generation and asks for focus if
                // code was already generated.
                model.setUseInterrupt(ve.getValue().equals("enabled"));
                if (ve.getValue().equals("enabled")) {
                    addToIntSrcList(ZCD_INTERRUPT, ZCD_INTERRUPT_DISPLAY, ZCD_INTERRUPT_FUNCTION_NAME);
                } else {
                    removeFromIntSrcList(ZCD_INTERRUPT);
                }
                if (codeGenerated) {
                    codeGenerated = false;
                    addToGenerateList();
                    needsFocus();
                }
                return;
            } else {
                viewerSetting(ve);
            }
        }

        //check if the code needs to be regenerated based on changes from the user
        if (codeGenerated && !property.equals("initializerChanged")) {
            codeGenerated = false;
            addToGenerateList();
        }
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty();
        if (property.equals("addInitializer")) {
            // A unique name is derived from "initializerNew" against the existing list, so
            // repeated adds do not collide.
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerChanged")) {
            // The event value must be an Integer index for this cast to succeed.
            int selectedInitializerIndex = ((Integer) ve.getValue()).intValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();
        } else if (property.equals("initializerNameChanged")) {
            // Name and comment edits change only model state, so the settings display is not
            // refreshed.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }

    }

    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        // Every setting value is reduced to its string form before it is stored by alias.
        String option = ve.getValue().toString();
        if (property.equals(Zcdv2DefaultModeViewer.INTERRUPT_CHANGED)) {
            boolean val = ((Boolean) ve.getValue());
            if (val) {
                addToIntSrcList(ZCD_INTERRUPT, ZCD_INTERRUPT_DISPLAY, ZCD_INTERRUPT_FUNCTION_NAME);
            } else {
                removeFromIntSrcList(ZCD_INTERRUPT);
            }
            if (codeGenerated) {
                codeGenerated = false;
                addToGenerateList();
                needsFocus();
            }
            return;
        } else {
            // The event property is used directly as the option alias on the selected initializer.
            model.updateSelectedInitializerByAlias(property, option);
        }
    }
    
    /**
     * Reads the static flag shared by all instances, not the model's saved interrupt setting.
     */
    public boolean getUseInterrupt() {
        return useInterrupt;
    }
    
    public void setUseInterrupt(boolean use) {
        useInterrupt = use;
    }
    
    @Override
    public void moduleChanged(ModuleEvent me) {
    }    
    
    /**
     * Configures the claimed pin as an analog input with a false starting value and weak pull-up
     * off, labelled with its function name.
     */
    private void setZCDPin(Pin pin, String pinName) {
        pinZCD = pin;
        pinZCD.setCustomName(pin.getFunctionName());
        pinZCD.setDirection(Pin.INPUT);
        pinZCD.setDigital(false);
        pinZCD.setStartingValue(false);
        pinZCD.enableWpu(false); 
    }
    // </editor-fold>
}
