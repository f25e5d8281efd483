/*
 * A JSON object that keeps its dispatcher, variant id, variant and evaluation context, and at
 * construction puts three keys: the id as a long, plus the variant's label and details computed
 * for that context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class VariantJsonObject extends JSONObject {

  final Long variantId;
  final Variant variant;
  final EvaluationContext state;
  final MessageDispatcher dispatcher;

  private static final String[] STRINGS = {
      decode(""),
      decode(""),
      decode("")
  };

  VariantJsonObject(
      MessageDispatcher dispatcher,
      Long variantId,
      Variant variant,
      EvaluationContext state
  ) throws JSONException {
    super();
    this.dispatcher = dispatcher;
    this.variantId = variantId;
    this.variant = variant;
    this.state = state;

    // Unboxing means a null variantId throws NullPointerException before any key is put.
    put(STRINGS[2], variantId.longValue());
    put(STRINGS[1], variant.labelFor(state));
    put(STRINGS[0], variant.detailsFor(state));

  }

  /** Decodes an obfuscated string constant. */
  private static String decode(String encoded) {
    // Uses the same cycling XOR as the other classes, but with its own five keys.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0: key = 76; break;
        case 1: key = 27; break;
        case 2: key = 108; break;
        case 3: key = 59; break;
        default: key = 14; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }

}
