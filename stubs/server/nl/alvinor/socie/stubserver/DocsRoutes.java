package nl.alvinor.socie.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Documents, news and the overview (seed-docs.json). Each document and article is answered with
 * its commentCount, the number of stored comments on it (document_id / news_id).
 * - GET communities/{community_id}/modules/{module_id}/pages: the module's pages.
 * Under communities/{community_id}/modules/{module_id}/pages/{page_id}/:
 * - GET documents: the page's documents, newest first; GET documents/{document_id}: one.
 * - GET news: the page's articles, newest publishDate first.
 * - GET communities/{community_id}/modules/{module_id}/widgets: the overview module's widgets in
 *   orderNumber order, each {type, ...} with its item read from the store: DOCUMENT (document),
 *   NEWS (news and its page), ADVERTISEMENT (advertisement), FEED (feed),
 *   ALLUNITED_TENNIS_COURT (the app reads the court status itself) and PRIMARY_GROUPS (no item).
 */
public class DocsRoutes implements RouteModule {
    private static final String PAGE = "communities/{community_id}/modules/{module_id}/pages/{page_id}/";

    @Override
    public void register(Router router, Store store) {
        router.get("communities/{community_id}/modules/{module_id}/pages", request -> {
            request.membership(Store.str(request.community(), "_id"));
            return store.toArray(store.where("pages", "module_id", request.param("module_id")));
        });

        router.get(PAGE + "documents", request -> {
            request.membership(Store.str(request.community(), "_id"));
            List<JsonObject> documents = store.where("documents", "page_id", request.param("page_id"));
            documents.sort(Comparator.comparing((JsonObject document) -> Store.str(document, "created")).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject document : documents) {
                answer.add(counted(store, document, "document_id"));
            }
            return answer;
        });

        router.get(PAGE + "documents/{document_id}", request -> {
            request.membership(Store.str(request.community(), "_id"));
            JsonObject document = store.get("documents", request.param("document_id"));
            if (!request.param("page_id").equalsIgnoreCase(Store.str(document, "page_id"))) {
                throw HttpError.notFound("documents/" + request.param("document_id"));
            }
            return counted(store, document, "document_id");
        });

        router.get(PAGE + "news", request -> {
            request.membership(Store.str(request.community(), "_id"));
            List<JsonObject> articles = store.where("news", "page_id", request.param("page_id"));
            articles.sort(Comparator.comparing((JsonObject article) -> Store.str(article, "publishDate")).reversed());
            JsonArray answer = new JsonArray();
            for (JsonObject article : articles) {
                answer.add(counted(store, article, "news_id"));
            }
            return answer;
        });

        router.get("communities/{community_id}/modules/{module_id}/widgets", request -> {
            String me = Store.str(request.membership(Store.str(request.community(), "_id")), "_id");
            List<JsonObject> widgets = store.where("overview_widgets", "module_id", request.param("module_id"));
            widgets.sort(Comparator.comparingInt(w -> w.has("orderNumber") ? w.get("orderNumber").getAsInt() : 0));
            JsonArray answer = new JsonArray();
            for (JsonObject widget : widgets) {
                JsonObject item = new JsonObject();
                String type = Store.str(widget, "type");
                item.addProperty("type", type);
                String itemId = Store.str(widget, "item_id");
                if ("DOCUMENT".equals(type)) {
                    item.add("document", counted(store, store.get("documents", itemId), "document_id"));
                } else if ("NEWS".equals(type)) {
                    JsonObject news = counted(store, store.get("news", itemId), "news_id");
                    item.add("news", news);
                    item.add("page", store.get("pages", Store.str(news, "page_id")));
                } else if ("ADVERTISEMENT".equals(type)) {
                    item.add("advertisement", store.get("advertisements", itemId));
                } else if ("FEED".equals(type)) {
                    item.add("feed", store.get("feeds", itemId));
                } else if ("PRIMARY_GROUPS".equals(type)) {
                    item.add("primaryGroups", primaryGroups(store, Store.str(request.community(), "_id"), me));
                }
                answer.add(item);
            }
            return answer;
        });
    }

    /** {groups}: the appendedGroups of the community's groups that me is a member of, not archived. */
    private static JsonObject primaryGroups(Store store, String communityId, String me) {
        JsonArray groups = new JsonArray();
        for (JsonObject group : store.where("groups", "community_id", communityId)) {
            if (GroupsRoutes.entry(group, "groupMemberships", me) != null && !GroupsRoutes.isArchived(group)) {
                groups.add(GroupsRoutes.appendedGroup(group));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        return answer;
    }

    /** A copy of the item with commentCount: the stored comments whose idField is its id. */
    private static JsonObject counted(Store store, JsonObject item, String idField) {
        JsonObject copy = item.deepCopy();
        copy.addProperty("commentCount", store.where("comments", idField, Store.str(item, "_id")).size());
        return copy;
    }
}
