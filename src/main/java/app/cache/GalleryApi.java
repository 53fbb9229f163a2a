/*
 * Each public method queues one ContentClient Task. On the background thread, that Task builds the
 * path, sends the request and parses the JSON into model objects, then returns a Runnable that
 * hands the result to the listener on the main thread. Any exception along the way goes to the
 * Failure instead, and the Failure calls the listener's error method, so each call ends in exactly
 * one of the two. The exception may come from the network, a non-2xx answer or a missing JSON key.
 * ContentClient has a single queue, so calls finish in the order they were made. load and
 * requestItem share itemsPath to build the gallery query.
 */
package app.cache;

import android.content.Context;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.cache.client.ContentClient;
import app.cache.listener.GalleryItemCallback;
import app.cache.listener.GalleryListener;
import app.cache.listener.GalleryLoadListener;
import app.cache.listener.GalleryNoticeListener;
import app.cache.listener.ItemCallback;
import app.cache.listener.VoteListener;
import app.cache.model.EvidenceItem;
import app.cache.model.GalleryItem;
import app.cache.model.ItemResponse;
import app.cache.model.PollAnswer;
import app.cache.model.ResponseHandler;
import app.cache.model.ResultWrapper;
import app.cache.query.GalleryRequest;
import app.cache.query.QueryParam;

/**
 * Calls of the content service (see ContentClient for the transport). Every listener is called on
 * the main thread. The service's protocol:
 * <pre>
 * GET  /galleries/{id}/items[?sort=field:asc|desc...][&offset=n&size=n]  -> {"items": [item, ...]}
 * GET  /items/{id}                                 -> {"item": item}
 * GET  /evidence                                   -> {"evidence": {"id", "type", "text", "image"} or null}
 * POST /messages      {"name", "message"}          -> {"ok": true}
 * POST /polls/{id}/votes  {"index"}                -> {"voted_index": index}
 * POST /push/register {"device", "token"}          -> {"ok": true}
 * POST /push/subscribe {"device", "topics": [...]} -> {"ok": true}
 * </pre>
 * An item is described in GalleryItem. Sort params apply in order (the first is the main key).
 */
public class GalleryApi {

