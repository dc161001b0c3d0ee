package com.zaltavik;

import android.content.Context;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad-tracking SDK's entry class, whose library is not in the tree: only the
 * members that the project calls. Each event becomes a JSON post that the project's own
 * {@link Tasks} sends to the ad server on one background thread. The ad server's base URL follows
 * the server setting ({@code games.server.url}) when it is set.
 */
public final class AIADSDK {

    private static final String DEFAULT_BASE_URL = "https://ad-tracking.example";
    private static final AIADSDK INSTANCE = new AIADSDK();
    private static final Gson GSON = new Gson();

    /** The ad server's scheme, host and port; {@link Tasks} reads it for the sync page. */
    String mBaseUrl = DEFAULT_BASE_URL;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Context mContext;
    private String mOlgId;

    private AIADSDK() {
    }

    public static AIADSDK getInstance() {
        return INSTANCE;
    }

    /** Keeps the context and the optional OlgId (null: none) for the events that follow. */
    public static void init(final Context context, final String olgId) {
        INSTANCE.mContext = context;
        INSTANCE.mOlgId = olgId;
        INSTANCE.mBaseUrl = System.getProperty("games.server.url", DEFAULT_BASE_URL);
    }

    /** Sends a boot with its event ids; more than one id goes as a multi-market boot. */
    public static void boot(final List<Long> eventIds) {
        final Map<String, Object> body = INSTANCE.body();
        body.putAll(AIADUtil.createVirginParameterAsMap(INSTANCE.mContext, null));
        body.put("event_ids", eventIds);
        INSTANCE.mExecutor.execute(Tasks.createBootTask(INSTANCE.mContext, GSON.toJson(body), eventIds.size() > 1));
    }

    public static void signUp(final long eventId, final String memberId) {
        final Map<String, Object> body = INSTANCE.body();
        body.put("event_id", eventId);
        body.put("member_id", memberId);
        INSTANCE.mExecutor.execute(Tasks.createSendTask(INSTANCE.mContext, "/signup", GSON.toJson(body)));
    }

    public static void spend(final long eventId, final String memberId, final double amount) {
        final Map<String, Object> body = INSTANCE.body();
        body.put("event_id", eventId);
        body.put("member_id", memberId);
        body.put("amount", amount);
        INSTANCE.mExecutor.execute(Tasks.createSendTask(INSTANCE.mContext, "/spend", GSON.toJson(body)));
    }

    private Map<String, Object> body() {
        final Map<String, Object> body = new LinkedHashMap<>();
        body.put("package", mContext.getPackageName());
        if (mOlgId != null) {
            body.put("olg_id", mOlgId);
        }
        return body;
    }
}
