/*
 * Backs the summary screen's RecyclerView with sections of services: a header row, the new apps,
 * then, only when both lists are non-empty, a second header followed by the updated apps, plus an
 * optional invisible footer. getItemViewType picks 0 for headers, 1 for services and 2 for the
 * footer, and getItem maps a row position back into newApps or updatedApps. With 2 new and 3
 * updated apps, row 0 is a header, rows 1–2 are new apps, row 3 is a header, rows 4–6 are updated
 * apps and row 7 is the footer once shown. Item holders forward checkbox and click events to the
 * listener with the service from getItem.
 */
package com.ixvoza.vodafone360updates.sew.gui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.gui.utils.images.BitmapWorkerTask;
import com.ixvoza.vodafone360updates.gui.utils.images.DownloadingDrawable;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageSource;
import com.ixvoza.vodafone360updates.gui.utils.images.UpdatesBitmapLruCache;
import com.ixvoza.vodafone360updates.sew.database.tables.CopyTextsTableController;
import com.ixvoza.vodafone360updates.sew.model.ServiceDetails;

import java.util.List;

/*
 * RecyclerView Adapter for summary screen.
 */
public class SummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Supplies the headings and labels, which are translated once in the constructor.
     */
    final private CopyTextsTableController localizer;
    private Context context;
    private List<ServiceDetails> updatedApps;
    private List<ServiceDetails> newApps;
    private UpdatesBitmapLruCache imageCache;
    /**
     * Adds one trailing blank row after showFooter is called.
     */
    private boolean footerShown = false;
    private final int iconSize;
    final private String newAppsHeader, updateHeader, newLabel, updateLabel;

    /**
     * Package-private so the item holders can reach it; it may be null, and the holders check for
     * that.
     */
    SummaryItemListener listener;

    public SummaryAdapter( Context context, List<ServiceDetails> newApps, List<ServiceDetails> updatedApps, SummaryItemListener listener )
    {
        super();
        this.context = context;
        this.newApps = newApps;
        this.updatedApps = updatedApps;
        this.listener = listener;

        imageCache = UpdatesBitmapLruCache.newInstanceForMaxMemory();
        iconSize = this.context.getResources().getDimensionPixelSize( R.dimen.dim_48 );

        localizer  = ((HugoApplication)context).getSetupWizardController().getDatabaseController().getAccessPointTable();
        newAppsHeader = translate( "ID summary_list_header_new_apps" );
        updateHeader = translate( "ID summary_list_header_update" );
        newLabel = translate( "ID summary_item_status_label_new" );
        updateLabel = translate( "ID summary_item_status_label_update" );
    }

    @Override
    public int getItemViewType( int position )
    {
        // Footer first, then headers at row 0 and at newApps.size() + 1 when both lists are
        // non-empty; with 2 new and 3 updated apps, row 3 is 0 and row 4 is 1.
        return ( footerShown && position == getItemCount() - 1 ) ? 2 : ( position != 0 && !( newApps.size() > 0 && updatedApps.size() > 0 && position == newApps.size() + 1 ) ? 1 : 0 );
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        switch ( viewType ){
            case 0:
                View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.setup_wizard_summary_item_header, parent, false );
                return new SummaryHeaderViewHolder( this, v );
            // Footer rows (type 2) also get an item holder, which onBindViewHolder relies on when
            // it casts.
            default:
                View itemView = LayoutInflater.from( parent.getContext() ).inflate( R.layout.setup_wizard_summary_item, parent, false );
                return new SummaryItemViewHolder( this, itemView );
        }
    }


    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        switch ( getItemViewType( position ) )
        {
            case 1:
                SummaryItemViewHolder itemHolder = (SummaryItemViewHolder)holder;
                ServiceDetails item = getItem( position );

                // A service counts as selected only when user_selected equals 1.
                itemHolder.checkBox.setChecked( item.user_selected == 1 );
                itemHolder.name.setText( item.display_name );
                itemHolder.description.setText( item.activation_text );
                // Installed services are labelled as updates, the rest as new.
                itemHolder.installStatus.setText( ( item.isInstalled() ? updateLabel : newLabel ) );
                loadIcon( itemHolder.icon, item );
                break;

            case 0:
                SummaryHeaderViewHolder headerHolder = (SummaryHeaderViewHolder)holder;
                // With both lists empty there is a single header row, and its text is left unset.
                if ( newApps.size() > 0 || updatedApps.size() > 0 )
                {
                    // The heading is chosen by whether the next row's service is installed, so the
                    // second header shows the update heading when the first updated app is
                    // installed.
                    if ( getItem( position + 1 ).isInstalled() )
                    {
                        headerHolder.headerText.setText( updateHeader );
                    }
                    else
                    {
                        headerHolder.headerText.setText( newAppsHeader );
                    }
                }
                break;

            case 2:
                SummaryItemViewHolder loadingHolder = (SummaryItemViewHolder)holder;
                // The footer stays in the list as invisible, non-clickable space.
                loadingHolder.itemView.setVisibility( View.INVISIBLE );
                loadingHolder.itemView.setClickable( false );
                break;
        }

    }


    /**
     * Expects a service row position. Rows up to newApps.size() are new apps at position - 1;
     * later rows skip row 0, the second header (present when newApps is non-empty) and the new
     * apps. With 2 new apps, row 4 gives updatedApps[4 - 1 - 1 - 2] = updatedApps[0]; with no new
     * apps, row 1 gives updatedApps[0].
     */
    ServiceDetails getItem( int position )
    {
        int sNewAppsCount = newApps.size();
        return ( position <= sNewAppsCount )
                ? newApps.get( position - 1 )
                : updatedApps.get( position - 1 - ( ( sNewAppsCount > 0 ) ? 1 : 0 ) - sNewAppsCount );
    }


    public void showFooter()
    {
        // Only sets the flag; it does not notify the RecyclerView itself.
        footerShown = true;
    }


    @Override
    public int getItemCount()
    {
        int sizeOfItemsToShow  = 1;
        if ( footerShown )
        {
            sizeOfItemsToShow += 1;
        }

        // One header, the footer if shown, every service, and a second header only when both lists
        // are non-empty.
        return ( newApps.size() > 0 && updatedApps.size() > 0 )
                ? sizeOfItemsToShow + ( newApps.size() + updatedApps.size() + 1 )
                : sizeOfItemsToShow + ( newApps.size() + updatedApps.size() );
    }


    private void loadIcon( ImageView icon, ServiceDetails service )
    {
        String url = service.summary_icon_url;
        String id = service.summary_icon_content_id;

        // Same loading path as in ActivationAdapter: skipped without a URL, served from the cache
        // by content id, otherwise decoded by a BitmapWorkerTask from assets for "/sw_data" paths
        // or from the files directory.
        if ( url != null && BitmapWorkerTask.cancelPotentialWork( icon, id ) )
        {
            Bitmap bmp = imageCache.getBitmap( service.summary_icon_content_id );
            if ( bmp != null )
            {
                icon.setImageBitmap( bmp );
            }
            else
            {
                String source;
                boolean fromAsset = false;
                if ( url.contains( "/sw_data" ) )
                {
                    source = url.substring( 1 );
                    fromAsset = true;
                }
                else
                {
                    source = context.getFilesDir() + url;
                }
                BitmapWorkerTask task = new BitmapWorkerTask( imageCache, icon,
                        source, iconSize, iconSize, ImageSource.SERVICE, fromAsset );
                Drawable d = new DownloadingDrawable( context.getResources(), task );
                icon.setImageDrawable( d );
                task.execute( id );
            }
        }

    }


    /**
     * No caching and no fallback to the key; whatever getValue returns is used as is.
     */
    private String translate( String key )
    {
        return localizer.getValue( key );
    }
}