    /**
     * The items of a gallery, sorted and paged by the QueryParam and GalleryRequest objects in
     * params (which may be null).
     */
    public static void load(final Context context, final long galleryId, final List<?> params,
                            final boolean useCache, final GalleryListener listener) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                final ResponseHandler handler = ContentClient.get(context, itemsPath(galleryId, params, false), useCache);
                // getJSONArray throws when "items" is missing, and GalleryItem.listOf throws on
                // any malformed item, so one bad item fails the whole load through the Failure
                // below.
                final ArrayList<GalleryItem> items = GalleryItem.listOf(handler.getBody().getJSONArray("items"));
                return new Runnable() {
                    @Override
                    public void run() {
                        // galleryId is handed back, so a listener serving several galleries can
                        // tell which one answered.
                        listener.onResult(items, galleryId, handler);
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * As load; with firstOnly and no GalleryRequest in params, only the first item is asked for.
     */
    public static void requestItem(final Context context, final List<?> params, final long galleryId,
                                   final boolean useCache, final boolean firstOnly, final ItemCallback callback) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // firstOnly only changes the path: itemsPath adds offset=0&size=1 only when params
                // carry no GalleryRequest, so an explicit page always wins.
                ResponseHandler handler = ContentClient.get(context, itemsPath(galleryId, params, firstOnly), useCache);
                // The whole parsed list is wrapped. With firstOnly and no page it normally holds
                // at most one item; with a GalleryRequest it holds that page.
                final ItemResponse response = new ItemResponse(GalleryItem.listOf(handler.getBody().getJSONArray("items")));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response);
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                callback.onError(message);
            }
        });
    }

    /**
     * One item by its id.
     */
    public static void fetchItem(final Context context, final long id, final boolean useCache,
                                 final GalleryItemCallback callback) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // The answer must have an "item" object. Otherwise getJSONObject throws, and
                // onItemError is called with that message.
                final GalleryItem item = new GalleryItem(
                        ContentClient.get(context, "/items/" + id, useCache).getBody().getJSONObject("item"));
                return new Runnable() {
                    @Override
                    public void run() {
                        callback.onItemLoaded(item, id);
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                callback.onItemError(message);
            }
        });
    }

    /**
     * The home evidence.
     */
    public static void fetchGallery(final Context context, final GalleryNoticeListener listener, final boolean useCache) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // optJSONObject yields null when "evidence" is absent, and the wrapper then holds
                // null instead of an error being reported, so the listener must check the wrapper.
                JSONObject evidence = ContentClient.get(context, "/evidence", useCache).getBody().optJSONObject("evidence");
                final ResultWrapper wrapper = new ResultWrapper(evidence != null ? new EvidenceItem(evidence) : null);
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvidenceResult(wrapper);
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                listener.onNoticeMessage(message);
            }
        });
    }

    /**
     * Sends a live message with the sender's name.
     */
    public static void sendMessage(final Context context, final String name, final String message,
                                   final GalleryLoadListener listener) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // The answer is only parsed as JSON and its "ok" value is never read, so any 2xx
                // JSON body counts as sent.
                ContentClient.post(context, "/messages", new JSONObject().put("name", name).put("message", message));
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onSendSuccess();
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String error) {
                listener.onSendError(error);
            }
        });
    }

    /**
     * Votes this device for the answer with the given index; on success that answer in answers
     * counts one vote more.
     */
    public static void vote(final Context context, final long pollId, final int index,
                            final List<PollAnswer> answers, final VoteListener listener) {
        ContentClient.async(new ContentClient.Task() {
            @Override
            public Runnable run() throws Exception {
                // The service's "voted_index" is used, not the index asked for, so the local count
                // follows what the service recorded.
                final int voted = ContentClient.post(context, "/polls/" + pollId + "/votes",
                        new JSONObject().put("index", index)).getInt("voted_index");
                return new Runnable() {
                    @Override
                    public void run() {
                        // This loop runs on the main thread, so answers is changed there. Example:
                        // with answers indexed 0, 1 and 2 and voted 1, only answer 1 gains a vote.
                        // If no answer has that index, nothing changes and onVote is still called.
                        for (PollAnswer answer : answers) {
                            if (answer.getIndex() == voted) {
                                answer.setVotes(answer.getVotes() + 1);
                            }
                        }
                        listener.onVote(voted);
                    }
                };
            }
        }, new ContentClient.Failure() {
            @Override
            public void report(String message) {
                listener.onError(message);
            }
        });
    }

    /**
     * Appends one part per param in list order. Each QueryParam adds a sort part, each
     * GalleryRequest adds offset and size, and any other object is ignored; two GalleryRequests
     * would both be appended. Example: gallery 7 with a descending sort on "date" then offset 20
     * size 10 gives /galleries/7/items?sort=date:desc&offset=20&size=10.
     */
    private static String itemsPath(long galleryId, List<?> params, boolean firstOnly) throws Exception {
        StringBuilder query = new StringBuilder();
        boolean paged = false;
        if (params != null) {
            for (Object param : params) {
                if (param instanceof QueryParam) {
                    QueryParam sort = (QueryParam) param;
                    // Only the field name is URL-encoded; the :asc or :desc suffix is added
                    // afterwards, so its colon stays literal. The "UTF-8" overload throws a
                    // checked exception, which is why the method declares throws.
                    query.append("&sort=").append(URLEncoder.encode(sort.getField(), "UTF-8"))
                            .append(sort.isDescending() ? ":desc" : ":asc");
                } else if (param instanceof GalleryRequest) {
                    GalleryRequest page = (GalleryRequest) param;
                    query.append("&offset=").append(page.getOffset()).append("&size=").append(page.getSize());
                    paged = true;
                }
            }
        }
        // Example: firstOnly with params null gives /galleries/7/items?offset=0&size=1.
        if (firstOnly && !paged) {
            query.append("&offset=0&size=1");
        }
        // Every part starts with "&", so substring(1) drops the first one; with no parts the path
        // has no "?" at all.
        return "/galleries/" + galleryId + "/items" + (query.length() > 0 ? "?" + query.substring(1) : "");
    }
}
