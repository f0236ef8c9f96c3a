package nl.alvinor.socie.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.AppendedMembership;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.Customization;
import nl.alvinor.socie.model.Document;
import nl.alvinor.socie.model.File;
import nl.alvinor.socie.model.MediaAlbum;
import nl.alvinor.socie.model.Membership;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.model.News;
import nl.alvinor.socie.model.Page;

/**
 * In-memory cache of what the app loaded for the current community and membership, plus the
 * update flags screens leave for each other and the content the user has seen. VolleyFeedLoader
 * fills it before calling back. Ids are matched case-insensitively, as the app compares them.
 */
public class DataController {
    private static final String TAG = "DataController";
    /** Content created longer ago than this never counts as new. */
    public static final long NEW_CONTENT_MILLIS = 7L * 24 * 60 * 60 * 1000;

    private static DataController instance;

    private Community community;
    private Customization customization;
    private Membership meMembership;
    private List<Membership> meMemberships = new ArrayList<>();
    private List<AppendedMembership> meFamilyMemberships;
    private String userMembershipExternalReference;
    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, List<News>> pageArticles = new HashMap<>();
    private final Map<String, Document> documents = new HashMap<>();
    private final Map<String, MediaAlbum> mediaAlbums = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, Advertisement> advertisements = new HashMap<>();
    private final Set<String> objectIdsToUpdate = new HashSet<>();
    private final Set<String> viewedContent = new HashSet<>();

    private DataController() {
    }

    public static synchronized DataController getInstance() {
        if (instance == null) {
            instance = new DataController();
        }
        return instance;
    }

    /** Forgets what was loaded (not what the user has seen), as after a switch of membership. */
    public static synchronized void clear() {
        DataController fresh = new DataController();
        if (instance != null) {
            fresh.viewedContent.addAll(instance.viewedContent);
        }
        instance = fresh;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public Customization getCustomization() {
        return customization;
    }

    public void setCustomization(Customization customization) {
        this.customization = customization;
    }

    public Membership getMeMembership() {
        return meMembership;
    }

    public void setMeMembership(Membership meMembership) {
        this.meMembership = meMembership;
    }

    /** The user's memberships in the current community; never null. */
    public List<Membership> getMeMemberships() {
        return meMemberships;
    }

    public void setMeMemberships(List<Membership> meMemberships) {
        this.meMemberships = meMemberships != null ? meMemberships : new ArrayList<>();
    }

    /** The memberships of the user's family in the current community (church apps), or null. */
    public List<AppendedMembership> getMeFamilyMemberships() {
        return meFamilyMemberships;
    }

    public void setMeFamilyMemberships(List<AppendedMembership> meFamilyMemberships) {
        this.meFamilyMemberships = meFamilyMemberships;
    }

    /** The user's account reference at the club's system (AllUnited), or null without one. */
    public String getUserMembershipExternalReference() {
        return userMembershipExternalReference;
    }

    public void setUserMembershipExternalReference(String userMembershipExternalReference) {
        this.userMembershipExternalReference = userMembershipExternalReference;
    }

    /** Replaces the modules, keeping their order. */
    public void setModules(Collection<Module> modules) {
        this.modules.clear();
        if (modules != null) {
            for (Module module : modules) {
                this.modules.put(key(module.get_id()), module);
            }
        }
    }

    public List<Module> getModules() {
        return new ArrayList<>(modules.values());
    }

    public Module getModule(String moduleId) {
        return moduleId == null ? null : modules.get(key(moduleId));
    }

    /** The first module of the type, or null. */
    public Module getModuleByType(String type) {
        for (Module module : modules.values()) {
            if (module.getType() != null && module.getType().equalsIgnoreCase(type)) {
                return module;
            }
        }
        return null;
    }

    public void addPage(Page page) {
        pages.put(key(page.get_id()), page);
    }

    public Page getPage(String pageId) {
        return pageId == null ? null : pages.get(key(pageId));
    }

    public void setPageArticles(String pageId, List<News> articles) {
        pageArticles.put(key(pageId), articles);
    }

    public List<News> getPageArticles(String pageId) {
        return pageId == null ? null : pageArticles.get(key(pageId));
    }

    /** The article of any cached page, or null. */
    public News getArticle(String articleId) {
        for (List<News> articles : pageArticles.values()) {
            for (News article : articles) {
                if (article.get_id() != null && article.get_id().equalsIgnoreCase(articleId)) {
                    return article;
                }
            }
        }
        return articles.get(key(articleId));
    }

    public void addPageDocument(Document document) {
        documents.put(key(document.get_id()), document);
    }

    public Document getPageDocument(String documentId) {
        return documentId == null ? null : documents.get(key(documentId));
    }

    public void addPageMediaAlbum(MediaAlbum album) {
        mediaAlbums.put(key(album.get_id()), album);
    }

    public MediaAlbum getPageMediaAlbum(String albumId) {
        return albumId == null ? null : mediaAlbums.get(key(albumId));
    }

    public void addFile(File file) {
        files.put(key(file.get_id()), file);
    }

    public File getFile(String fileId) {
        return fileId == null ? null : files.get(key(fileId));
    }

    public void setAdvertisement(String moduleId, Advertisement advertisement) {
        advertisements.put(key(moduleId), advertisement);
    }

    /** The advertisement shown in the module, or null. */
    public Advertisement getAdvertisement(String moduleId) {
        return moduleId == null ? null : advertisements.get(key(moduleId));
    }

    /** Flags an object (module, album, ...) whose screen should reload when it shows again. */
    public void setObjectIdToUpdate(String objectId) {
        if (objectId != null) {
            objectIdsToUpdate.add(key(objectId));
        }
    }

    /** Flags every module of the type. */
    public void setModuleTypeToUpdate(String type) {
        for (Module module : modules.values()) {
            if (module.getType() != null && module.getType().equalsIgnoreCase(type)) {
                setObjectIdToUpdate(module.get_id());
            }
        }
    }

    /** Clears the flag; true when the object was flagged (so the caller reloads once). */
    public boolean removeObjectIdToUpdate(String objectId) {
        return objectId != null && objectIdsToUpdate.remove(key(objectId));
    }

    /**
     * True when the content is new to the user: created within NEW_CONTENT_MILLIS and not yet
     * marked viewed (addToViewedContent).
     */
    public boolean isNewContent(Date created, String contentId) {
        if (created == null || contentId == null || viewedContent.contains(key(contentId))) {
            return false;
        }
        return System.currentTimeMillis() - created.getTime() < NEW_CONTENT_MILLIS;
    }

    public void addToViewedContent(String contentId) {
        if (contentId != null) {
            viewedContent.add(key(contentId));
        }
    }

    private final Map<String, News> articles = new HashMap<>();

    /** An article known outside its page's list (an overview widget); getArticle finds it. */
    public void addArticle(News article) {
        articles.put(key(article.get_id()), article);
    }

    private static String key(String id) {
        return id == null ? "" : id.toLowerCase();
    }
}
