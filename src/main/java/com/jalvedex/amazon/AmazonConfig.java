package com.jalvedex.amazon;

import com.jalvedex.base.EngineConfig;

/**
 * The Amazon store's settings, read from game.config (EngineConfig.CONFIG) when the class is first
 * used. Key "amazon_verify_host": PPY_AMAZON_VERIFY_HOST, the base URL (ending in "/") of the server
 * that validates Amazon purchases; AmazonIAPData puts "social/amazonIapValidate?data=" after it.
 */
public class AmazonConfig {
	/**
	 * This is read once, when the class is first used. Used before EngineConfig.initialize, it
	 * holds null for good. A non-string value throws ClassCastException.
	 */
	public static String PPY_AMAZON_VERIFY_HOST = (String) EngineConfig.CONFIG.get("amazon_verify_host");
}
