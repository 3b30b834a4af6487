package com.ixvoza.vodafone360updates.gui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.utils.DigestTools;
import com.ixvoza.vodafone360updates.utils.Helper;
import com.ixvoza.vodafone360updates.utils.NetworkUtils;

/**
 * Asynchronous task, this task is responsible of running the XML download
 * procedure.
 */
class CampaignXmlLoadTask extends AsyncTask<Void, Void, Void> {

    /**
     * The owning fragment; every step reads and writes its state directly.
     */
    final CampaignFragment fragment;

    CampaignXmlLoadTask(CampaignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background work, so the busy view is shown before any
        // download starts.
        this.fragment.progressDescription.setText(this.fragment.getLabel("so.main.loading"));
        this.fragment.busyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCancelled() {
        // Marks the fragment detached so later callbacks can tell the load was abandoned.
        this.fragment.detached = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the main thread, so only the fragment's fields are set here and the busy view
        // is hidden after it returns.
        this.fragment.logDebug("Entering campaign ID " + this.fragment.campaignId);

        Context context = this.fragment.getAppContext();
        if (context == null) {
            this.fragment.logDebug("Context is null! Cannot download " +
                    "xml content for campaign id: " + this.fragment.campaignId);
        } else if (this.fragment.campaign != null) {
            // Update 'urgent' flag
            this.fragment.headlineUrgent = this.fragment.campaign.isUrgent();

            Link content = this.fragment.campaign.getDashboardObject().getLinks().getCampaignXml();
            String hash = DigestTools.md5(content.getHref());

            // Refresh the campaign content in case the stored file name
            // doesn't match the hash of the URL, even if the content
            // already exists.
            // Do this only if the network is available, no point in
            // trying otherwise.
            if (NetworkUtils.isIpTrafficAvailable(context)) {
                // Content is downloaded again when none is stored or when the stored file name
                // differs from the URL hash, so a changed URL forces a refresh. A null hash never
                // triggers the refresh by itself.
                if (TextUtils.isEmpty(this.fragment.campaign.getContent()) ||
                        (hash != null && !hash.equals(content.getFilename()))
                        ) {
                    // A null result is stored too, so a failed download clears the content and
                    // onPostExecute reports the error.
                    String xml = ((HugoApplication) context).getCommunicationManager().fetchXmlContent(content, this.fragment);

                    this.fragment.campaign.setContent(xml);
                    if (xml != null) {
                        // The campaign and link are persisted only on success, so a failure leaves
                        // the old file name and the next load retries.
                        this.fragment.dataManager.save(this.fragment.campaign);
                        // Also, persist the hashed file name, that
                        // is, the hash of the original URL.
                        content.setFilename(hash);
                        this.fragment.getAppContainer().getLinkTableController().updateLinkFilename(content);
                    }
                }
            }

            // Falls back to the stored content when offline or when no refresh was needed.
            this.fragment.xmlContent = this.fragment.campaign.getContent();

            this.fragment.headlineLabel = Helper.formatDateOrTime(context,
                    this.fragment.campaign.getValidFrom().getTime());

            // Register the campaign and then dispatch the render request
            // whenever the campaign is available.
            BaseApplication application = this.fragment.getBaseApplication();
            // The campaign is checked again because it may have been cleared while the download
            // ran.
            if (application != null && this.fragment.campaign != null) {
                application.getClientRegistry().markItemViewed(this.fragment.campaign);

                this.fragment.renderContent();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.finishLoading(aVoid);
    }

    /**
     * Always hides the busy view. The error is shown only if the content is still null and the
     * fragment is still attached to an activity.
     */
    protected void finishLoading(Void aVoid) {
        if (this.fragment.campaign != null &&
                this.fragment.campaign.getContent() == null &&
                this.fragment.getActivity() != null) {
            // Retrieved content is null.
            this.fragment.getMainActivity().showDownloadFailDialog();
        }

        this.fragment.busyView.setVisibility(View.GONE);
    }
}
