package ui.option;

import java.awt.GridBagConstraints;

/**
 * Cell constraints of a FormLayout, with the meanings of GridBagConstraints; each instance has its
 * own insets.
 */
class FormConstraints extends GridBagConstraints {
}
