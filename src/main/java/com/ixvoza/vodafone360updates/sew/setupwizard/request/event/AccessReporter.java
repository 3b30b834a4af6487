/*
 * Contract for a report that can be stored in the pending-reports table, rebuilt with extra
 * attributes loaded by report id, and checked with isReady against the running application.
 */
package com.ixvoza.vodafone360updates.sew.setupwizard.request.event;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.sew.database.ExtraAttrsTableController;
import com.ixvoza.vodafone360updates.sew.database.PendingReportsTableController;

public interface AccessReporter {

	public boolean isReady(HugoApplication hugoApplication);
	public boolean loadAttributes(long reportId, ExtraAttrsTableController attrsTableController);
	public boolean saveTo(PendingReportsTableController pendingReportsTableController);
}
