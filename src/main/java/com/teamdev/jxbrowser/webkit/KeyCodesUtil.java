package com.teamdev.jxbrowser.webkit;

import java.awt.event.KeyEvent;

/**
 * Maps DOM key codes to AWT key codes.
 */
public final class KeyCodesUtil {

  private KeyCodesUtil() {
  }

  /**
   * @return the AWT key code of a DOM key code where the two differ, else -1 (the code is the
   *         same in both)
   */
  public static int getAwtKeyCode(int domKeyCode) {
    // Only codes that differ are listed. For example, 186 gives VK_SEMICOLON, and an unlisted code
    // gives -1.
    switch (domKeyCode) {
      case 13:
        return KeyEvent.VK_ENTER;
      case 45:
        return KeyEvent.VK_INSERT;
      case 46:
        return KeyEvent.VK_DELETE;
      // Four DOM codes map to the same AWT key, so the mapping cannot be reversed.
      case 91:
      case 92:
      case 93:
      case 224:
        return KeyEvent.VK_META;
      // F13 to F19 take consecutive DOM codes.
      case 124:
        return KeyEvent.VK_F13;
      case 125:
        return KeyEvent.VK_F14;
      case 126:
        return KeyEvent.VK_F15;
      case 127:
        return KeyEvent.VK_F16;
      case 128:
        return KeyEvent.VK_F17;
      case 129:
        return KeyEvent.VK_F18;
      case 130:
        return KeyEvent.VK_F19;
      case 186:
        return KeyEvent.VK_SEMICOLON;
      case 187:
        return KeyEvent.VK_EQUALS;
      case 188:
        return KeyEvent.VK_COMMA;
      case 189:
        return KeyEvent.VK_MINUS;
      case 190:
        return KeyEvent.VK_PERIOD;
      case 191:
        return KeyEvent.VK_SLASH;
      case 219:
        return KeyEvent.VK_OPEN_BRACKET;
      case 220:
        return KeyEvent.VK_BACK_SLASH;
      case 221:
        return KeyEvent.VK_CLOSE_BRACKET;
      default:
        // -1 is not a KeyEvent VK value, so it cannot be mistaken for a key.
        return -1;
    }
  }
}
