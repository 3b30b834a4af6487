/*
 * Feeds the activation screen's RecyclerView: row 0 is a title separator and each later row shows
 * one service's install or update progress. The constructor builds one ActivationItem per package,
 * starting at status 1 (waiting) with progress -1, and keeps them in itemsByPackage. Binding
 * records which holder currently shows each package in holdersById, with the title row under the
 * empty key, so updateItem and setTitle can write straight into a visible row's views. When no
 * holder is bound for a package, updateItem only changes the stored item, and the next bind
 * replays that state. Display strings come from the localizer through a cache that falls back to
 * the key itself.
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
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.views.SpinnerDrawable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * RecyclerView Adapter for activation screen.
 */
public class ActivationAdapter extends RecyclerView.Adapter
{

    /**
     * Must be a HugoApplication instance, since the constructor casts it; view holders also read
     * it to build their progress drawables.
     */
    Context context;
    private CopyTextsTableController localizer;
    private String title;
    private List<ServiceDetails> items;
    private UpdatesBitmapLruCache imageCache;
    private int iconSize;
    /**
     * One spinner shared by every row's progress bar; the first ActivationViewHolder creates it.
     */
    SpinnerDrawable indeterminateDrawable;
    /**
     * Maps a text key to its display text, including keys that fell back to themselves, so each
     * key is looked up in the localizer once.
     */
    private Map<String, String> stringCache = new HashMap<>();
    /**
     * Package name to the holder currently showing that package; the title row's holder is kept
     * under "". Each holder sits under at most one key, because bindHolder removes it before
     * storing it again.
     */
    private Map<String, ActivationViewHolder> holdersById = new HashMap<>();
    /**
     * Live state per package; if the list holds the same package name twice, the later item
     * replaces the earlier one and both rows share it.
     */
    private Map<String, ActivationItem> itemsByPackage = new HashMap<>();


    public ActivationAdapter( Context context, List<ServiceDetails> items )
    {
        this.context = context;
        localizer = ((HugoApplication)context).getSetupWizardController().getDatabaseController().getAccessPointTable();
        title = translate( "ID sw_activ_mainTitle_r3" );
        this.items = items;
        imageCache = UpdatesBitmapLruCache.newInstanceForMaxMemory();
        // The 48dp dimension in pixels, used as both width and height when decoding icons.
        iconSize = this.context.getResources().getDimensionPixelSize( R.dimen.dim_48 );

        for ( ServiceDetails service : this.items )
        {
            ActivationItem item = new ActivationItem( this );
            item.packageName = service.package_name;
            item.isUpdate = service.isInstalled();
            // Progress -1 means not yet known, so a row shows the waiting text and spinner until a
            // real percentage arrives.
            item.status = 1;
            item.progress = -1;
            itemsByPackage.put( service.package_name, item );
        }
    }


