package com.jalvedex.base;

public class Consts {
	/**
	 * The state of an in-app purchase; the ordinal is the store's number for it (0 purchased).
	 */
	public static enum PurchaseState {
		PURCHASED;

		/**
		 * The state with the store's number, null for a number that is not named here.
		 */
		public static Consts.PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			// Out-of-range numbers give null rather than throwing: only 0 is PURCHASED, and 1 or
			// -1 give null.
			return index >= 0 && index < values.length ? values[index] : null;
		}
	}
}
