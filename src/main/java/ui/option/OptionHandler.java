package ui.option;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sections of options that the editor factories show.
 */
public class OptionHandler {
  final List sections = new ArrayList();

  public OptionSection addSection(final String name) {
    final OptionSection section = new OptionSection(name);
    sections.add(section);
    return section;
  }
}
