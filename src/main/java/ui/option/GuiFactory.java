package ui.option;

import javax.swing.Action;

/**
 * Looks up the texts and help of option editors: labels (the item's resource key), tooltips
 * (key + ".TOOLTIP"), group titles (context prefix + "GROUP." + title) and help actions
 * (key + ".ONLINE_HELP.URL").
 */
public interface GuiFactory {
  /**
   * The text for a key; for a missing key the key itself, or a text ending with it.
   */
  String getString(String key);

  /**
   * The help action for a key, or null when there is no help.
   */
  Action createHelpAction(String key);
}
