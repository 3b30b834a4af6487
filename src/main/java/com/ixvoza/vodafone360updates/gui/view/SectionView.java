/*
 * Builds one horizontal row of a campaign screen. The constructor splits the full display width
 * into equal column placeholders with fixed gaps between them. Each add method builds a module or
 * button view and swaps it into the placeholder chosen by its Alignment through placeView. With a
 * column count of zero or less the row is only a spacer strip and itemLayoutParams stays null, so
 * every module method needs a positive column count. HTML, image and carousel modules are placed
 * at once on the calling thread, while addAction hands its work to Runnables posted to a caller's
 * Handler.
 */
package com.ixvoza.vodafone360updates.gui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.gui.adapter2.GalleryImageAdapter;
import com.ixvoza.vodafone360updates.gui.fragment.CampaignFragment;
import com.ixvoza.vodafone360updates.gui.utils.images.ImageUtils;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.views.ButtonEvent;
import com.ixvoza.vodafone360updates.utils.views.RelativeLayoutEvent;

import java.util.List;

@SuppressLint("ViewConstructor")
public class SectionView extends LinearLayout {

    private LayoutInflater inflater;

    /**
     * Holds the application context, not the activity; it is used for inflating and for the
     * HugoApplication cast in addVideoModule, while the WebView is given the fragment's activity
     * instead.
     */
    @SuppressWarnings("unused")
    Context context;

    private LinearLayout.LayoutParams itemLayoutParams;
    private LinearLayout.LayoutParams separatorLayoutParams;

    /**
     * Counts the placeholder columns already added, so addColumns never adds more than columnCount
     * of them.
     */
    private int addedCount;

    private int paddingLeft;

    private int paddingRight;

    private int paddingBottom;

    private int spacing;

    private int horizontalGap;

    private int separatorWidth;

    private int columnCount;
    private int backgroundColor;

    private WindowManager windowManager;

    private int screenWidth;

    /**
     * Supplies the activity for the WebView, and the campaign id and dynamic flag that
     * addVideoModule needs to look up a picture.
     */
    CampaignFragment campaignFragment;

    /**
     * The fields must be assigned before init runs, because init reads columnCount and
     * backgroundColor.
     */
    public SectionView(Context context, CampaignFragment campaignFragment, int columnCount,
            int backgroundColor) {
        super(context);

        this.campaignFragment = campaignFragment;
        this.backgroundColor = backgroundColor;
        this.columnCount = columnCount;

        init(context);
    }

