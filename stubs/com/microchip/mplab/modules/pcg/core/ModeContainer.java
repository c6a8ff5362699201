// Stands in for MCC: the panel around every viewer. Its initializer controls stand above the viewer's own
// panel, getIt(), and fire the "action" events that the mode handles.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModeContainer extends JPanel {
    private final JPanel it = new JPanel();
    private final JComboBox<String> initializerList = new JComboBox<String>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(20);
    private final List<ViewerEventListener> listeners = new ArrayList<ViewerEventListener>();
    private List<Initializer> initializers = new ArrayList<Initializer>();
    private int selectedInitializer = 0;
    private boolean updating = false;

    public ModeContainer() {
        initializerList.setPrototypeDisplayValue("initializerNew00");
        initializerList.addActionListener(e -> {
            if (!updating) {
                fireViewerEvent("action", "initializerChanged", initializerList.getSelectedIndex());
            }
        });
        addButton.addActionListener(e -> fireViewerEvent("action", "addInitializer", "add"));
        removeButton.addActionListener(e -> fireViewerEvent("action", "removeInit", "remove"));
        nameField.getDocument().addDocumentListener(new Edit("initializerNameChanged", nameField));
        commentField.getDocument().addDocumentListener(new Edit("initializerComment", commentField));
    }

    /** Puts the initializer controls above the viewer's panel. */
    public void relayout() {
        removeAll();
        setLayout(new BorderLayout());
        JPanel controls = new JPanel(new GridLayout(2, 1));
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("Initializer:"));
        row.add(initializerList);
        row.add(addButton);
        row.add(removeButton);
        controls.add(row);
        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("Name:"));
        row.add(nameField);
        row.add(new JLabel("Comment:"));
        row.add(commentField);
        controls.add(row);
        add(controls, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
    }

    public JPanel getIt() {
        return it;
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
        showInitializers(true);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
        showInitializers(true);
    }

    // keeps the controls current without firing
    private void showInitializers(boolean withFields) {
        updating = true;
        String[] names = new String[initializers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = initializers.get(i).getName();
        }
        initializerList.setModel(new DefaultComboBoxModel<String>(names));
        initializerList.setSelectedIndex(selectedInitializer);
        if (withFields) {
            nameField.setText(names[selectedInitializer]);
            commentField.setText(initializers.get(selectedInitializer).getComment());
        }
        updating = false;
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    protected void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(type, property, value);
        for (ViewerEventListener listener : new ArrayList<ViewerEventListener>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }

    // tells the mode of each edit of the name or comment field
    private class Edit implements DocumentListener {
        private final String property;
        private final JTextField field;

        Edit(String property, JTextField field) {
            this.property = property;
            this.field = field;
        }

        public void insertUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void removeUpdate(DocumentEvent e) {
            changedUpdate(e);
        }

        public void changedUpdate(DocumentEvent e) {
            if (!updating) {
                fireViewerEvent("action", property, field.getText());
                showInitializers(false);
            }
        }
    }
}
