// placeholder until issue H
package com.jalvedex.amazon;

public class AmazonConfig {
  public static String PPY_AMAZON_VERIFY_HOST;
}