    private void init(Context context) {

        this.context = context.getApplicationContext();

        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        // Uses the whole display width rather than the parent's width, so column widths are only
        // right when the row spans the full screen.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        addedCount = 0;

        paddingLeft = getResources().getDimensionPixelSize(R.dimen.sixteen);
        paddingRight = getResources().getDimensionPixelSize(R.dimen.sixteen);

        paddingBottom = getResources().getDimensionPixelSize(R.dimen.eight);
        // Writes View's inherited protected top-padding field directly, and that value is passed
        // back into setPadding below.
        mPaddingTop = getResources().getDimensionPixelSize(R.dimen.eight);
        spacing = getResources().getDimensionPixelSize(R.dimen.eight);
        horizontalGap = getResources().getDimensionPixelSize(R.dimen.sixteen);
        separatorWidth = getResources().getDimensionPixelSize(R.dimen.sixteen);

        if (columnCount > 0) {
            int width = paddingLeft + paddingRight + (columnCount - 1) * separatorWidth;
            // For example, if every dimension here resolves to 48 px and there are 2 columns, the
            // fixed part is 48 + 48 + 48 = 144, so on a 1080 px screen each column is (1080 - 144)
            // / 2 = 468 px wide; integer division drops any leftover pixels.
            int columnWidth = (screenWidth - width) / columnCount;

            // One shared params object is used by every placeholder and button view; the module
            // methods copy it when they need their own instance.
            itemLayoutParams = new LinearLayout.LayoutParams(columnWidth, LayoutParams.WRAP_CONTENT);
            separatorLayoutParams = new LinearLayout.LayoutParams(separatorWidth,
                    LayoutParams.WRAP_CONTENT);

            setPadding(paddingLeft, mPaddingTop, paddingRight, paddingBottom);
            setOrientation(HORIZONTAL);

            addColumns();
        } else {
            // Without columns, the row becomes a blank strip spanning the full width with a height
            // of spacing.
            View divider = new View(this.context);
            addView(divider, LayoutParams.MATCH_PARENT, spacing);
        }

        setBackgroundColor(backgroundColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * With 2 columns the children end up as placeholder tag 0, separator, placeholder tag 1, which
     * are the tags placeView looks for.
     */
    private void addColumns() {
        for (int i = 0; i < columnCount; i++) {
            View view = new View(context);
            view.setLayoutParams(itemLayoutParams);
            view.setTag(i);
            if (addedCount < columnCount) {
                addView(view);
                addedCount++;

                // A separator goes only between columns, so n columns get n - 1 separators.
                if (addedCount < columnCount) {
                    View separator = new View(context);
                    addView(separator, separatorLayoutParams);
                }
            }
        }
    }

    /**
     * Replaces the placeholder whose tag matches the alignment with the given view, at the same
     * child index, so the column order is kept.
     */
    final void placeView(Alignment alignment, View view) {
        View placeHolderView;

        switch (alignment) {
            case RIGHT:
                // RIGHT maps to tag 1, the second column; in a one-column row no view has that
                // tag, so the view is not placed at all.
                placeHolderView = findViewWithTag(1);
                view.setTag(1);
                break;
            default:
                placeHolderView = findViewWithTag(0);
                // The new view inherits the tag, so a later module with the same alignment
                // replaces this one instead of a placeholder.
                view.setTag(0);
                break;
        }

        if (placeHolderView != null) {
            // The placeholder's parent is this row, because addColumns adds placeholders directly
            // to it.
            ViewGroup parent = (ViewGroup)placeHolderView.getParent();
            int index = parent.indexOfChild(placeHolderView);
            parent.removeView(placeHolderView);
            parent.addView(view, index);
        }
    }

    // MODULES

    public void addHtmlModule(Alignment atr, String inHtml) {

        WebView view = new WebView(campaignFragment.getActivity());

        // A copy gives the WebView the column width without sharing the params object with other
        // views.
        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams((ViewGroup.LayoutParams)itemLayoutParams);
        // HTML rows change this row's top and bottom padding to spacing.
        setPadding(paddingLeft, spacing, paddingRight, spacing);
        view.setLayoutParams(parameters);

        view.setBackgroundColor(0x00000000);

        // Wraps the fragment in a full HTML document with inline CSS for body text, paragraphs and
        // lists, so the caller passes only body content.
        String html = "<html><head><style type='text/css'> body {width: 100%; height: 100%; margin: 0px; padding: 0px; color:#333333;} p {margin: 0px; padding: 0px; font-size: 14px; line-height: 20px} ul { list-style-position: outside; list-style-type: disc; padding:2px; margin-left:18px; margin-top:0px; margin-right:0px; margin-bottom:0px;}ol { list-style-position: outside; list-style-type: decimal; padding:2px; margin-left:18px; margin-top:0px; margin-right:0px; margin-bottom:0px;}li { padding-left:0px; margin-bottom: 10px; }li:last-child { margin-bottom: 0px; }</style></head><body>"
                + inHtml + "</body></html>";
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        placeView(atr, view);
    }

    /**
     * The height follows the natural aspect ratio: with a 468 px column and an 800 x 600 image,
     * 468 * 600 / 800 = 351 px; a natural width of zero throws ArithmeticException.
     */
    public void addImageModule(Alignment atr, String imagePath, int natualWidth, int naturalHeight) {
        ImageView view = (ImageView)inflater.inflate(R.layout.campaign_module_image, this, false);

        int itemWidth = itemLayoutParams.width;
        int itemHeight = itemWidth * naturalHeight / natualWidth;

        LinearLayout.LayoutParams parameters = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        view.setLayoutParams(parameters);

        Bitmap bitmap;

        // A missing path falls back to the bundled default icon, decoded at the item size.
        if (imagePath == null) {
            bitmap = ImageUtils.loadScaledResourceBitmap(getResources(), R.drawable.default_icon,
                    itemWidth, itemHeight);
            Logger.log("SectionView: addModImage - image URL is null; setting default bitmap");
        } else {
            bitmap = ImageUtils.loadScaledBitmap(imagePath, itemWidth, itemHeight);

            if (bitmap == null) {
                Logger.log("SectionView: addModImage - decoded bitmap '" + bitmap + "' is null");
            }
        }

        // A failed decode passes null here, which leaves the ImageView showing no image.
        view.setImageBitmap(bitmap);

        placeView(atr, view);
    }

    public void addCarouselModule(Alignment atr, List<String> picturesIdsList, int itemWidth,
            int itemHeight) {
        Gallery view = (Gallery)inflater.inflate(R.layout.campaign_module_carousel, this, false);
        // The carousel takes the column's width and height, while itemWidth and itemHeight size
        // only the adapter's items.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemLayoutParams);

        view.setLayoutParams(params);

        GalleryImageAdapter adapter = new GalleryImageAdapter(context, picturesIdsList, itemWidth,
                itemHeight);

        view.setAdapter(adapter);

        placeView(atr, view);
    }

    /**
     * Returns silently when the alignment or type is missing; every type except the default case
     * needs a non-null handler.
     */
    public void addAction(Alignment atr, ActionType type, SparseArray<Object> params,
            Handler handler) {
        if (atr == null || type == null) {
            return;
        }

        switch (type) {
            case CALL:
                // CALL, SMS, URL and APP are not built here; each posts an object made from this
                // view, alignment and params, so that work runs on the handler's thread.
                handler.post(new SectionUpdater(this, atr, params));
                break;

            case SMS:
                handler.post(new SectionBinder(this, atr, params));
                break;

            case URL:
                handler.post(new SectionHeaderBinder(this, atr, params));
                break;

            case APP:
                handler.post(new SectionFooterBinder(this, atr, params));
                break;

            case VIDEO:
                // VIDEO does its database lookup on the calling thread before posting.
                addVideoModule(atr, params, handler);
                break;

            default:
                break;
        }

    }

    final void addCallButton(Alignment atr, SparseArray<Object> params) {

        // Params are keyed by the hashCode of ItemAttribute constants, so whoever fills the
        // SparseArray must use the same keys within the same process. STYLE must be LIGHTGREY or
        // RED, because NONE gives no view from createButtonView.
        ColorScheme style = (ColorScheme)params.get(ItemAttribute.STYLE.hashCode(),
                ColorScheme.NONE);

        String label = (String)params.get(ItemAttribute.LABEL.hashCode(), "");
        String number = (String)params.get(ItemAttribute.NUMBER.hashCode(), "");

        View view = createButtonView(style);
        ButtonEvent button = (ButtonEvent)view.findViewById(R.id.button);
        button.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(
                R.drawable.ic_call_white_24dp), null, null, null);
        // Index 0 of getCompoundDrawables is the left drawable set just above; mutate lets the
        // tint apply to this button only.
        tintDrawable(button.getCompoundDrawables()[0].mutate(), style);

        button.setTrackedText(label, "cta_campaign_call_tapped", (String)params.get(ItemAttribute.EVENT_ID
                .hashCode()), number);

        button.setOnClickListener(new DialClickListener(this, number));

        placeView(atr, view);
    }

    /**
     * Add a button that creates an SMS messaging intent
     * 
     * @param atr Button alignment
     * @param params Parameters for the button
     */
    final void addSmsButton(Alignment atr, SparseArray<Object> params) {
        ColorScheme style = (ColorScheme)params.get(ItemAttribute.STYLE.hashCode(),
                ColorScheme.NONE);
        String label = (String)params.get(ItemAttribute.LABEL.hashCode(), "");
        String labelAfter = (String)params.get(ItemAttribute.LABEL_AFTER.hashCode(), "");
        String message = (String)params.get(ItemAttribute.SMS_TEXT.hashCode(), "");
        String number = (String)params.get(ItemAttribute.NUMBER.hashCode(), "");

        // With number 12345 and message "hi" this gives "sms:12345?body=hi"; it is used only for
        // tracking, and the click listener gets the number and message separately.
        String smsLabel = "sms:" + number + "?body=" + message;

        View view = createButtonView(style);
        ButtonEvent button = (ButtonEvent)view.findViewById(R.id.button);
        button.setTrackedText(label, "cta_campaign_sms_tapped", (String)params.get(ItemAttribute.EVENT_ID
                .hashCode()), smsLabel);

        button.setOnClickListener(new ActionClickListener(this, number, message));

        placeView(atr, view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Add a button that creates a URL loading intent
     * 
     * @param atr Button alignment
     * @param params Parameters for the button
     */
    final void addUrlButton(Alignment atr, SparseArray<Object> params) {
        ColorScheme style = (ColorScheme)params.get(ItemAttribute.STYLE.hashCode(),
                ColorScheme.NONE);
        String label = (String)params.get(ItemAttribute.LABEL.hashCode(), "");
        String url = (String)params.get(ItemAttribute.URL.hashCode(), "http://");

        View view = createButtonView(style);
        ButtonEvent button = (ButtonEvent)view.findViewById(R.id.button);
        button.setTrackedText(label, "cta_campaign_url_tapped", (String)params.get(ItemAttribute.EVENT_ID
                .hashCode()), url);
        button.setOnClickListener(new UrlClickListener(this, url));
        placeView(atr, view);
    }

    final void addAppButton(Alignment atr, SparseArray<Object> params) {
        ColorScheme style = (ColorScheme)params.get(ItemAttribute.STYLE.hashCode(),
                ColorScheme.NONE);
        String label = (String)params.get(ItemAttribute.LABEL.hashCode(), "");
        String url = (String)params.get(ItemAttribute.URL.hashCode(), "");

        View v = createButtonView(style);
        ButtonEvent button = (ButtonEvent)v.findViewById(R.id.button);
        button.setTrackedText(label, "cta_campaign_app_tapped", (String)params.get(ItemAttribute.EVENT_ID
                .hashCode()), label, url);
        button.setOnClickListener(new AppLaunchClickListener(this, url));
        placeView(atr, v);
    }

    /**
     * Looks up the picture link by campaign id, dynamic flag and picture id; with no link the
     * image path stays null. The task posted to the handler then gets the path, width, params,
     * view, URL and alignment.
     */
    private void addVideoModule(Alignment atr, SparseArray<Object> params, Handler handler) {
        String url = (String)params.get(ItemAttribute.URL.hashCode(), "http://");

        RelativeLayoutEvent view = (RelativeLayoutEvent)inflater.inflate(
                R.layout.campaign_module_clickto_video, this, false);
        view.setCategoryAndLabel((String)params.get(ItemAttribute.EVENT_ID.hashCode()), url);

        LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams((ViewGroup.LayoutParams)itemLayoutParams);

        int itemWidth = viewLayoutParams.width;

        String pictureId = (String)params.get(ItemAttribute.PICTURE.hashCode(), "");

        // The cast needs the application object to be a HugoApplication, since context holds the
        // application context.
        Link link = (((HugoApplication)context).getDatabaseController().getCatalogItemItemImageTableController().getItemImageLink(
                campaignFragment.getCampaignId(), campaignFragment.isDynamicCampaign(), pictureId));

        String imagePath = null;

        if (link != null) {
            imagePath = (((HugoApplication)context).getCommunicationManager().getLocalPath(link));
        }

        handler.post(new AddModImageTask(this, imagePath, itemWidth, viewLayoutParams, view, url,
                atr));
    }

    /**
     * Only LIGHTGREY is tinted, to dark grey with SRC_ATOP, which keeps the icon's shape; the
     * other styles leave the drawable unchanged.
     */
    private void tintDrawable(Drawable drawable, ColorScheme style) {
        switch (style) {
            case LIGHTGREY:
                drawable.setColorFilter(getContext().getResources().getColor(R.color.dark_grey),
                        PorterDuff.Mode.SRC_ATOP);
                break;
            default:
                break;
        }
    }

    /**
     * Returns null for NONE, so callers that call findViewById on the result need LIGHTGREY or
     * RED.
     */
    private View createButtonView(ColorScheme style) {
        View view = null;

        switch (style) {
            case LIGHTGREY:
                view = inflater.inflate(R.layout.campaign_module_clickto_lightgrey, this, false);
                break;
            case RED:
                view = inflater.inflate(R.layout.campaign_module_clickto_catalogue_red, this, false);
                break;
            case NONE:
                break;
        }

        if (view != null) {
            view.setLayoutParams(itemLayoutParams);

            // Clearing the transformation method drops the button's default all-caps text.
            if (view instanceof Button) {
                // This prevents the button text from being all caps
                ((Button)view).setTransformationMethod(null);
            }
        }

        return view;
    }
}
