/*
 * Drives the ZCD mode the way MCC would. Each test starts from a freshly loaded device: its one
 * pin, RA2, carries the ZCD function, and its ZCDCON register has settings at bits 7, 6, 4, 1 and
 * 0. The test then works the mode through the Swing controls of its viewer. Assertions read back
 * the selected initializer's register value, the pin owner, the alerts, the manager's interrupt
 * and generate lists, and the C and header files generated into a temporary folder. The helpers
 * find controls by label or by type, so the tests depend on button texts and on the order of
 * components in the viewer.
 */
package rentebex;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class Zcdv2DefaultModeTest {
    private static final String NO_PIN = "The ZCD pin is not assigned to the ZCD module";
    private PCGManager manager;
    private Module module;
    private Zcdv2DefaultMode mode;
    private DefaultModuleModel model;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // what MCC does when the user adds the module
    @Before
    public void addModule() {
        // loadDevice replaces the static manager, so the manager is fetched after it; fetching it
        // first would keep the previous test's manager.
        module = PCGManager.loadDevice();
        manager = PCGManager.getManager();
        mode = new Zcdv2DefaultMode(module);
        // enableMode comes before additionalActions, the same path Start.main takes when there is
        // no saved configuration.
        mode.enableMode();
        mode.additionalActions();
        model = (DefaultModuleModel) mode.getDataModel();
    }

    /**
     * Depth-first in component order: a match that is itself a Container is kept and still
     * searched. The list order therefore follows the layout, which the tests rely on when they
     * take get(0) or get(1).
     */
    private <T extends Component> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Matches the whole text exactly, so "inverted" never finds "non inverted"; when nothing
     * matches, the AssertionError names the missing label.
     */
    private AbstractButton button(String text) {
        for (AbstractButton b : all(mode.getViewer(), AbstractButton.class)) {
            if (b.getText().equals(text)) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Each call runs a full generation and overwrites zcd.c and zcd.h. Generation also calls
     * codeGenerationSuccessful, so it changes the mode's generate-list state as well.
     */
    private String generated(String file) throws IOException {
        manager.generate(mode, folder.getRoot());
        return Files.readString(new File(folder.getRoot(), file).toPath());
    }

    private String value(int initializer) {
        return model.getInitializers().get(initializer).getRegisters().get(0).getValue();
    }

    @Test
    public void addingTheModuleTakesThePinAndEnablesZCD() {
        assertEquals(1, model.getInitializers().size());
        assertEquals("Initialize", model.getSelectedInitializer().getName());
        // 0x80 is bit 7 alone: ZCDSEN enabled and every other ZCDCON setting off.
        assertEquals("0x80", value(0));
        assertTrue(button("Enable Zero Cross Detection").isSelected());
        assertTrue(button("Enable Output").isVisible());
        Pin pin = manager.findPin("ZCD");
        assertSame(module, pin.getOwner());
        assertEquals("RA2 ZCD: analog input, starts low", pin.toString());
        assertTrue(manager.getGenerateList().contains(mode));
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void addingTheModuleWithoutAFreePinRaisesTheAlert() {
        // The field manager still refers to the manager from addModule, and loadDevice has just
        // made a new one, so the new one is fetched directly here.
        module = PCGManager.loadDevice();
        // Another module takes the ZCD pin before the mode is enabled, so enableMode finds it
        // owned elsewhere.
        PCGManager.getManager().requestPin("ZCD", new Module("CMP1", new ModuleData(), null, null));
        mode = new Zcdv2DefaultMode(module);
        mode.enableMode();
        assertEquals(Arrays.asList(NO_PIN), new ArrayList<String>(mode.getAlerts()));
    }

    @Test
    public void settingsChangeTheSelectedInitializerAndRegenerate() {
        // Takes the mode off the generate list first, so the last check shows that the setting
        // changes themselves put it back.
        mode.codeGenerationSuccessful();
        button("Enable Zero Cross Detection").doClick();
        button("Enable Output").doClick();
        button("inverted").doClick();
        button("Enable Positive Edge Interrupt").doClick();
        button("Enable Negative Edge Interrupt").doClick();
        // The first click turns ZCDSEN off and the others turn their settings on: ZCDOE 0x40 +
        // ZCDPOL 0x10 + ZCDINTP 0x02 + ZCDINTN 0x01 = 0x53.
        assertEquals("0x53", value(0));
        button("non inverted").doClick();
        // Clearing ZCDPOL at bit 4 takes away 0x10: 0x53 - 0x10 = 0x43.
        assertEquals("0x43", value(0));
        assertTrue(manager.getGenerateList().contains(mode));
    }

    @Test
    public void outputEnableIsHiddenWithoutZCDOE() {
        // The same register loadDevice builds, but without ZCDOE at bit 6, so the mode has no
        // output-enable setting to show.
        Register zcdcon = new Register("ZCDCON");
        zcdcon.addSetting("ZCDSEN", "ZCDEN", 7, "disabled", "enabled");
        zcdcon.addSetting("ZCDPOL", "ZCDPOL", 4, "not inverted", "inverted");
        zcdcon.addSetting("ZCDINTP", "ZCDINTP", 1, "disabled", "enabled");
        zcdcon.addSetting("ZCDINTN", "ZCDINTN", 0, "disabled", "enabled");
        mode = new Zcdv2DefaultMode(new Module("ZCD", new ModuleData(zcdcon), null, null));
        mode.enableMode();
        assertFalse(button("Enable Output").isVisible());
    }

    @Test
    public void initializerControlsAddSelectRenameAndRemove() {
        button("Add").doClick();
        button("Add").doClick();
        // Unique names are the base, then the base plus a counter: the first add gives
        // initializerNew, the second initializerNew1, and the newest is selected.
        assertEquals("initializerNew1", model.getSelectedInitializer().getName());
        button("Enable Zero Cross Detection").doClick();
        // New initializers start at 0x80 like the first one; only the selected third one loses
        // ZCDSEN and drops to 0x00.
        assertEquals(Arrays.asList("0x80", "0x80", "0x00"), Arrays.asList(value(0), value(1), value(2)));

        // Selecting through the combo box fires initializerChanged, so the checkbox must then show
        // the first initializer's 0x80.
        all(mode.getViewer(), JComboBox.class).get(0).setSelectedIndex(0);
        assertEquals(0, model.getSelectedInitializerIndex());
        assertTrue(button("Enable Zero Cross Detection").isSelected());
        List<JTextField> fields = all(mode.getViewer(), JTextField.class);
        // The first text field is the name and the second the comment, in the order ModeContainer
        // lays them out; each edit is sent on as it is typed.
        fields.get(0).setText("Start");
        fields.get(1).setText("warm");
        assertEquals("Start", model.getInitializers().get(0).getName());
        assertEquals("warm", model.getInitializers().get(0).getComment());

        // Three removals on three initializers are expected to leave one, initializerNew1.
        button("Remove").doClick();
        button("Remove").doClick();
        button("Remove").doClick();
        assertEquals(1, model.getInitializers().size());
        assertEquals("initializerNew1", model.getSelectedInitializer().getName());
    }

    @Test
    public void releasingAndReturningThePinTogglesTheAlert() {
        Pin pin = manager.findPin("ZCD");
        // releasePin clears the owner before it calls the mode's pinDeallocated, which is expected
        // to raise the alert.
        manager.releasePin(pin);
        assertNull(pin.getOwner());
        assertEquals(Arrays.asList(NO_PIN), new ArrayList<String>(mode.getAlerts()));
        // allocatePin hands over the pin only when the mode's pinAllocated returns null, so the
        // owner check also shows that the mode accepted it.
        manager.allocatePin(pin, module);
        assertSame(module, pin.getOwner());
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    public void cleanUpDropsInterruptViewerAndListeners() {
        // Enabling the interrupt first gives cleanUp an interrupt-list entry to remove.
        button("Enable ZCD Interrupt").doClick();
        mode.cleanUp();
        assertTrue(manager.getInterrupts().isEmpty());
        assertNull(mode.getViewer());
        assertFalse(manager.getPCGListeners().contains(mode));
    }

    @Test
    public void interruptCheckboxListsTheInterrupt() {
        button("Enable ZCD Interrupt").doClick();
        assertTrue(model.getUseInterrupt());
        // The entry holds the module name, display name and handler; the manager builds the
        // handler as the module name, "_" and the function name, giving ZCD_ISR.
        assertArrayEquals(new String[] {"ZCD", "Zero Cross Detection Interrupt", "ZCD_ISR"}, manager.getInterrupts().get("ZCDI"));
        button("Enable ZCD Interrupt").doClick();
        assertFalse(model.getUseInterrupt());
        assertTrue(manager.getInterrupts().isEmpty());
    }

    @Test
    public void savedConfigurationReloadsIntoANewMode() throws IOException {
        button("Enable ZCD Interrupt").doClick();
        button("Add").doClick();
        // This acts on the newly added, selected initializer, giving 0x80 + 0x10 = 0x90 while the
        // first stays at 0x80.
        button("inverted").doClick();
        model.setSelectedInitializerComment("warm");
        model.getSelectedInitializer().setAdditionalSetting("extra", "1");
        File file = folder.newFile();
        manager.saveConfiguration(file, mode);

        // Reloads into a fresh device and manager in the same order as Start.main:
        // reloadConfiguration, then enableMode, with no additionalActions.
        module = PCGManager.loadDevice();
        manager = PCGManager.getManager();
        mode = new Zcdv2DefaultMode(module);
        manager.reloadConfiguration(file, mode);
        mode.enableMode();
        model = (DefaultModuleModel) mode.getDataModel();
        assertEquals(2, model.getInitializers().size());
        assertEquals(Arrays.asList("0x80", "0x90"), Arrays.asList(value(0), value(1)));
        assertEquals("initializerNew", model.getInitializers().get(1).getName());
        assertEquals("warm", model.getInitializers().get(1).getComment());
        assertEquals("1", model.getInitializers().get(1).getAdditionalSettings().get("extra"));
        assertSame(module, manager.findPin("ZCD").getOwner());
        assertTrue(manager.getInterrupts().containsKey("ZCDI"));
        assertTrue(button("Enable ZCD Interrupt").isSelected());
    }

    @Test
    public void generatesTheInitializerAndTheInterruptHandler() throws IOException {
        button("Enable ZCD Interrupt").doClick();
        // The enabled interrupt adds the flag-clearing and enable lines to ZCD_Initialize and adds
        // a ZCD_ISR function; the PIR2 and PIE2 names come from the module that loadDevice built.
        assertTrue(generated("zcd.c").contains("void ZCD_Initialize(void)\n{\n"
                + "    // ZCDSEN enabled; ZCDOE disabled; ZCDPOL not inverted; ZCDINTP disabled; ZCDINTN disabled\n"
                + "    ZCDCON = 0x80;\n\n    // clear the interrupt flag\n    PIR2bits.ZCDIF = 0;\n"
                + "    // enable the interrupt\n    PIE2bits.ZCDIE = 1;\n}\n\n"
                + "void ZCD_ISR(void)\n{\n    // clear the interrupt flag\n    PIR2bits.ZCDIF = 0;\n}\n"));
        assertTrue(generated("zcd.h").contains("void ZCD_Initialize(void);\n\nvoid ZCD_ISR(void);\n"));
        // Generation calls codeGenerationSuccessful, after which the mode is expected to be off
        // the generate list.
        assertFalse(manager.getGenerateList().contains(mode));
    }

    @Test
    public void generatesEachInitializerWithoutInterrupt() throws IOException {
        button("Add").doClick();
        button("Enable Zero Cross Detection").doClick();
        String c = generated("zcd.c");
        // The added initializer becomes a function of its own, named from the module and the
        // initializer; with ZCDSEN off its value is 0x00.
        assertTrue(c.contains("ZCD_initializerNew(void)\n{\n    // ZCDSEN disabled;"));
        assertTrue(c.contains("ZCDCON = 0x00;\n}"));
        // With no interrupt enabled, no interrupt-flag handling appears anywhere in the C file.
        assertFalse(c.contains("ZCDIF"));
        assertTrue(generated("zcd.h").contains("void ZCD_Initialize(void);\n\nvoid ZCD_initializerNew(void);\n\n#endif"));
    }
}
