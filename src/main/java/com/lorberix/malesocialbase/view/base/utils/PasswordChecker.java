/*
 * Classifies a password by length and allowed characters, returning one of three int codes.
 */
package com.lorberix.malesocialbase.view.base.utils;

public class PasswordChecker {

  public static int TYPE_NORMAL = 0;
  public static int TYPE_TOO_FEW = 1;
  public static int TYPE_ILLEGE_CHAR = 2;

  /**
   * Returns TYPE_TOO_FEW below 6 characters. Otherwise it returns TYPE_ILLEGE_CHAR at the first
   * character that is not an ASCII digit or letter, else TYPE_NORMAL. For example, "abc12" gives
   * TOO_FEW and "abc12!" gives ILLEGE_CHAR; a null password throws NullPointerException.
   */
  public static int check(String password) {
    String availableString = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    if (6 <= password.length()) {
      for (int i = 0; i < password.length(); i++) {
        boolean isSpecial = true;
        for (int j = 0; j < availableString.length(); j++) {
          if (password.charAt(i) == availableString.charAt(j)) {
            isSpecial = false;
            break;
          }
        }
        if (isSpecial) {
          return TYPE_ILLEGE_CHAR;
        }
      }
      return TYPE_NORMAL;
    } else {
      return TYPE_TOO_FEW;
    }
  }
}
