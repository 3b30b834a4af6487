/*
 * Shows one campaign screen built from campaign XML. onCreate resolves the campaign from the
 * client registry using the id argument, and onCreateView starts a CampaignXmlLoadTask.
 * renderContent then parses xmlContent and walks it from the headline through each section to each
 * module. Every view change is wrapped in a runnable and posted to the handler made in onCreate.
 * The detached flag, set in onDetach, is read by check() and by the render steps, so work stops
 * once the fragment leaves its activity.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvoza.vodafone360updates.BaseApplication;
import com.ixvoza.vodafone360updates.HugoApplication;
import com.ixvoza.vodafone360updates.R;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CampaignCatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.CancelCondition;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemItemImageTableController;
import com.ixvoza.vodafone360updates.database.tables.CatalogItemTableController;
import com.ixvoza.vodafone360updates.common.FragmentAnimations;
import com.ixvoza.vodafone360updates.gui.view.ActionType;
import com.ixvoza.vodafone360updates.gui.view.Alignment;
import com.ixvoza.vodafone360updates.gui.view.ColorScheme;
import com.ixvoza.vodafone360updates.gui.view.ItemAttribute;
import com.ixvoza.vodafone360updates.gui.view.SectionView;
import com.ixvoza.vodafone360updates.imagesync.ImageSyncManager;

import java.io.File;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CampaignFragment extends AbstractFragment implements CancelCondition {

    ViewGroup contentList;

    /**
     * Becomes true in onDetach and never resets; while true, postHeadline and renderContent return
     * at once and the section loop in renderSections stops.
     */
    boolean detached;

    /**
     * Campaign markup read by renderContent, which wraps it in a campaign root, so it may hold
     * several top-level elements. renderContent also overwrites this field when it strips a
     * leading XML declaration.
     */
    String xmlContent;

    /**
     * This flag and headlineLabel are not read from the XML; renderHeadline uses whatever values
     * they hold when renderContent runs.
     */
    boolean headlineUrgent;

    String headlineLabel;

    View busyView;

    TextView progressDescription;

    String campaignId;

    /**
     * Stays "1" unless the arguments say the screen came from a notification; isReportable acts on
     * the value "0".
     */
    private String navigationMode = "1";

    private int toolbarColor;

    private RelativeLayout urgentHeadlineLayout, headlineLayout;

    /**
     * Created in onCreate, so posted runnables run on that thread's looper; onDetach drops
     * everything still queued on it.
     */
    private Handler handler;

    CatalogItemTableController dataManager;

    /**
     * Turns the campaign name, its dynamic flag and an image tag from the XML into a Link, or null
     * when there is none.
     */
    private CatalogItemItemImageTableController linkResolver;

    CampaignCatalogueItem campaign;

    /**
     * Only the most recently started task is kept, so onDetach can cancel just that one.
     */
    private CampaignXmlLoadTask loadTask;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        detached = false;

        dataManager = getAppContainer().getCatalogItemTableController();
        linkResolver = getAppContainer().getCatalogItemItemImageTableController();
        handler = new Handler();

        // With no or empty arguments, toolbarColor stays 0 and campaignId stays null, and the
        // registry lookup below is still made with that null id.
        if (getArguments() != null && !getArguments().isEmpty()) {
            if (getArguments().getBoolean("from_notification", false)) {
                navigationMode = "0";
                NotificationManager notificationManager = (NotificationManager) this
                        .getActivity().getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the notification that opened this screen, using the id that newInstance
                // stored.
                notificationManager.cancel(getArguments().getInt("notification_id", 13));
            }
            toolbarColor = getArguments().getInt("toolbar_color",
                    getResources().getColor(R.color.catalogue_red));
            campaignId = getArguments().getString("id");
        }
        CatalogueItem potentialCampaign = ((BaseApplication) getAppContext()).getClientRegistry()
                .loadStaticItem(campaignId);
        // A campaign is accepted only if it is a CampaignCatalogueItem whose dashboard links carry
        // campaign XML. Otherwise campaign stays null, which isDynamicCampaign guards against, and
        // the back stack is popped.
        if (potentialCampaign instanceof CampaignCatalogueItem
                && potentialCampaign.getDashboard() != null
                && potentialCampaign.getDashboardObject().getLinks() != null
                && potentialCampaign.getDashboardObject().getLinks().getCampaignXml() != null) {
            campaign = (CampaignCatalogueItem) potentialCampaign;
        } else {
            logDebug("There isn't any campaign for the id: " + campaignId + ". ");
            getFragmentManager().popBackStack();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.campaign_screen, container, false);
        setupToolbar(root, getLabel("so.campaign.title"), toolbarColor);
        ((ImageView) root.findViewById(R.id.iv_toolbar_menu)).setVisibility(View.GONE);
        busyView = root.findViewById(R.id.busy);
        progressDescription = (TextView) root.findViewById(R.id.progress_description);
        urgentHeadlineLayout = (RelativeLayout) root.findViewById(R.id.campaign_headline_layout_urgent);
        headlineLayout = (RelativeLayout) root.findViewById(R.id.campaign_headline_layout);
        contentList = (ViewGroup) root.findViewById(R.id.campaign_content_list);
        // A new task is started each time the view is created, so recreating the view reloads the
        // XML.
        loadTask = new CampaignXmlLoadTask(this);
        loadTask.execute();

        return root;
    }

    public static CampaignFragment newInstance(String campaignId, String fragmentTitle,
            int toolbarColor) {
        // Opens the screen as a normal navigation: fromNotification false, notification id -1 and
        // no campaign id list.
        return newInstance(campaignId, fragmentTitle, toolbarColor, false, -1, null);
    }

    /**
     * All values go into the argument bundle, so they are what onCreate, getScreenName and
     * getScreenTitle read back later.
     */
    public static CampaignFragment newInstance(String campaignId, String fragmentTitle,
            int toolbarColor, boolean fromNotification, int notificationId, Object[] campaignIdList) {
        CampaignFragment campaignFragment = new CampaignFragment();
        Bundle argumentBundle = new Bundle();
        argumentBundle.putString("id", campaignId);
        argumentBundle.putString("label", fragmentTitle);
        argumentBundle.putInt("toolbar_color", toolbarColor);
        argumentBundle.putBoolean("from_notification", fromNotification);
        argumentBundle.putInt("notification_id", notificationId);
        argumentBundle.putSerializable("campaign_id_list", campaignIdList);
        campaignFragment.setArguments(argumentBundle);
        return campaignFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // The flag is set before the queue is cleared and the task is cancelled, so a render loop
        // still running sees it and stops adding runnables.
        detached = true;

        handler.removeCallbacksAndMessages(null);

        if (loadTask != null) {
            // Passing true allows the task's thread to be interrupted.
            loadTask.cancel(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    /**
     * CancelCondition hook: returns true once the fragment has detached, so a caller polling it
     * can abandon its work.
     */
    @Override
    public boolean check() {
        return detached;
    }

    /**
     * Does not touch the layouts directly; it queues a CampaignUiUpdateRunnable carrying both
     * headline layouts, so the runnable can choose between them from the urgent flag.
     */
    private void postHeadline(String text, int backgroundColor, String powerByLabel,
            boolean urgent, String urgentText) {
        if (detached) {
            return;
        }
        RelativeLayout urgentRelativeLayout = (RelativeLayout) urgentHeadlineLayout;
        RelativeLayout headlineRelativeLayout = (RelativeLayout) headlineLayout;
        handler.post(new CampaignUiUpdateRunnable(this, urgent, urgentRelativeLayout, powerByLabel,
                urgentText, text, headlineRelativeLayout));
    }

    /**
     * Renders the headline first, then each section in document order. Any exception is logged
     * with the raw XML and ends rendering at that point. That covers a null document from
     * parseXml, a missing headline element and a bad colour. contentList is made visible directly,
     * not through the handler.
     */
    final void renderContent() {
        if (detached) {
            return;
        }

        contentList.setVisibility(View.VISIBLE);
        try {
            // Drops the declaration up to its first "?>", e.g. "<?xml
            // version=\"1.0\"?><headline>…" becomes "<headline>…", because a declaration cannot
            // sit inside the wrapping element added next.
            if (xmlContent.startsWith("<?xml")) {
                xmlContent = xmlContent.substring(xmlContent.indexOf("?>") + 2);
            }
            // The extra root makes headline and section siblings a single well-formed document.
            Document doc = parseXml("<campaign>" + xmlContent + "</campaign>");

            renderHeadline(doc);
            renderSections(doc);
        } catch (Exception exception) {
            logDebug("Error while parsing campaign's content XML: " + xmlContent);
        }
    }

    /**
     * Returns the SectionView at once, so modules can be added to it, while the view itself joins
     * the layout only when the posted runnable runs.
     */
    private SectionView createSection(int modulesCount, int backgroundColor) {
        SectionView sectionView = new SectionView(getAppContext(), this, modulesCount,
                backgroundColor);
        handler.post(new CampaignSectionAddRunnable(this, sectionView));
        return sectionView;
    }

    private void postDelimiter() {
        handler.post(new CampaignDividerRunnable(this));
    }

    /**
     * Returns null, after logging, on any parser or configuration failure; callers then fail on
     * first use and land in renderContent's catch.
     */
    private Document parseXml(String xmlContent) {
        Document dom = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlContent));
            dom = db.parse(is);
        } catch (Exception exception) {
            logError("Failed building DOM document from XML file", exception);
        }
        return dom;
    }

    /**
     * Searches all descendants, not only direct children, and takes the first match; it returns ""
     * when the tag is absent.
     */
    private String getTagText(Element parent, String tag) {
        return getNodeText(parent.getElementsByTagName(tag).item(0));
    }

    /**
     * Returns the value of the first text or CDATA child. For example, "<width>320</width>" gives
     * "320". In "<content>\n<![CDATA[x]]></content>" the newline text node comes first and is what
     * gets returned.
     */
    private String getNodeText(Node node) {
        String nodeValue = "";
        if (node != null && node.hasChildNodes()) {
            Node child = node.getFirstChild();
            while (child != null) {
                if (child.getNodeType() == Node.CDATA_SECTION_NODE
                        || child.getNodeType() == Node.TEXT_NODE) {
                    nodeValue = child.getNodeValue();
                    break;
                }
                child = child.getNextSibling();
            }
        }
        return nodeValue;
    }

    /**
     * Reads the first headline element; if there is none, headline is null and the attribute read
     * below throws. renderContent catches that, so no sections are rendered.
     */
    private void renderHeadline(Document xml) {
        boolean urgent = headlineUrgent;
        String label = headlineLabel;
        Element headline = (Element) xml.getElementsByTagName("headline").item(0);

        // Stays 0 when the attribute is absent; Color.parseColor accepts "#RRGGBB" or "#AARRGGBB"
        // and throws on anything else.
        int backgroundColor = 0;
        String backgroundColorString = headline.getAttribute("background_color");
        if (backgroundColorString.length() != 0) {
            backgroundColor = Color.parseColor(backgroundColorString);
        }

        // Boolean.parseBoolean is true only for "true", ignoring case; a missing attribute reads
        // as "" and gives false.
        boolean delimiter = Boolean.parseBoolean(headline.getAttribute("delimiter"));
        // Headline texts are URL-encoded in the XML; the one-argument decode turns "%xx" escapes
        // and "+" back into characters using the platform default charset.
        String urgent_text = URLDecoder.decode(getTagText(headline, "urgent_text"));
        String text = URLDecoder.decode(getTagText(headline, "text"));

        postHeadline(text, backgroundColor, label, urgent, urgent_text);
        if (delimiter) {
            postDelimiter();
        }
    }

    /**
     * For each section, builds a SectionView sized by countModules, fills it with modules and then
     * optionally adds a divider. The queued runnables keep this order on the handler.
     */
    private void renderSections(Document xml) {
        NodeList sections = xml.getElementsByTagName("section");
        Element section;
        int backgroundColor, sectionCount = sections.getLength();
        for (int i = 0; i < sectionCount && !detached; i++) {
            section = (Element) sections.item(i);
            backgroundColor = 0;
            String backgroundColorString = section.getAttribute("background_color");
            if (backgroundColorString.length() != 0) {
                backgroundColor = Color.parseColor(backgroundColorString);
            }
            boolean delimiter = Boolean.parseBoolean(section.getAttribute("delimiter"));
            SectionView sectionView = createSection(countModules(section), backgroundColor);
            renderModules(section, sectionView);
            if (delimiter) {
                postDelimiter();
            }
        }
    }

    /**
     * A single module on a left or right panel still counts as 2, so it takes half the width. For
     * example, one module with panel="left" gives 2, one with no panel gives 1 and three modules
     * give 3.
     */
    private int countModules(Element section) {
        NodeList modules = section.getElementsByTagName("module");
        int count = modules.getLength();
        if (count == 1) {
            String panel = ((Element) modules.item(0)).getAttribute("panel");
            if ("right".equals(panel) || "left".equals(panel)) {
                count = 2;
            }
        }
        return count;
    }

    /**
     * Dispatches on the type attribute; unknown or missing types are skipped. Each render method
     * catches its own failures, so one bad module does not stop the rest, and the booleans they
     * return are not checked here.
     */
    private void renderModules(Element section, SectionView sectionView) {
        NodeList modules = section.getElementsByTagName("module");
        Element module;
        int modulesCount = modules.getLength();
        for (int i = 0; i < modulesCount; i++) {
            module = (Element) modules.item(i);
            Alignment alignment = parsePanel(module.getAttribute("panel"));
            String type = module.getAttribute("type");
            switch (type) {
                case "picture":
                    renderPictureModule(alignment, sectionView, module);
                    break;
                case "html":
                    renderHtmlModule(alignment, sectionView, module);
                    break;
                case "button":
                    renderButtonModule(alignment, sectionView, module);
                    break;
                case "carousel":
                    renderCarouselModule(alignment, sectionView, module);
                    break;
            }
        }
    }

    /**
     * Anything other than "right" or "left", including a missing attribute, means full width.
     */
    private Alignment parsePanel(String panel) {
        return "right".equals(panel) ? Alignment.RIGHT : "left".equals(panel) ? Alignment.LEFT
                : Alignment.FULL;
    }

    /**
     * The HTML is passed raw, without URL decoding, unlike the headline and button texts.
     */
    private boolean renderHtmlModule(Alignment alignment, SectionView sectionView,
            Element module) {
        try {
            String htmlContent = getTagText(module, "content");
            handler.post(new CampaignSectionViewRunnable(this, sectionView, alignment, htmlContent));
            return true;
        } catch (Exception exception) {
            logError("Failed rendering module: html", exception);
            return false;
        }
    }

    /**
     * Returns false, posting nothing, when width or height is missing or not numeric, since
     * Integer.valueOf("") throws, or when no link is found. When the link exists but resolveImage
     * gives null, the update is still posted with a null path.
     */
    private boolean renderPictureModule(Alignment alignment, SectionView sectionView,
            Element module) {
        try {
            int width = Integer.valueOf(getTagText(module, "width"));
            int height = Integer.valueOf(getTagText(module, "height"));
            String imageTag = getTagText(module, "picture");
            Link link = linkResolver.getItemImageLink(campaign.getName(), campaign.isDynamic(),
                    imageTag);
            if (link == null) {
                return false;
            }
            String mediaPath = ((HugoApplication) getAppContext()).getCommunicationManager()
                    .resolveImage(link);
            String path = null;
            if (mediaPath != null) {
                path = getFilePath(mediaPath);
            }
            handler.post(new SectionUpdateTask(this, sectionView, alignment, path, width, height));

            return true;
        } catch (Exception exception) {
            logError("Failed rendering module: image", exception);
            return false;
        }
    }

    /**
     * Builds "<app files dir>/<IMAGES_PATH>/<imagePath>" with platform separators.
     */
    private String getFilePath(String imagePath) {
        return getActivity().getFilesDir() + File.separator + ImageSyncManager.IMAGES_PATH
                + File.separator + imagePath;
    }

    /**
     * Collects one path per picture element in document order and posts them as one list. Pictures
     * without a link are left out, while resolved links with no image yield null entries, so the
     * list can be shorter than the picture count and can hold nulls.
     */
    private boolean renderCarouselModule(Alignment alignment, SectionView sectionView,
            Element module) {
        try {
            int width = Integer.valueOf(getTagText(module, "width"));
            int height = Integer.valueOf(getTagText(module, "height"));
            Element picElement;
            NodeList pictureElements = module.getElementsByTagName("picture");
            List<String> pathList = new ArrayList<>();
            for (int i = 0; i < pictureElements.getLength(); i++) {
                picElement = (Element) pictureElements.item(i);
                String imageTag = getNodeText(picElement);
                Link link = linkResolver.getItemImageLink(
                        campaign.getName(), campaign.isDynamic(), imageTag);
                if (null != link) {
                    String imagePath = ((HugoApplication) getAppContext()).getCommunicationManager()
                            .resolveImage(link);
                    String path = null;
                    if (imagePath != null) {
                        path = getFilePath(imagePath);
                    }
                    pathList.add(path);
                }
            }
            handler.post(new SectionListUpdateTask(this, sectionView, alignment, pathList, width,
                    height));
            return true;
        } catch (Exception exception) {
            logError("Failed rendering module: carousel", exception);
            return false;
        }
    }

    /**
     * Maps the action string to an ActionType, leaving it null for unknown values, and gathers the
     * optional texts into an attribute set before handing both to the section view.
     */
    private boolean renderButtonModule(Alignment alignment, SectionView sectionView,
            Element module) {
        try {
            ActionType action = null;
            String actionString = getTagText(module, "action");
            if ("clickToSMS".equals(actionString)) {
                action = ActionType.SMS;
            } else if ("clickToVideo".equals(actionString)) {
                action = ActionType.VIDEO;
            } else if ("clickToURL".equals(actionString)) {
                action = ActionType.URL;
            } else if ("clickToApplication".equals(actionString)) {
                action = ActionType.APP;
            } else if ("clickToCall".equals(actionString)) {
                action = ActionType.CALL;
            }

            // Keys are the hashCode of each ItemAttribute; a value is stored only when its tag is
            // present and non-empty after decoding.
            SparseArray<Object> attributes = new SparseArray<>();

            String label = URLDecoder.decode(getTagText(module, "label"));
            if (!"".equals(label)) {
                attributes.put(ItemAttribute.LABEL.hashCode(), label);
            }

            String labelAfter = URLDecoder.decode(getTagText(module, "label_sms_sent"));
            if (!"".equals(labelAfter)) {
                attributes.put(ItemAttribute.LABEL_AFTER.hashCode(), labelAfter);
            }

            String number = URLDecoder.decode(getTagText(module, "number"));
            if (!"".equals(number)) {
                attributes.put(ItemAttribute.NUMBER.hashCode(), number);
            }

            String smsText = URLDecoder.decode(getTagText(module, "sms_text"));
            if (!"".equals(smsText)) {
                attributes.put(ItemAttribute.SMS_TEXT.hashCode(), smsText);
            }

            String style = getTagText(module, "color");
            if (!"".equals(style)) {
                // Only "grey" and "purple" map to a scheme; any other non-empty value stores null
                // under STYLE.
                ColorScheme colorScheme = null;
                if ("grey".equals(style)) {
                    colorScheme = ColorScheme.LIGHTGREY;
                } else if ("purple".equals(style)) {
                    colorScheme = ColorScheme.RED;
                }
                attributes.put(ItemAttribute.STYLE.hashCode(), colorScheme);
            }

            String url = URLDecoder.decode(getTagText(module, "url"));
            if (!"".equals(url)) {
                attributes.put(ItemAttribute.URL.hashCode(), url);
            }

            String picture = URLDecoder.decode(getTagText(module, "picture"));
            if (!"".equals(picture)) {
                attributes.put(ItemAttribute.PICTURE.hashCode(), picture);
            }

            // The campaign name is always stored under EVENT_ID, even when every other attribute
            // is empty.
            attributes.put(ItemAttribute.EVENT_ID.hashCode(), campaign.getName());

            // The handler is passed along, so the section view queues its own UI work instead of
            // this method posting it.
            sectionView.addAction(alignment, action, attributes, handler);
            return true;
        } catch (Exception exception) {
            logError("Failed rendering module: action button", exception);
            return false;
        }
    }

    /**
     * Returns the id of the campaign currently displayed
     * 
     * @return the campaignId
     */
    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Returns whether or not the campaign currently displayed is dynamic
     * 
     * @return True if it is dynamic, of false if not
     */
    public boolean isDynamicCampaign() {
        // campaign is null when onCreate rejected the lookup, which makes the answer false.
        return campaign == null ? false : campaign.isDynamic();
    }

    /**
     * When opened from a notification, opens the SubCategoryList tracking screen as a side effect;
     * it always reports true.
     */
    @Override
    public boolean isReportable() {
        // navigationMode is "0" when the screen was opened from a notification
        if (navigationMode.equals("0")) {
            openFragment(SubCategoryList.trackScreen());
        }
        return true;
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public FragmentAnimations getTransition() {
        return new FragmentAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected String getLogTag() {
        return "CampaignActivity";
    }

    @Override
    protected boolean shouldTrackScreen() {
        return true;
    }

    @Override
    protected String getScreenName() {
        // Uses the campaign id argument as the screen name, so this needs the bundle from
        // newInstance.
        return this.getArguments().getString("id");
    }

    @Override
    protected String getScreenTitle() {
        return getArguments().getString("label");
    }

    @Override
    protected String getScreenId() {
        return "campaign-screen";
    }

    @Override
    protected boolean isFinalScreen() {
        return true;
    }
}
