// Stands in for MCC: the device's pins, the interrupt and generate lists, the PCG listeners,
// code generation with FreeMarker and the configuration file.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PCGManager {
    private static PCGManager manager = new PCGManager();

    private final List<Pin> pins = new ArrayList<Pin>();
    // interrupt name -> module name, display name, handler
    private final Map<String, String[]> interrupts = new LinkedHashMap<String, String[]>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<ModuleMode>();
    private final List<ModuleMode> pcgListeners = new ArrayList<ModuleMode>();

    public static PCGManager getManager() {
        return manager;
    }

    /** Starts MCC afresh on the stand-in device and returns its ZCD module. */
    public static Module loadDevice() {
        manager = new PCGManager();
        manager.pins.add(new Pin("RA2", "ZCD"));
        Register zcdcon = new Register("ZCDCON");
        zcdcon.addSetting("ZCDSEN", "ZCDEN", 7, "disabled", "enabled");
        zcdcon.addSetting("ZCDOE", "ZCDOE", 6, "disabled", "enabled");
        zcdcon.addSetting("ZCDPOL", "ZCDPOL", 4, "not inverted", "inverted");
        zcdcon.addSetting("ZCDINTP", "ZCDINTP", 1, "disabled", "enabled");
        zcdcon.addSetting("ZCDINTN", "ZCDINTN", 0, "disabled", "enabled");
        return new Module("ZCD", new ModuleData(zcdcon), "PIR2bits.ZCDIF", "PIE2bits.ZCDIE");
    }

    public Pin findPin(String functionName) {
        for (Pin pin : pins) {
            if (pin.getFunctionName().equals(functionName)) {
                return pin;
            }
        }
        return null;
    }

    public boolean isPinAvailable(String functionName, Module module) {
        Pin pin = findPin(functionName);
        return pin != null && (pin.getOwner() == null || pin.getOwner() == module);
    }

    public Pin requestPin(String functionName, Module module) {
        Pin pin = findPin(functionName);
        pin.setOwner(module);
        System.out.println("pin " + pin.getName() + " taken by " + module.getName());
        return pin;
    }

    /** The Pin Manager gives the pin to the module, when its mode accepts it. */
    public void allocatePin(Pin pin, Module module) {
        if (module.mode.pinAllocated(pin) == null) {
            requestPin(pin.getFunctionName(), module);
        }
    }

    /** The Pin Manager takes the pin from the module that holds it. */
    public void releasePin(Pin pin) {
        Module owner = pin.getOwner();
        pin.setOwner(null);
        System.out.println("pin " + pin.getName() + " released by " + owner.getName());
        owner.mode.pinDeallocated(pin);
    }

    public Map<String, String[]> getInterrupts() {
        return interrupts;
    }

    void addInterrupt(ModuleMode mode, String name, String display, String functionName) {
        String handler = mode.getModuleName() + "_" + functionName;
        interrupts.put(name, new String[] {mode.getModuleName(), display, handler});
        System.out.println("interrupt added: " + name + " (" + display + ", handler " + handler + ")");
    }

    void removeInterrupt(String name) {
        if (interrupts.remove(name) != null) {
            System.out.println("interrupt removed: " + name);
        }
    }

    void removeInterrupts(ModuleMode mode) {
        for (String name : new ArrayList<String>(interrupts.keySet())) {
            if (interrupts.get(name)[0].equals(mode.getModuleName())) {
                removeInterrupt(name);
            }
        }
    }

    public Set<ModuleMode> getGenerateList() {
        return generateList;
    }

    void addToGenerateList(ModuleMode mode) {
        if (generateList.add(mode)) {
            System.out.println(mode.getModuleName() + " on the generate list");
        }
    }

    void removeFromGenerateList(ModuleMode mode) {
        if (generateList.remove(mode)) {
            System.out.println(mode.getModuleName() + " off the generate list");
        }
    }

    public List<ModuleMode> getPCGListeners() {
        return pcgListeners;
    }

    public void addPCGListener(ModuleMode mode) {
        pcgListeners.add(mode);
    }

    public void removePCGListener(ModuleMode mode) {
        pcgListeners.remove(mode);
    }

    /** Renders the mode's templates from its data model into the folder, as module.c and module.h. */
    public void generate(ModuleMode mode, File folder) {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(mode.getClass(), "/");
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("module", mode.moduleBase);
        root.put("model", mode.getDataModel());
        String fileName = mode.getModuleName().toLowerCase();
        try {
            folder.mkdirs();
            render(configuration, mode.getCTemplate(), root, new File(folder, fileName + ".c"));
            render(configuration, mode.getHTemplate(), root, new File(folder, fileName + ".h"));
            mode.codeGenerationSuccessful();
        } catch (IOException | TemplateException e) {
            System.out.println("generation failed: " + e.getMessage());
            mode.codeGenerationFailed();
        }
    }

    private static void render(Configuration configuration, String template, Map<String, Object> root, File file)
            throws IOException, TemplateException {
        try (Writer out = new FileWriter(file)) {
            configuration.getTemplate(template).process(root, out);
        }
        System.out.println("wrote " + file);
    }

    public void saveConfiguration(File file, ModuleMode mode) throws IOException {
        Properties properties = new Properties();
        mode.getSaveConfiguration().store(properties, mode.getModuleName() + ".");
        try (Writer out = new FileWriter(file)) {
            properties.store(out, mode.getConfigurationDescription());
        }
        System.out.println("wrote " + file);
    }

    public void reloadConfiguration(File file, ModuleMode mode) throws IOException {
        Properties properties = new Properties();
        try (Reader in = new FileReader(file)) {
            properties.load(in);
        }
        mode.reloadConfiguration(new ReloadModuleData(properties, mode.getModuleName() + "."));
    }
}
