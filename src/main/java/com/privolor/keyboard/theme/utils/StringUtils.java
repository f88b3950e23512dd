package com.privolor.keyboard.theme.utils;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.privolor.keyboard.inputmethod.latin.utils.CollectionUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for strings, code points and comma-separated lists. Methods work on whole code points,
 * so a supplementary character is never split into separate surrogates.
 */
public class StringUtils {
  private static final String logTag = "StringUtils";

  /**
   * Generates a single-code point string from a single code point.
   * @param codePoint the code point to generate a string from.
   * @return a string composed only of this code point.
   */
  public static String newSingleCodePointString(final int codePoint) {
    // A code point in the Basic Multilingual Plane fits in one char, so no char array is needed.
    if (Character.charCount(codePoint) == 1) return String.valueOf((char)codePoint);
    final char[] chars = Character.toChars(codePoint);
    return new String(chars);
  }

  /**
   * Capitalizes the first code point of a string and lower-cases the rest.
   * @param s the string.
   * @return the string with the first code point capitalized.
   */
  public static String capitalizeFirst(final String s, final Locale locale) {
    // Covers the empty string and one-char strings. A supplementary code point has length 2 and
    // takes the path below.
    if (s.length() <= 1) return s.toUpperCase(locale);
    // The offset is 1 after a BMP character and 2 after a surrogate pair, so the first code point
    // is cased as a whole.
    final int offset = s.offsetByCodePoints(0, 1);
    return s.substring(0, offset).toUpperCase(locale) + s.substring(offset).toLowerCase(locale);
  }

  /**
   * Same as capitalizeFirst, but the rest of the text keeps its case.
   */
  public static String upperCaseFirst(String text, Locale locale) {
    if (text.length() <= 1) return text.toUpperCase(locale);
    final int offset = text.offsetByCodePoints(0, 1);
    return text.substring(0, offset).toUpperCase(locale) + text.substring(offset);
  }

  /**
   * Gets the number of code points in a string.
   *
   * @param text the string of which to count code points
   * @return the number of code points in the string
   */
  public static int codePointCount(final String text) {
    // Null and empty both count as 0 code points.
    if (TextUtils.isEmpty(text)) return 0;
    return text.codePointCount(0, text.length());
  }

