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
    switch (domKeyCode) {
      case 13:
        return KeyEvent.VK_ENTER;
      case 45:
        return KeyEvent.VK_INSERT;
      case 46:
        return KeyEvent.VK_DELETE;
      case 91:
      case 92:
      case 224:
        return KeyEvent.VK_META;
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
        return -1;
    }
  }
}
