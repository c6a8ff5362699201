// Stands in for MCC: the start. It does MCC's part for the ZCD module of the stand-in device, and no more.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rentebex.Zcdv2DefaultMode;

public class Start {

    /** Takes the output folder, where zcd.c, zcd.h and the configuration file zcd.properties go. */
    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "mcc_generated_files");
        File configuration = new File(folder, "zcd.properties");
        Module module = PCGManager.loadDevice();
        PCGManager manager = PCGManager.getManager();
        ModuleMode mode = new Zcdv2DefaultMode(module);
        if (configuration.exists()) {
            manager.reloadConfiguration(configuration, mode);
            mode.enableMode();
        } else {
            mode.enableMode();
            mode.additionalActions();
        }

        Pin pin = manager.findPin("ZCD");
        JCheckBox pinBox = new JCheckBox();
        JLabel alerts = new JLabel();
        Runnable refresh = () -> {
            pinBox.setSelected(pin.getOwner() == module);
            pinBox.setText("Pin Manager: " + pin);
            alerts.setText("Alerts: " + (mode.getAlerts().isEmpty() ? "none" : String.join("; ", mode.getAlerts())));
        };
        pinBox.addActionListener(e -> {
            if (pinBox.isSelected()) {
                manager.allocatePin(pin, module);
            } else {
                manager.releasePin(pin);
            }
            refresh.run();
        });
        JButton generate = new JButton("Generate");
        generate.addActionListener(e -> {
            manager.generate(mode, folder);
            try {
                manager.saveConfiguration(configuration, mode);
            } catch (IOException ex) {
                System.out.println("could not write " + configuration + ": " + ex.getMessage());
            }
        });
        refresh.run();

        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(generate, BorderLayout.WEST);
        bottom.add(alerts, BorderLayout.CENTER);
        JFrame frame = new JFrame("MCC stand-in: " + mode.getModuleName() + ", " + mode.getConfigurationDescription());
        frame.add(pinBox, BorderLayout.NORTH);
        frame.add(mode.getViewer(), BorderLayout.CENTER);
        frame.add(bottom, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                mode.cleanUp();
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}
