/*
 * Fetches the app's server resources through one shared HttpRequestEngine and turns each reply
 * into an entity plus cache data: home, root category, sub-categories with their catalogue items,
 * translations, remote settings, introduction, group tags and authorization tokens. Each fetcher
 * builds a request object, calls processResponse and then parseResponse, and branches on the
 * reply. A success copies the ETag and max-age or Expires onto a Link, not-modified keeps or
 * refreshes the tag, and unauthorized calls UnauthorizedHelper; any other code becomes a
 * CommunicationException. The home, root-category, translations, settings, introduction,
 * group-tags and authorization fetchers skip the request and return null while their Link is
 * unexpired. Root-category and sub-category links are read from the DatabaseHelper singleton, and
 * several fetchers update the caller's Link in place.
 */
package com.ixvoza.vodafone360updates.communication.socontroller;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ixvoza.vodafone360updates.communication.socontroller.http.request.CatalogItemRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.CancelCondition;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.CategoryRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.ClientTranslationsRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HomeRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.ImageRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.IntroductionRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.RemoteSettingsRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.SubCategoryRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.UAGroupTagsRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.XmlContentRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.AuthorizationRequest;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.CatalogItemResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.CategoryResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.ClientTranslationsResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.HomeResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.IntroductionResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.RemoteSettingsResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.SubCategoryResponse;
import com.ixvoza.vodafone360updates.communication.socontroller.http.response.GroupTagsResponse;
import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.entities.SecureToken;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogItemLinks;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.CatalogueItem;
import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.entities.category.CategoryLinks;
import com.ixvoza.vodafone360updates.communication.entities.home.Home;
import com.ixvoza.vodafone360updates.communication.entities.home.HomeLinks;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.subcategory.SubCategory;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.http.headers.CacheHeaders;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;
import com.ixvoza.vodafone360updates.utils.helpers.UnauthorizedHelper;
import com.ixvoza.vodafone360updates.utils.Cookie;
import com.ixvoza.vodafone360updates.utils.logging.Logger;
import com.ixvoza.vodafone360updates.utils.settings.AppSettings;
import com.ixvoza.vodafone360updates.database.DatabaseHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * Keeps no per-call state beyond the three fields set in the constructor, so one instance can
 * serve repeated fetches of any resource.
 */
public class SOCommunicationController {

    /**
     * Shared by every request object this class builds; created once per controller from the
     * constructor's Context.
     */
    private HttpRequestEngine httpRequestEngine;

    private Context context;

    /**
     * Returns the DatabaseHelper singleton obtained in the constructor; getRootCategory and
     * getSubCategories read their stored links through it.
     */
    private DatabaseHelper getCacheManager() {
        return databaseHelper;
    }

    private DatabaseHelper databaseHelper;

