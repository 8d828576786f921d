// Stand-in for com.amazon.inapp.purchasing.SubscriptionPeriod of the Amazon In-App Purchasing SDK
// (v1), which cannot be had here: when a subscription started, and ended (null while it runs).
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
	private final Date startDate;
	private final Date endDate;

	SubscriptionPeriod(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}
}