    public ActivationViewHolder createHolder( ViewGroup parent, int viewType )
    {
        View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.setup_wizard_install_item, parent, false );
        ActivationViewHolder vh = new ActivationViewHolder( this, v );
        return vh;
    }


    public void bindHolder( ActivationViewHolder holder, int position )
    {
        ActivationItem item = null;
        // Removing by value drops whatever key pointed at this holder, so a recycled view stops
        // receiving updates for the package it showed before.
        holdersById.values().remove( holder );
        // Every row inflates the same layout; row 0 shows only the separator part and the other
        // rows only the card part.
        holder.separatorContainer.setVisibility( ( position == 0 ) ? View.VISIBLE : View.GONE );
        holder.cardContainer.setVisibility( ( position != 0 ) ? View.VISIBLE : View.GONE );

        if ( position == 0 )
        {
            holder.separatorText.setText( title );
            holdersById.put( "", holder );
        }
        else
        {
            // The title occupies row 0, so row 3, for example, shows items[2].
            ServiceDetails service = items.get( position - 1 );
            // A null entry is stored under the null key, which HashMap accepts, and gets no icon,
            // name or status.
            String id = ( service == null ) ? null : service.package_name;
            // A holder recycled to another position is stored under the new id only; its old
            // entry was dropped at the start of this bind.
            holdersById.put( id, holder );
            if ( id != null )
            {
                item = itemsByPackage.get( id );
            }
            if ( service != null )
            {
                loadIcon( holder.appIcon, service );
                holder.appName.setText( service.display_name );
            }
            if ( item != null )
            {
                // Passing the current status with progress -1 changes nothing in updateItem, so it
                // just redraws the row from the stored status and progress.
                updateItem( id, item.status, -1 );
            }
        }

    }


    /**
     * If the title row is not bound at the moment, only the field changes, and bindHolder applies
     * it later.
     */
    public void setTitle( String titleId )
    {
        title = translate( titleId );
        ActivationViewHolder holder = holdersById.get( "" );
        if ( holder != null )
        {
            holder.separatorText.setText( title );
        }
    }


    // status: 1 waiting, 2 downloading, 3 installing, 4 done, 5 failed; -1 keeps the current status
    public void updateItem( String id, int status, int progress )
    {
        // Ids that were not in the constructor's list are ignored.
        ActivationItem item = itemsByPackage.get( id );
        if ( item == null )
        {
            return;
        }

        if ( status == -1 )
        {
            status = item.status;
        }

        // On a status change, progress is only replaced when one is given, so going from 2 at 40
        // to 3 with -1 keeps 40.
        if ( item.status != status )
        {
            item.status = status;
            if ( progress != -1 )
            {
                item.progress = progress;
            }
        }
        else if ( item.progress != progress && progress != -1 )
        {
            item.progress = progress;
        }
        else if ( progress != -1 && item.status == 2 )
        {
            // Reached only when the status is unchanged and the same progress is passed again,
            // e.g. status 2 at 40 reported as 40 again; the redraw and log are skipped. With
            // status 3 and the same progress, the row is still redrawn.
            return;
        }

        log( "updating: " + item.packageName + " : " + item.status + " : " + item.progress );

        // A missing holder means the row is off screen; the stored item is replayed when it is
        // bound.
        ActivationViewHolder holder = holdersById.get( id );
        if ( holder == null )
        {
            return;
        }

        // The progress bar shows for waiting, downloading and installing, and the state icon only
        // for done and failed.
        holder.progressBar.setVisibility(
                ( item.status == 1
                        || item.status == 2
                        || item.status == 3 )
                        ? View.VISIBLE : View.GONE );

        holder.stateIcon.setVisibility( ( item.status == 4
                || item.status == 5 ) ? View.VISIBLE : View.GONE );

        // A holder found under a package id always shows a service, so the card layout is forced.
        holder.separatorContainer.setVisibility( View.GONE );
        holder.cardContainer.setVisibility( View.VISIBLE );

        // Downloading with unknown progress, e.g. status 2 with -1, is shown like waiting with an
        // indeterminate spinner.
        if ( item.status == 1
                || ( item.status == 2 && item.progress < 0 ) )
        {
            holder.appDescription.setText( translate( "ID activation_waiting" ) );
            holder.progressBar.setIndeterminate( true );
        }

        else if ( item.status == 2 )
        {
            holder.appDescription.setText( translate( "ID activation_downloading" ) );
            holder.progressBar.setIndeterminate( false );
            // Uses the stored progress, so a call with progress -1 keeps the known value.
            holder.progressBar.setProgress( item.progress );
        }

        else if ( item.status == 3 )
        {
            if ( item.isUpdate )
            {
                holder.appDescription.setText( translate( "ID activation_updating" ) );
            }
            else
            {
                holder.appDescription.setText( translate( "ID activation_installing" ) );
            }
            holder.progressBar.setIndeterminate( true );
        }

        else if ( item.status == 4 )
        {
            if ( item.isUpdate )
            {
                holder.appDescription.setText( translate( "ID activation_updated" ) );
            }
            else
            {
                holder.appDescription.setText( translate( "ID activation_installed" ) );
            }
            holder.stateIcon.setImageResource( R.drawable.ic_ok );
        }

        else if ( item.status == 5 )
        {
            holder.appDescription.setText( translate( "ID sw_activ_reinstall_r3" ) );
            holder.stateIcon.setImageResource( R.drawable.ic_failed );
        }

        else
        {
            // Any other status hides both the progress bar and the state icon and leaves the
            // previous text in place.
            log( "updateItem: invalid status: " + item.status );
        }

    }


    /**
     * Keeps the stored progress, since -1 never overwrites it.
     */
    public void setStatus( String id, int status )
    {
        updateItem( id, status, -1 );
    }


    /**
     * Returns true for any negative progress. A percentage counts only if the package is known and
     * its stored progress differs: stored 40 gives false for 40 and true for 41, and an unknown id
     * gives false.
     */
    public boolean needsUpdate( String id, int status, int progress )
    {
        if ( progress >= 0 )
        {
            ActivationItem item = itemsByPackage.get( id );
            if ( item != null && item.progress != progress )
            {
                return true;
            }
            return false;
        }
        return true;
    }


    @Override
    public int getItemCount()
    {
        // One extra row for the title.
        return items.size() + 1;
    }


    private String translate( String key )
    {
        String value = stringCache.get( key );
        if ( value == null )
        {
            // A key with no translation is shown as the key itself, and that fallback is cached
            // too.
            value = localizer.getValue( key );
            if ( value == null )
            {
                value = key;
            }
            stringCache.put( key, value );
        }
        return value;
    }


    private void loadIcon( ImageView icon, ServiceDetails service )
    {
        String url = service.summary_icon_url;
        String id = service.summary_icon_content_id;

        // Nothing happens without an icon URL, or when BitmapWorkerTask.cancelPotentialWork
        // returns false for this view and content id.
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
                // Paths under "/sw_data" are read as assets with the first character dropped, e.g.
                // "/sw_data/a.png" becomes "sw_data/a.png"; any other path is appended to the
                // app's files directory.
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
                // The placeholder drawable carries the task and stays in the view until the task
                // delivers a bitmap; the decoded icon is cached under the content id passed to
                // execute.
                Drawable d = new DownloadingDrawable( context.getResources(), task );
                icon.setImageDrawable( d );
                task.execute( id );
            }
        }

    }


    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        // The cast holds because createHolder builds every holder this adapter uses.
        bindHolder( (ActivationViewHolder)holder, position );
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        return createHolder( parent, viewType );
    }


    private void log( String message )
    {
        // Prefixes messages so this adapter's lines can be told apart in the shared log.
        Logger.log( "ActivationAdapter: " + message );
    }
}