    /**
     * Nothing is fetched here; all network work waits for the fetch methods, which pass this same
     * Context to each request object they create.
     */
    public SOCommunicationController(Context context) {
        this.context = context;
        httpRequestEngine = new HttpRequestEngine(context);
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Runs the image request at once and returns the request object itself rather than parsed
     * content, so the caller inspects its outcome; fromCache and destFile are handed straight to
     * ImageRequest.
     */
    public ImageRequest downloadImage(Link link, File destFile, boolean fromCache) {
        ImageRequest imageRequest = new ImageRequest(context, httpRequestEngine, link, fromCache, destFile);
        imageRequest.processResponse();
        return imageRequest;
    }

    /**
     * Same pattern as downloadImage, with cancelCondition passed through to XmlContentRequest; no
     * response parsing happens here.
     */
    public XmlContentRequest fetchXmlContent(Link link, File destFile, boolean fromCache, CancelCondition cancelCondition) {
        XmlContentRequest xmlContentRequest = new XmlContentRequest(context, httpRequestEngine, link, fromCache, destFile, cancelCondition);
        xmlContentRequest.processResponse();
        return xmlContentRequest;
    }

    /**
     * Returns null without a request while homeLink is unexpired. Once it has expired, a success
     * stores cache data on the fresh home's self link and marks the home modified. A not-modified
     * reply returns whatever content the response carries, with the new tag. Not-found calls
     * UnauthorizedHelper and throws OPCO_UNSUPPORTED, unauthorized calls the helper and returns
     * null, and any other code throws BAD_REQUEST or SERVER_ERROR.
     */
    @SneakyThrows
    public Home getHome(Link homeLink, boolean fromCache) throws CommunicationException {
        Home home = null;
        if (homeLink.isExpired()) {
            HomeRequest homeRequest = new HomeRequest(context, httpRequestEngine, homeLink, fromCache);
            homeRequest.processResponse();
            // processResponse runs the request and must come before parseResponse, whose result
            // can be null and is handled in the final else.
            HomeResponse homeResponse = homeRequest.parseResponse();
            if (homeResponse != null) {
                if (homeResponse.isSuccessful()) {
                    home = homeResponse.getContent();
                    String etag = CacheHeaders.getEtag(homeResponse.getHeaders());
                    long maxAge = CacheHeaders.getMaxAge(homeResponse.getHeaders());
                    // Expires is read from the request's raw response headers, while the ETag and
                    // max-age above come from the parsed response.
                    Date expires = CacheHeaders.getExpires(homeRequest.getResponseHeaders());
                    log("home response: code=" + homeResponse.getResponseCode() + " max-age=" + maxAge + " etag=" + etag);
                    if (home != null && home.getLinks() != null && home.getLinks().getSelf() != null) {
                        // max-age wins over Expires: with max-age 600 and an Expires date both
                        // present, only setMaxAge(600) runs. Expires is used only when max-age is
                        // -1, and the ETag is set either way, even when it is null.
                        if (maxAge != -1)
                            home.getLinks().getSelf().setMaxAge(maxAge);
                        else if (expires != null)
                            home.getLinks().getSelf().setExpiration(expires);
                        home.getLinks().getSelf().setEtag(etag);
                    }
                    // Only a full successful reply sets the modified flag; the not-modified branch
                    // below leaves it untouched, so the flag separates a fresh body from a
                    // revalidated one.
                    if (home != null)
                        home.setModified(true);
                } else if (homeResponse.isNotModified()) {
                    // On not-modified the lifetime is not refreshed and only the self link's ETag
                    // is replaced; home is null if the response carries no content.
                    home = homeResponse.getContent();
                    String newTag = CacheHeaders.getEtag(homeResponse.getHeaders());
                    log("home response not modified! code=" + homeResponse.getResponseCode() + " new tag=" + newTag + " old=" + homeLink.getEtag());
                    if (home != null && home.getLinks() != null && home.getLinks().getSelf() != null)
                        home.getLinks().getSelf().setEtag(newTag);
                } else if (homeResponse.isNotFound()) {
                    log("Home response is not found. Disable Urban airship.");
                    // A not-found home runs the unauthorized handling before the error is thrown,
                    // so the helper's side effects happen even though the caller receives
                    // OPCO_UNSUPPORTED.
                    UnauthorizedHelper.handleUnauthorized(context);
                    throw new CommunicationException(CommunicationError.OPCO_UNSUPPORTED);
                } else if (homeResponse.isUnauthorized()) {
                    // No exception here: the method falls through and returns null.
                    UnauthorizedHelper.handleUnauthorized(context);
                } else {
                    log("invalid response code to home request: " + homeResponse.getResponseCode());
                    throw new CommunicationException(homeResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
                }
            } else {
                // A null parsed response is reported as SERVER_ERROR rather than returned as null.
                throw new CommunicationException(CommunicationError.SERVER_ERROR);
            }
        } else {
            log("Home haven't yet expired and will be valid until: " + homeLink.getExpiration());
        }
        return home;
    }

    /**
     * Takes the root-category link from the home links stored in the database, so those must
     * already be saved for anything to be fetched. Returns null when no link is stored or it has
     * not expired. The reply is handled like getHome, except that there is no not-found branch and
     * no modified flag. A not-found reply therefore reaches the final else and is thrown.
     */
    @SneakyThrows
    public Category getRootCategory(boolean fromCache) throws CommunicationException {
        Category rootCategory = null;
        // homeLinks is null when nothing is stored; the check on the next line turns that into the
        // same early null return as a missing link.
        HomeLinks homeLinks = getCacheManager().getHomeLinkTableController().getHomeLinks();
        Link rootCategoryLink = homeLinks == null ? null : homeLinks.getRootCategory();
        if (rootCategoryLink == null) {
            log("root category link not found in category links or home links...");
            return rootCategory;
        }

        if (!rootCategoryLink.isExpired()) {
            log("Root category haven't yet expired and will be valid until: " + rootCategoryLink.getExpiration());
            return rootCategory;
        }

        // The request is only built after both early returns, so an unexpired or missing link
        // causes no network traffic.
        CategoryRequest categoryRequest = new CategoryRequest(context, httpRequestEngine, rootCategoryLink, fromCache);
        categoryRequest.processResponse();
        CategoryResponse categoryResponse = categoryRequest.parseResponse();
        if (categoryResponse != null) {
            if (categoryResponse.isSuccessful()) {
                rootCategory = categoryResponse.getContent();
                String etag = CacheHeaders.getEtag(categoryResponse.getHeaders());
                long maxAge = CacheHeaders.getMaxAge(categoryResponse.getHeaders());
                Date expires = CacheHeaders.getExpires(categoryRequest.getResponseHeaders());
                log("root category response: code=" + categoryResponse.getResponseCode() + " max-age=" + maxAge + " expires=" + expires + " etag=" + etag);
                if (rootCategory != null && rootCategory.getLinks() != null && rootCategory.getLinks().getSelf() != null) {
                    if (maxAge != -1)
                        rootCategory.getLinks().getSelf().setMaxAge(maxAge);
                    else if (expires != null)
                        rootCategory.getLinks().getSelf().setExpiration(expires);
                    rootCategory.getLinks().getSelf().setEtag(etag);
                }
            } else if (categoryResponse.isNotModified()) {
                // Not-modified keeps the self link's lifetime as it was and only swaps in the new
                // ETag.
                rootCategory = categoryResponse.getContent();
                String etag = CacheHeaders.getEtag(categoryResponse.getHeaders());
                log("root category response not modified! code=" + categoryResponse.getResponseCode() + " new tag=" + etag + " old=" + rootCategoryLink.getEtag());
                if (rootCategory != null && rootCategory.getLinks() != null && rootCategory.getLinks().getSelf() != null)
                    rootCategory.getLinks().getSelf().setEtag(etag);
            } else if (categoryResponse.isUnauthorized()) {
                // Unauthorized returns null after the helper runs, without throwing.
                UnauthorizedHelper.handleUnauthorized(context);
            } else {
                log("invalid response code for root-category request: " + categoryResponse.getResponseCode());
                throw new CommunicationException(categoryResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
            }
        } else {
            throw new CommunicationException(CommunicationError.SERVER_ERROR);
        }

        return rootCategory;
    }

    /**
     * Unlike the public fetchers it does not check whether subCategoryLink has expired;
     * getSubCategories does that before calling. A null result comes from an unauthorized reply or
     * a reply with no content. A null parsed response or an unexpected code throws.
     */
    private SubCategory getSubCategory(Link subCategoryLink, boolean fromCache) throws CommunicationException {
        SubCategory subCategory = null;
        log("request sub-category from: " + subCategoryLink);
        SubCategoryRequest subCategoryRequest = new SubCategoryRequest(context, httpRequestEngine, subCategoryLink, fromCache);
        subCategoryRequest.processResponse();
        SubCategoryResponse subCategoryResponse = subCategoryRequest.parseResponse();
        if (subCategoryResponse != null) {
            if (subCategoryResponse.isSuccessful()) {
                subCategory = subCategoryResponse.getContent();
                String etag = CacheHeaders.getEtag(subCategoryResponse.getHeaders());
                long maxAge = CacheHeaders.getMaxAge(subCategoryResponse.getHeaders());
                Date expires = CacheHeaders.getExpires(subCategoryRequest.getResponseHeaders());
                log("sub-category response: code=" + subCategoryResponse.getResponseCode() + " max-age=" + maxAge + " etag=" + etag);
                if (subCategory != null && subCategory.getLinks() != null && subCategory.getLinks().getSelf() != null) {
                    if (maxAge != -1)
                        subCategory.getLinks().getSelf().setMaxAge(maxAge);
                    else if (expires != null)
                        subCategory.getLinks().getSelf().setExpiration(expires);
                    subCategory.getLinks().getSelf().setEtag(etag);
                }
            } else if (subCategoryResponse.isNotModified()) {
                subCategory = subCategoryResponse.getContent();
                String etag = CacheHeaders.getEtag(subCategoryResponse.getHeaders());
                log("sub-category response not modified! code=" + subCategoryResponse.getResponseCode() + " new tag=" + etag + " old=" + subCategoryLink.getEtag());
                if (subCategory != null && subCategory.getLinks() != null && subCategory.getLinks().getSelf() != null)
                    subCategory.getLinks().getSelf().setEtag(etag);
            } else if (subCategoryResponse.isUnauthorized()) {
                UnauthorizedHelper.handleUnauthorized(context);
            } else {
                // Exceptions thrown here reach getSubCategories, which rethrows only BAD_REQUEST
                // and logs the rest.
                log("invalid response code to sub-category request: " + subCategoryResponse.getResponseCode());
                throw new CommunicationException(subCategoryResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
            }
        } else {
            throw new CommunicationException(CommunicationError.SERVER_ERROR);
        }
        return subCategory;
    }

    /**
     * Never checks link expiry itself, and a null link returns null. For dynamic items whose link
     * requires authentication, the stored SSPID cookie is attached only if the token is valid, its
     * domain matches the link host, and a secure token is not going over plain http. Success and
     * not-modified both make sure the item has a self link before copying cache data. Not-found
     * returns null silently.
     */
    @SneakyThrows
    public CatalogueItem getCatalogueItem(Link catalogItemLink, boolean fromCache, boolean isDynamic) throws CommunicationException {
        CatalogueItem catalogItem = null;

        if (catalogItemLink == null) {
            log("invalid link to perform catalog item request! it's null...");
            return catalogItem;
        }
        log("request catalog-items from: " + catalogItemLink);
        CatalogItemRequest catalogItemRequest = new CatalogItemRequest(context, httpRequestEngine, catalogItemLink, fromCache);

        // Authentication is considered only for dynamic fetches; getSubCategories passes isDynamic
        // false, so its catalogue items never carry the token.
        if (isDynamic && catalogItemLink.isAuthenticationMandatory()) {
            boolean addToken = false;
            SecureToken token = AppSettings.getSecureToken(context);

            // With no stored token or an empty SSPID, the request is not sent at all and the
            // caller gets AUTHENTICATION_ERROR.
            if (token == null || TextUtils.isEmpty(token.getSSPID()))
                throw new CommunicationException(CommunicationError.AUTHENTICATION_ERROR);

            // Starts from the token's validity; each check below can only clear the flag, never
            // set it, so every condition must hold for the cookie to be sent.
            addToken = token.isStillValid();

            try {
                URI catalogItemURI = new URI(catalogItemLink.getHref());

                // An empty token domain skips this check. Example: domain ".b.c" with link host
                // "x.b.c" matches through hostMatchesDomain, while host "y.c" does not and the
                // token is withheld.
                if (!TextUtils.isEmpty(token.getDomain()) && !hostMatchesDomain(catalogItemURI.getHost(), token.getDomain()))
                    addToken = false;

                // A token marked secure is withheld from links whose href starts with "http:", so
                // it only goes out on other schemes such as https. The prefix comparison is
                // case-sensitive.
                if (catalogItemLink.getHref().startsWith("http:") && token.isSecure())
                    addToken = false;

            } catch (URISyntaxException e) {
                // An unparseable href means the host cannot be compared, so the token is left off
                // but the request still goes out.
                addToken = false;
                logError("error adding token to dynamic request", e);
            }

            // The cookie must be in the request's cookie map before processResponse below, which
            // runs the request.
            if (addToken)
                catalogItemRequest.getCookies().put("SSPID", token.getSSPID());
        }

        catalogItemRequest.processResponse();
        CatalogItemResponse catalogItemResponse = catalogItemRequest.parseResponse();
        if (catalogItemResponse != null) {
            if (catalogItemResponse.isSuccessful()) {
                // Content is cast to CatalogueItem, so CatalogItemResponse must hold that type for
                // a successful reply.
                catalogItem = (CatalogueItem) catalogItemResponse.getContent();
                if (catalogItem != null) {
                    catalogItem.setDynamic(isDynamic);
                    // Makes sure there is a links object and a self link, building the self link
                    // from the request href when the server sent none. Later code in this branch
                    // can then call getSelf() without a null check. The mandatory flag copies the
                    // link's authentication requirement onto the item.
                    if (catalogItem.getLinks() == null)
                        catalogItem.setLinks(new CatalogItemLinks());
                    if (catalogItem.getLinks().getSelf() == null)
                        catalogItem.getLinks().setSelf(new Link(catalogItemLink.getHref(), null));
                    catalogItem.getLinks().getSelf().setMandatory(catalogItemLink.isAuthenticationMandatory());
                }
                String etag = CacheHeaders.getEtag(catalogItemResponse.getHeaders());
                long maxAge = CacheHeaders.getMaxAge(catalogItemResponse.getHeaders());
                // Here Expires comes from the parsed response headers, not from the request as in
                // the other fetchers.
                Date expires = CacheHeaders.getExpires(catalogItemResponse.getHeaders());
                log("catalog-item response: code=" + catalogItemResponse.getResponseCode() + " max-age=" + maxAge + " etag=" + etag);

                // Clamps max-age: values of 1 or less become 10, so 0 gives 10, 1 gives 10 and 300
                // stays 300; -1 skips max-age and falls back to Expires. The same rule applies to
                // the dynamic link, the caller's link and the self link below.
                if (isDynamic && catalogItem != null && catalogItem.getLinks() != null && catalogItem.getLinks().getDynamic() != null) {
                    catalogItem.getLinks().getDynamic().setEtag(etag);
                    if (maxAge != -1)
                        catalogItem.getLinks().getDynamic().setMaxAge(maxAge > 1 ? maxAge : 10);
                    else if (expires != null)
                        catalogItem.getLinks().getDynamic().setExpiration(expires);

                }

                // For dynamic fetches the caller's own Link is updated in place. Its ETag is only
                // overwritten when the reply carried one, whereas the self link takes a null ETag
                // too.
                if (isDynamic) {
                    if (etag != null)
                        catalogItemLink.setEtag(etag);
                    if (maxAge != -1)
                        catalogItemLink.setMaxAge(maxAge > 1 ? maxAge : 10);
                    else if (expires != null)
                        catalogItemLink.setExpiration(expires);
                }

                // getSelf() is non-null here because the block above created it whenever
                // catalogItem is non-null.
                if (catalogItem != null) {
                    catalogItem.getLinks().getSelf().setEtag(etag);
                    if (maxAge != -1)
                        catalogItem.getLinks().getSelf().setMaxAge((maxAge > 1 ? maxAge : 10));
                    else if (expires != null)
                        catalogItem.getLinks().getSelf().setExpiration(expires);

                }
            } else if (catalogItemResponse.isNotModified()) {
                // Not-modified adds the self link the same way, then applies the new ETag. It
                // refreshes max-age or Expires only on links that have already expired, so this
                // reply never shortens a lifetime that is still running.
                catalogItem = (CatalogueItem) catalogItemResponse.getContent();
                if (catalogItem != null) {
                    catalogItem.setDynamic(isDynamic);
                    if (catalogItem.getLinks() == null)
                        catalogItem.setLinks(new CatalogItemLinks());
                    if (catalogItem.getLinks().getSelf() == null)
                        catalogItem.getLinks().setSelf(new Link(catalogItemLink.getHref(), null));
                    catalogItem.getLinks().getSelf().setMandatory(catalogItemLink.isAuthenticationMandatory());
                }
                String newTag = CacheHeaders.getEtag(catalogItemResponse.getHeaders());

                long maxAge = CacheHeaders.getMaxAge(catalogItemResponse.getHeaders());
                Date expires = CacheHeaders.getExpires(catalogItemResponse.getHeaders());
                log("catalog-item response not modified! code=" + catalogItemResponse.getResponseCode() + " new tag=" + newTag + " old="
                        + catalogItemLink.getEtag() + " max-age= " + maxAge + " expires= " + expires);

                if (isDynamic && catalogItem != null && catalogItem.getLinks() != null && catalogItem.getLinks().getDynamic() != null) {
                    catalogItem.getLinks().getDynamic().setEtag(newTag);
                    if (catalogItem.getLinks().getDynamic().isExpired()) {
                        if (maxAge != -1)
                            catalogItem.getLinks().getDynamic().setMaxAge(maxAge > 1 ? maxAge : 10);
                        else if (expires != null)
                            catalogItem.getLinks().getDynamic().setExpiration(expires);
                    }
                }

                if (catalogItem != null && catalogItem.getLinks() != null && catalogItem.getLinks().getSelf() != null) {
                    catalogItem.getLinks().getSelf().setEtag(newTag);
                    if (catalogItem.getLinks().getSelf().isExpired()) {
                        if (maxAge != -1)
                            catalogItem.getLinks().getSelf().setMaxAge(maxAge > 1 ? maxAge : 10);
                        else if (expires != null)
                            catalogItem.getLinks().getSelf().setExpiration(expires);
                    }
                } else if (catalogItem == null && catalogItemLink.isExpired()) {
                    // With no content in the not-modified reply, the caller's expired link takes
                    // the new tag and lifetime directly, using the same clamp of 10 for max-age of
                    // 1 or less.
                    if (newTag != null)
                        catalogItemLink.setEtag(newTag);
                    if (maxAge != -1)
                        catalogItemLink.setMaxAge((maxAge > 1 ? maxAge : 10));
                    else if (expires != null)
                        catalogItemLink.setExpiration(expires);
                }
            } else if (catalogItemResponse.isNotFound()) {
            } else if (catalogItemResponse.isUnauthorized()) {
                // Unauthorized runs the helper and returns null; the not-found branch just above
                // also returns null, but without the helper call and without logging.
                UnauthorizedHelper.handleUnauthorized(context);
            } else {
                log("invalid response code to catalog-item request: " + catalogItemResponse.getResponseCode());
                throw new CommunicationException(catalogItemResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
            }
        } else {
            throw new CommunicationException(CommunicationError.SERVER_ERROR);
        }
        return catalogItem;
    }

    /**
     * Reads the category's stored links, fetches each expired sub-category, then loads catalogue
     * items for each fetched one that has none yet. Unexpired sub-categories are skipped and left
     * out of the result. Returns null when no links are stored or the link list is null or empty,
     * and an empty list when none had expired or all failed. Only BAD_REQUEST aborts; other
     * CommunicationExceptions are logged and the loop goes on.
     */
    public List<SubCategory> getSubCategories(String categoryID, boolean fromCache) throws CommunicationException {
        List<SubCategory> subCategories = null;

        CategoryLinks categoryLinks = getCacheManager().getCategoryLinkTableController().getCategoryLinks(categoryID);
        if (categoryLinks == null) {
            log("category links not found to perform a sub-category request...");
            return null;
        }

        if (categoryLinks.getSubCategories() != null && !categoryLinks.getSubCategories().isEmpty()) {
            subCategories = new ArrayList<SubCategory>();
            for (Link subCategoryLink : categoryLinks.getSubCategories()) {
                if (subCategoryLink.isExpired()) {
                    try {
                        SubCategory subCategory = getSubCategory(subCategoryLink, fromCache);
                        if (subCategory != null)
                            subCategories.add(subCategory);
                    } catch (CommunicationException e) {
                        logError("Error retrieving sub-category data", e);
                        // Example: of three expired links, a SERVER_ERROR on the second is logged
                        // and the third is still fetched; a BAD_REQUEST on the second stops the
                        // whole call with nothing returned.
                        if (e.getError() == CommunicationError.BAD_REQUEST)
                            throw e;
                    }
                }
            }

            // Catalogue items are loaded in a second pass after all sub-category fetches, and only
            // for sub-categories whose item list is still null. Passing isDynamic false means no
            // token is attached and each item is marked non-dynamic.
            for (SubCategory subCategory : subCategories) {
                if (subCategory.getCatalogItems() == null && subCategory.getLinks() != null) {
                    // The list exists before any item is fetched, so a sub-category whose every
                    // item fails ends up with an empty list rather than null.
                    subCategory.setCatalogItems(new ArrayList<CatalogueItem>());
                    for (Link catalogLink : subCategory.getLinks().getCatalogueItems()) {
                        try {
                            CatalogueItem catalogueItem = getCatalogueItem(catalogLink, fromCache, false);
                            if (catalogueItem != null)
                                subCategory.getCatalogItems().add(catalogueItem);

                        } catch (Exception e) {
                            // getCatalogueItem throws CommunicationException; anything else is passed on
                            if (!(e instanceof CommunicationException))
                                throw e;
                            CommunicationException error = (CommunicationException) e;
                            logError("Error retrieving catalog-item data", error);
                            if (error.getError() == CommunicationError.BAD_REQUEST)
                                throw error;
                        }
                    }
                }
            }
        } else {
            log("sub-category list is null or empty...");
        }
        return subCategories;
    }

    /**
     * Returns null when the link is unexpired, on not-modified, on unauthorized, and when the
     * parsed response is null, which this method does not throw for, unlike getHome. On success
     * the caller's translationsLink is updated in place with max-age, or Expires when max-age is
     * -1, and the ETag.
     */
    @SneakyThrows
    public ClientTranslations getClientTranslations(Link translationsLink, boolean fromCache) throws CommunicationException {
        ClientTranslations clientTranslations = null;

        if (translationsLink.isExpired()) {
            log("Performing translations request: " + translationsLink);
            ClientTranslationsRequest translationsRequest = new ClientTranslationsRequest(context, httpRequestEngine, translationsLink, fromCache);
            translationsRequest.processResponse();
            ClientTranslationsResponse translationsResponse = translationsRequest.parseResponse();
            if (translationsResponse != null) {
                if (translationsResponse.isSuccessful()) {
                    String etag = CacheHeaders.getEtag(translationsResponse.getHeaders());
                    long maxAge = CacheHeaders.getMaxAge(translationsResponse.getHeaders());
                    Date expires = CacheHeaders.getExpires(translationsRequest.getResponseHeaders());

                    log("translations response: code=" + translationsResponse.getResponseCode() + " max-age=" + maxAge + "expires=" + expires + " etag=" + etag);

                    if (maxAge != -1)
                        translationsLink.setMaxAge(maxAge);
                    else if (expires != null)
                        translationsLink.setExpiration(expires);

                    translationsLink.setEtag(etag);
                    clientTranslations = translationsResponse.getContent();
                } else if (translationsResponse.isNotModified()) {
                } else if (translationsResponse.isUnauthorized()) {
                    // Not-modified, just above, leaves the link unchanged and still expired, and
                    // returns null as this unauthorized path does.
                    UnauthorizedHelper.handleUnauthorized(context);
                } else {
                    log("invalid response code to Client translations request: " + translationsResponse.getResponseCode());
                    throw new CommunicationException(translationsResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
                }
            }
        } else {
            log("Translations haven't yet expired and will be valid until: " + translationsLink.getExpiration());
        }
        return clientTranslations;
    }

    /**
     * Same flow as getClientTranslations: fetch only when settingsLink has expired, and on success
     * update that Link in place. Returns null on not-modified, unauthorized or a null parsed
     * response, and throws BAD_REQUEST or SERVER_ERROR for any other code.
     */
    @SneakyThrows
    public RemoteSettings getRemoteSettings(Link settingsLink, boolean fromCache) throws CommunicationException {
        RemoteSettings remoteSettings = null;
        if (settingsLink.isExpired()) {
            log("Performing remote settings request: " + settingsLink);
            RemoteSettingsRequest settingsRequest = new RemoteSettingsRequest(context, httpRequestEngine, settingsLink, fromCache);
            settingsRequest.processResponse();
            RemoteSettingsResponse settingsResponse = settingsRequest.parseResponse();
            if (settingsResponse != null) {
                if (settingsResponse.isSuccessful()) {
                    String etag = CacheHeaders.getEtag(settingsResponse.getHeaders());
                    long maxAge = CacheHeaders.getMaxAge(settingsResponse.getHeaders());
                    Date expires = CacheHeaders.getExpires(settingsRequest.getResponseHeaders());

                    log("remote settings response: code=" + settingsResponse.getResponseCode() + " max-age=" + maxAge + "expires=" + expires + " etag=" + etag);

                    // As elsewhere, max-age takes priority and Expires applies only when max-age
                    // is -1; the ETag is stored even when it is null.
                    if (maxAge != -1)
                        settingsLink.setMaxAge(maxAge);
                    else if (expires != null)
                        settingsLink.setExpiration(expires);

                    settingsLink.setEtag(etag);
                    remoteSettings = settingsResponse.getContent();
                } else if (settingsResponse.isNotModified()) {

                } else if (settingsResponse.isUnauthorized()) {
                    UnauthorizedHelper.handleUnauthorized(context);
                } else {
                    log("invalid response code to remote settings request: " + settingsResponse.getResponseCode());
                    throw new CommunicationException(settingsResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
                }
            }

        } else {
            log("Settings haven't yet expired and will be valid until: " + settingsLink.getExpiration());
        }

        return remoteSettings;
    }

    /**
     * Same flow as getRemoteSettings for the introduction resource: no request while
     * introductionLink is unexpired, and on success that Link takes the new cache data in place.
     * Returns null for not-modified, unauthorized and a null parsed response.
     */
    @SneakyThrows
    public Introduction getIntroduction(Link introductionLink, boolean fromCache) throws CommunicationException {
        Introduction introduction = null;
        if (introductionLink.isExpired()) {
            log("Performing introduction request: " + introductionLink);
            IntroductionRequest introductionRequest = new IntroductionRequest(context, httpRequestEngine, introductionLink, fromCache);
            introductionRequest.processResponse();
            IntroductionResponse introductionResponse = introductionRequest.parseResponse();
            if (introductionResponse != null) {
                if (introductionResponse.isSuccessful()) {
                    String etag = CacheHeaders.getEtag(introductionResponse.getHeaders());
                    long maxAge = CacheHeaders.getMaxAge(introductionResponse.getHeaders());
                    Date expires = CacheHeaders.getExpires(introductionRequest.getResponseHeaders());

                    log("introduction response: code=" + introductionResponse.getResponseCode() + " max-age=" + maxAge + "expires=" + expires + " etag=" + etag);

                    if (maxAge != -1)
                        introductionLink.setMaxAge(maxAge);
                    else if (expires != null)
                        introductionLink.setExpiration(expires);

                    introductionLink.setEtag(etag);
                    introduction = introductionResponse.getContent();
                } else if (introductionResponse.isNotModified()) {

                } else if (introductionResponse.isUnauthorized()) {
                    UnauthorizedHelper.handleUnauthorized(context);
                } else {
                    log("invalid response code to introduction request: " + introductionResponse.getResponseCode());
                    throw new CommunicationException(introductionResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
                }
            }

        } else {
            log("Introduction haven't yet expired and will be valid until: " + introductionLink.getExpiration());
        }

        return introduction;
    }

    /**
     * Follows the same pattern as the other link-based fetchers, but applies cache headers to
     * groupTagsLink in a different order, shown below.
     */
    @SneakyThrows
    public GroupTags getGroupTags(Link groupTagsLink, boolean fromCache) throws CommunicationException {
        GroupTags groupTags = null;
        if (groupTagsLink.isExpired()) {
            log("Performing group tags request: " + groupTagsLink);
            UAGroupTagsRequest groupTagsRequest = new UAGroupTagsRequest(context, httpRequestEngine, groupTagsLink, fromCache);
            groupTagsRequest.processResponse();
            GroupTagsResponse groupTagsResponse = groupTagsRequest.parseResponse();
            if (groupTagsResponse != null) {
                if (groupTagsResponse.isSuccessful()) {
                    String etag = CacheHeaders.getEtag(groupTagsResponse.getHeaders());
                    long maxAge = CacheHeaders.getMaxAge(groupTagsResponse.getHeaders());
                    Date expires = CacheHeaders.getExpires(groupTagsRequest.getResponseHeaders());

                    log("Group tags response: code=" + groupTagsResponse.getResponseCode() + " max-age=" + maxAge + "expires=" + expires + " etag=" + etag);

                    // Unlike the other fetchers, Expires takes priority here. Without it, max-age
                    // is read again from the request's raw response headers and passed on as read,
                    // with no -1 check, instead of reusing maxAge from the parsed response.
                    if (expires != null)
                        groupTagsLink.setExpiration(expires);
                    else
                        groupTagsLink.setMaxAge(CacheHeaders.getMaxAge(groupTagsRequest.getResponseHeaders()));

                    groupTagsLink.setEtag(etag);
                    groupTags = groupTagsResponse.getContent();
                } else if (groupTagsResponse.isNotModified()) {

                } else if (groupTagsResponse.isUnauthorized()) {
                    UnauthorizedHelper.handleUnauthorized(context);
                } else {
                    log("invalid response code to Group tags request: " + groupTagsResponse.getResponseCode());
                    throw new CommunicationException(groupTagsResponse.isBadRequest() ? CommunicationError.BAD_REQUEST : CommunicationError.SERVER_ERROR);
                }
            }

        } else {
            log("Group tags haven't yet expired and will be valid until: " + groupTagsLink.getExpiration());
        }

        return groupTags;
    }

    /**
     * Sends the given SSPID with the check-authorization type and no token.
     */
    public SecureToken checkAuthorization(Link authorizationLink, String sspid) {
        return requestAuthorization("check-authorization", authorizationLink, sspid, null);
    }

    /**
     * The token is URL-encoded as UTF-8 and passed in requestAuthorization's sspid argument, with
     * a fixed string as the token argument. UTF-8 is a charset every Java platform must support.
     */
    public SecureToken authorizeWithToken(Link authorizationLink, String token) throws UnsupportedEncodingException {
        return requestAuthorization("authorize-with-token", authorizationLink, URLEncoder.encode(token, "UTF-8"), "vfgssotoken");
    }

    /**
     * Plain authorization with neither SSPID nor token.
     */
    public SecureToken authorize(Link authorizationLink) {
        return requestAuthorization("authorize", authorizationLink, null, null);
    }

    /**
     * Returns null without a request while authorizationLink is unexpired, and also on failure or
     * when no Set-Cookie value yields an SSPID cookie. On success it scans the Set-Cookie values
     * in order and builds a SecureToken from the first cookie named exactly SSPID. The
     * authorization link is not updated here.
     */
    public SecureToken requestAuthorization(String authType, Link authorizationLink, String sspid, String token) {
        SecureToken secureToken = null;
        if (authorizationLink.isExpired()) {
            log("Performing authorization '" + authType + "' request.");
            AuthorizationRequest authorizationRequest = new AuthorizationRequest(context, httpRequestEngine, authorizationLink, authType, sspid, token);
            authorizationRequest.processResponse();
            if (authorizationRequest.isSuccess()) {
                // The header map value is cast to a list of strings; a missing Set-Cookie header
                // gives null and no token.
                List<String> cookies = (List<String>) authorizationRequest.getResponseHeaders().get("Set-Cookie");
                if (cookies != null) {
                    // the first SSPID cookie found becomes the secure token
                    for (String s : cookies) {
                        List ckList;
                        try {
                            // A header value that fails to parse counts as holding no cookies, so
                            // one bad value does not stop the scan of later ones.
                            ckList = Cookie.parse(s);
                        } catch (Exception e) {
                            ckList = new ArrayList();
                        }
                        for (Object o : ckList) {
                            Cookie c = (Cookie) o;
                            if (c.getName().equals("SSPID")) {
                                secureToken = new SecureToken();
                                secureToken.setSSPID(c.getValue());
                                secureToken.setMaxAge(c.getMaxAge());
                                // The received time is the device clock at parse time, stored next
                                // to the cookie's max-age.
                                secureToken.setReceived(new Date(System.currentTimeMillis()));
                                secureToken.setDomain(c.getDomain());
                                secureToken.setSecure(c.getSecure());
                                // httpOnly is copied only on API level N and later; on older
                                // devices the token keeps whatever default SecureToken has.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    secureToken.setHttpOnly(c.isHttpOnly());
                                }
                                // This break leaves the inner loop, and the check below leaves the
                                // outer one, so later Set-Cookie values are ignored once a token
                                // is found.
                                break;
                            }
                        }
                        if (secureToken != null)
                            break;
                    }
                }
            } else {
                // An unauthorized reply calls the helper only when a stored token exists and is no
                // longer valid; with no stored token, or a valid one, the failure just returns
                // null.
                if (authorizationRequest.isUnauthorized()) {
                    SecureToken secureToken2 = AppSettings.getSecureToken(context);
                    if (secureToken2 != null && !secureToken2.isStillValid())
                        UnauthorizedHelper.handleUnauthorized(context);
                }
            }
        }
        return secureToken;
    }

    /**
     * Case-insensitive domain match after dropping one leading dot. Example: host "X.B.C" with
     * domain ".b.c" gives h "x.b.c" and d "b.c", which match by suffix; host "xb.c" does not,
     * because the suffix must follow a dot. Domain "." becomes empty and never matches, and null
     * inputs return false.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        if (host == null || domain == null)
            return false;
        // Locale.US keeps lowercasing independent of the device language.
        String h = host.toLowerCase(Locale.US);
        String d = domain.toLowerCase(Locale.US);
        if (d.startsWith("."))
            d = d.substring(1);
        if (d.isEmpty())
            return false;
        return h.equals(d) || h.endsWith("." + d);
    }

    /**
     * Prefixes every message with the class name so these lines can be found in the shared Logger
     * output.
     */
    private static void log(String message) {
        Logger.log("SOCommunicationController: " + message);
    }

    /**
     * Writes the message first, then the exception through Logger's exception overload.
     */
    private static void logError(String message, Exception e) {
        log(message);
        Logger.log(e);
    }
}
