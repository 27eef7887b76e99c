package ui.option;

import javax.swing.text.PlainDocument;

/**
 * Base of the documents that filter what is typed into number fields. It decides which character
 * other than a digit may lead the text.
 */
class TextFilterBase extends PlainDocument {
  private boolean signAllowed;

  void setSignAllowed(final boolean allowed) {
    signAllowed = allowed;
  }

  /**
   * A lead '-' is allowed when negative numbers are.
   */
  boolean isAllowedFirstChar(final char c) {
    return signAllowed && c == '-';
  }
}
