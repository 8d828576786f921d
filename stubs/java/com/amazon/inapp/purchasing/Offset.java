// Stand-in for com.amazon.inapp.purchasing.Offset of the Amazon In-App Purchasing SDK (v1), which
// cannot be had here: where the next page of a user's purchase updates starts (an index into the
// receipts PurchasingManager keeps).
package com.amazon.inapp.purchasing;

public class Offset {
	final int position;

	Offset(int position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return Integer.toString(position);
	}
}