  public static boolean arrayContains(final String text, final String[] array) {
    for (final String element : array) {
      // Null array elements are skipped because equals(null) is false.
      if (text.equals(element)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a boolean indicating whether a given string is present in a comma-separated list.
   *
   * @param text The string to look for
   * @param csv A comma-separated list of strings
   * @return true if text is one of the elements of csv
   */
  public static boolean csvContains(final String text, final String csv) {
    if (TextUtils.isEmpty(csv)) {
      return false;
    }
    // The split does not trim, so "a, b" holds " b", not "b". Trailing empty elements are dropped.
    String[] elements = csv.split(",");
    return arrayContains(text, elements);
  }

  private static final int[] emptyCodePoints = {};

  /**
   * Converts a string to an array of code points.
   * We can't do this work directly with String#toCharArray because the latter doesn't
   * support surrogate pairs that encode code points above 0x10000.
   * @param text the text to create an array from.
   * @return an array of code points.
   */

  public static int[] toCodePoints(String text) {
    final int N = text.length();
    // A zero-length array has nothing to modify, so sharing one instance is harmless.
    if (N <= 0) return emptyCodePoints;
    final int[] array = new int[text.codePointCount(0, N)];
    // i moves 1 or 2 chars per step while j counts code points. The array is sized by
    // codePointCount, so j never overruns it.
    for (int i = 0, j = 0; i < N; i = text.offsetByCodePoints(i, 1)) {
      array[j++] = text.codePointAt(i);
    }
    return array;
  }

  /**
   * Returns 0 if the first letter is not upper case (or there is no letter), 1 if only the
   * first letter is upper case, and 2 if all letters are upper case.
   */
  public static int getCapitalizationType(final String text) {
    // If the first char is not uppercase, then the word is either all lower case or
    // camel case, and in either case we return 0.
    final int len = text.length();
    // Leading non-letters are skipped, so "'Tis" is judged by its 'T'.
    int index = 0;
    for (; index < len;
         index = text.offsetByCodePoints(index, 1)) {
      if (Character.isLetter(text.codePointAt(index))) {
        break;
      }
    }
    if (index == len) return 0;
    if (!Character.isUpperCase(text.codePointAt(index))) {
      return 0;
    }
    int capsCount = 1;
    int letterCount = 1;
    for (index = text.offsetByCodePoints(index, 1); index < len;
         index = text.offsetByCodePoints(index, 1)) {
      // The gap between letterCount and capsCount never shrinks. Once both caps and non-caps
      // letters follow the first letter, the result is 0 and the rest need not be read.
      if (1 != capsCount && letterCount != capsCount) break;
      final int codePoint = text.codePointAt(index);
      if (Character.isUpperCase(codePoint)) {
        ++letterCount;
        ++capsCount;
      } else if (Character.isLetter(codePoint)) {
        // We need to discount non-letters since they may not be upper-case, but may
        // still be part of a word (e.g. single quote or dash, as in "IT'S" or "FULL-TIME")
        ++letterCount;
      }
    }
    // We know the first char is upper case. So we want to test if either every letter other
    // than the first is lower case, or if they are all upper case. If the string is exactly
    // one char long, then we will arrive here with letterCount 1, and this is correct, too.
    if (1 == capsCount) return 1;
    // "FULL-TIME" gives 2, "Full" gives 1, and "FuLL" gives 0.
    return (letterCount == capsCount ? 2 : 0);
  }

  public static boolean isEmpty(final CharSequence text) {
    return TextUtils.isEmpty(text);
  }

  public static boolean isNotEmpty(final CharSequence text) {
    return !isEmpty(text);
  }

  public static boolean isBlank(final CharSequence text) {
    return text == null || TextUtils.getTrimmedLength(text) == 0;
  }

  public static boolean isNotBlank(final CharSequence text) {
    return !isBlank(text);
  }

  public static boolean isEmptyString(final String s) {
    return s == null || s.isEmpty();
  }

  /**
   * Returns true if every letter in the text satisfies Character.isLowerCase().
   *
   * @param text The word to inspect
   * @return Whether all letters satisfy Character.isLowerCase()
   */
  public static boolean isLowerCaseOnly(final String text) {
    // The step is one code point. Non-letters are ignored, so "" and "123" both return true.
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
      final int codePoint = text.codePointAt(i);
      if (Character.isLetter(codePoint) && !Character.isLowerCase(codePoint)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns true if every letter in the text satisfies Character.isUpperCase().
   *
   * @param text The word to inspect
   * @return Whether all letters satisfy Character.isUpperCase()
   */
  public static boolean isUpperCaseOnly(final String text) {
    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
      final int codePoint = text.codePointAt(i);
      if (Character.isLetter(codePoint) && !Character.isUpperCase(codePoint)) {
        return false;
      }
    }
    return true;
  }
  
  public static boolean containsPeriod(String path) {
	  if (StringUtils.isNullOrEmpty(path)) {
		  return false;
	  }
	  
	  return path.contains(".");
  }

  /**
   * Returns whether the string is null or empty.
   * @param str String to check
   * @return {@code true} if the string is null or empty
   */
  public static boolean isNullOrEmpty(String str) {
    return str == null || str.isEmpty();
  }

  /**
   * Returns whether the string is not {@code null} or empty.
   * @param str String to check.
   * @return {@code true} if the string is not {@code null} or empty, {@code false} if it is
   */
  public static boolean isNotNullOrEmpty(String str) {
    return !isNullOrEmpty(str);
  }

  /**
   * Convert a list with {@link String} or {@link Integer} elements to a JSON formatted string.
   *
   * @param list A list.
   * @return a JSON formatted string.
   */
  public static String listToJson(final List list) {
    // Empty input gives "" rather than "[]". jsonToList reads "" as a parse failure and returns an
    // empty list.
    if (list == null || list.isEmpty()) {
      return "";
    }
    final StringWriter stringWriter = new StringWriter();
    final JsonWriter jsonWriter = new JsonWriter(stringWriter);
    try {
      jsonWriter.beginArray();
      for (Object object : list) {
        // Each element becomes a one-key object named after its type: [3, "a"] gives
        // [{"Integer":3},{"String":"a"}]. Elements of other types give {}.
        jsonWriter.beginObject();
        if (object instanceof Integer) {
          jsonWriter.name(Integer.class.getSimpleName()).value((Integer)object);
        } else if (object instanceof String) {
          jsonWriter.name(String.class.getSimpleName()).value((String)object);
        }
        jsonWriter.endObject();
      }
      jsonWriter.endArray();
      return stringWriter.toString();
    } catch (IOException e) {
      // On a write failure no partial JSON is returned.
      return "";
    } finally {
      try {
        jsonWriter.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  /**
   * Convert a JSON formatted string to a list with {@link String} and/or {@link Integer} objects.
   *
   * <p>See also {@link #listToJson(java.util.List)}.
   *
   * @param jsonStr A JSON formatted string.
   * @return a list with {@link String} and/or {@link Integer} objects or an empty list if there
   * are exceptions during the JSON parsing.
   */
  public static List jsonToList(final String jsonStr) {
    final List<Object> list = CollectionUtils.newArrayList();
    final JsonReader jsonReader = new JsonReader(new StringReader(jsonStr));
    try {
      jsonReader.beginArray();
      while (jsonReader.hasNext()) {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
          final String nextType = jsonReader.nextName();
          // These keys must match the names listToJson writes. An empty object adds nothing to the
          // list.
          if (nextType.equals(Integer.class.getSimpleName())) {
            list.add(jsonReader.nextInt());
          } else if (nextType.equals(String.class.getSimpleName())) {
            list.add(jsonReader.nextString());
          } else {
            Log.w(logTag, "Invalid name: " + nextType);
            // Unknown keys are skipped so the remaining entries still load.
            jsonReader.skipValue();
          }
        }
        jsonReader.endObject();
      }
      jsonReader.endArray();
      return list;
    } catch (IOException e) {
      // An IOException drops any entries already read and returns an immutable list, unlike the
      // mutable list returned on success. Other exceptions from the reader propagate.
      return Collections.emptyList();
    } finally {
      try {
        jsonReader.close();
      } catch (IOException e) {
        // ignore
      }
    }
  }

  /**
   * Remove all duplicates from a list of strings.
   *
   * This method will always keep the first occurrence of all strings at their position
   * in the list, removing the subsequent ones.
   */
  public static void removeDuplicates(ArrayList<String> list) {
    if (list.size() < 2) {
      return;
    }

    for (int i = 1; i < list.size(); ++i) {
      String cur = list.get(i);
      for (int j = 0; j < i; ++j) {
        // TextUtils.equals treats two nulls as equal, so repeated nulls are removed as well.
        if (TextUtils.equals(cur, list.get(j))) {
          // After the removal, the next element has moved into slot i. Decrementing i makes the
          // loop check it.
          list.remove(i--);
          break;
        }
      }
    }
  }

  /**
   * Appends text to a comma-separated list, avoiding duplicates
   *
   * This function appends text to a comma-separated list of strings. If the text is already in
   * the list, the list is not modified.
   *
   * @param text  The string to append
   * @param list  A comma-separated list
   * @return The new text, which is the previous text, if the text list contained the text to
   * append, and an appended list otherwise
   *
   */
  public static String appendToCsv(String text, String list) {

    // With an empty list the result is the text alone, with no leading comma.
    if (TextUtils.isEmpty(list)) {
      return text;
    }

    if (csvContains(text, list)) {
      return list;
    }

    return list + "," + text;
  }

  /**
   * Removes text from a comma-separated list of strings
   *
   * This function removes all instances of text from a comma-separated list of strings.
   *
   * @param text  The string to remove
   * @param list  A comma-separated list
   * @return The new text, with all instances of text removed
   *
   */
  public static String removeFromCsv(String text, String list) {

    if (TextUtils.isEmpty(list)) {
      return "";
    }

    String[] elements = list.split(",");
    // When text is absent, the original string is returned exactly as given.
    if (!arrayContains(text, elements)) {
      return list;
    }

    // The capacity is only a hint, because every matching element is removed: removeFromCsv("b",
    // "a,b,c,b") gives "a,c".
    ArrayList<String> result = CollectionUtils.newArrayListWithCapacity(elements.length-1);
    for (String element : elements) {
      if (!text.equals(element)) {
        result.add(element);
      }
    }

    return TextUtils.join(",", result);
  }

  /**
   * Upper-cases the first code point and every code point that follows a delimiter,
   * lower-casing all others.
   */
  public static String capitalizeAfterDelimiters(String text, String delimiters, Locale locale) {

    StringBuilder capitalized = new StringBuilder();
    boolean capitalizeNext = true;
    int length = text.length();
    int offset = 0;

    while (offset < length) {
      // Each code point is cased as a string, because case mapping can change length. For example,
      // "ß" upper-cases to "SS".
      String c = text.substring(offset, text.offsetByCodePoints(offset, 1));
      if (capitalizeNext) {
        capitalized.append(c.toUpperCase(locale));
      } else {
        capitalized.append(c.toLowerCase(locale));
      }
      // The delimiter test uses the uncased code point. With delimiters " -", "hello world-x"
      // becomes "Hello World-X".
      capitalizeNext = (delimiters.indexOf(c.codePointAt(0)) != -1);
      offset = text.offsetByCodePoints(offset, 1);
    }

    return capitalized.toString();

  }

  /**
   * Returns true if every letter at the start or after a delimiter is upper case and every
   * other letter is lower case.
   */
  public static boolean isCapitalizedWords(String text, String delimiters) {

    boolean capitalizeNext = true;
    int length = text.length();
    int offset = 0;

    while (offset < length) {
      int codePoint = text.codePointAt(offset);
      // A non-letter still resets capitalizeNext unless it is a delimiter. With delimiters " ",
      // "'Tis" returns false because the 'T' must be lower case.
      if (!Character.isLetter(codePoint)) {
        // do nothing
      } else if ((capitalizeNext && !Character.isUpperCase(codePoint)) || (!capitalizeNext && ! Character.isLowerCase(codePoint))) return false;
      capitalizeNext = (delimiters.indexOf(codePoint) != -1);
      offset = text.offsetByCodePoints(offset, 1);
    }

    return true;

  }

  /* Scans backwards from the end of the text and guesses whether it ends with a URL. */
  public static boolean looksLikeUrl(CharSequence str) {
    // The scan runs backwards over the tail of the text. Only the code points between '.' and 'z'
    // are part of that tail.
    int length = str.length();
    if (length == 0) return false;
    int wInARow = 0;
    int slashesInARow = 0;
    boolean sawPeriod = false;
    int codePoint = 0;
    boolean sawSlash = false;
    while (length > 0) {
      codePoint = Character.codePointBefore(str, length);
      // Spaces, '-' and '~' fall outside this range and end the scan. For "my-site.com" only
      // "site.com" is examined.
      if (codePoint < '.' || codePoint > 'z')
        break;
      if ('.' == codePoint) {
        sawPeriod = true;
      }
      if ('/' == codePoint) {
        ++slashesInARow;
        if (2 == slashesInARow) {
          return true;
        }
        sawSlash = true;
      } else {
        slashesInARow = 0;
      }
      if ('w' == codePoint) {
        ++wInARow;
      } else {
        wInARow = 0;
      }
      length = Character.offsetByCodePoints(str, length, -1);
    }
    if (wInARow >= 3 && sawPeriod) return true;
    // Here codePoint is the character that stopped the scan, or the first character of the text. A
    // lone leading slash counts, as in "see /home" or "/x".
    if (slashesInARow == 1 && (0 == length || Character.isWhitespace(codePoint))) {
      return true;
    }
    // A tail such as "a.b/c" counts as a URL.
    if (sawPeriod && sawSlash) return true;
    return false;
  }
}
