/*
 * Sends hub method invocations to the lobby as batched REST calls through Retrofit and OkHttp.
 * While no connection id is held, invoke goes through connect. connect puts a keep-alive
 * invocation first, posts the batch with the table of method names, stores the returned
 * ConnectionId and hands ReturnValues to the invocations by position. Any invoke made while that
 * request is pending is parked in pendingBatches, and drainPending replays it once the request
 * succeeds or fails. With a connection id, batches go through sendBatch, and a NOT_FOUND error
 * clears the id through onDisconnected so the next invoke reconnects.
 */
package unnamed;

import android.support.v4.util.ArraySet;

import com.google.gson.Gson;
import com.realtimegaming.androidnative.model.api.connection.BaseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LobbyHubClient extends BaseConnection implements LobbyConnection, ResponseCallback<BaseData> {
    private static final Logger LOG = LogUtil.getLogger(LobbyHubClient.class);
    /**
     * Timeouts are 5 seconds to connect and 30 seconds to read.
     */
    private static int CONNECT_TIMEOUT_MS = 5000;
    private static int READ_TIMEOUT_MS = 30000;
    /**
     * Holds the names of the HubMethod constants in declaration order, sent with each connect
     * batch.
     */
    private static final String[] methodNames = buildMethodNames();

    private final Gson jsonMapper = new Gson();
    private final LobbyApi api;
    /**
     * Each parked batch keeps its array intact and is replayed as its own invoke call.
     */
    private final List<HubInvocation[]> pendingBatches = new ArrayList<>();
    private String connectionId;
    /**
     * Only connect sets this flag, and only drainPending clears it. Batches sent on an existing
     * connection never park later ones.
     */
    private boolean batchInFlight = false;
    private final Set<ConnectionListener> listeners = new ArraySet<>();

    public LobbyHubClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        OkHttpClient client = builder.build();

        api = new Retrofit.Builder()
                .baseUrl(ServiceLocator.settingsStore().getLobbyUrl() + "/signalrest/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(LobbyApi.class);

        HubInvocation.setJsonMapper(jsonMapper);
    }

    private static String[] buildMethodNames() {
        HubMethod[] methods = HubMethod.values();
        String[] names = new String[methods.length];
        for(int i = 0; i < methods.length; i++) {
            names[i] = methods[i].toString();
        }
        return names;
    }

    /**
     * A successful HTTP status passes the body on. Any other status becomes a LobbyError built
     * from the status message, and a transport failure becomes UNKNOWN_ERROR.
     */
    private static <T> void enqueueCall(Call<T> call, final int priority, final ResponseCallback<T> callback) {
        call.enqueue(new CallCallback<T>(call, priority) {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if(response.isSuccessful()) {
                    LOG.debug(response.headers());
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(LobbyError.fromMessage(response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable thrown) {
                LOG.error(thrown);
                callback.onError(new LobbyError(ErrorCode.UNKNOWN_ERROR));
            }
        });
    }

    private void failAll(List<HubInvocation> invocations, LobbyError error) {
        for(HubInvocation invocation : invocations) {
            invocation.fail(error);
        }
    }

    private void failUnexpectedResponse(List<HubInvocation> invocations) {
        failAll(invocations, new LobbyError(ErrorCode.UNEXPECTED_RESPONSE));
    }

    /**
     * Pairs response i with invocation i, so the server must answer in request order. Too few
     * responses make getJSONObject throw, and the caller then fails every invocation in the batch.
     */
    private void dispatchResults(List<HubInvocation> invocations, JSONArray responses) throws JSONException {
        for(int i = 0; i < invocations.size(); i++) {
            JSONObject response = responses.getJSONObject(i);
            HubInvocation invocation = invocations.get(i);
            handleResponse(invocation, response);
        }
    }

    /**
     * The flag is cleared and the queue copied and emptied before the replay. If connect had
     * failed, the first replayed batch calls connect again and sets the flag, so the remaining
     * batches are parked again instead of starting parallel connects.
     */
    private synchronized void drainPending() {
        synchronized (pendingBatches) {
            batchInFlight = false;

            if(!pendingBatches.isEmpty()) {
                HubInvocation[][] toInvoke = pendingBatches.toArray(new HubInvocation[pendingBatches.size()][]);
                pendingBatches.clear();

                for(HubInvocation[] invocations : toInvoke) {
                    invoke(invocations);
                }
            }
        }
    }

    /**
     * A response with an "Error" field fails the invocation, or fails it with MALFORMED_JSON if
     * that field cannot be read as a string. An invocation that expects a result is also checked
     * for error data: a null hasErrors gives UNEXPECTED_RESPONSE, and true fails the invocation
     * with the parsed error.
     */
    private void handleResponse(HubInvocation invocation, JSONObject response) {
        if(response.has("Error")) {
            try {
                invocation.fail(LobbyError.fromMessage(response.getString("Error")));
            } catch(JSONException e) {
                invocation.fail(new LobbyError(ErrorCode.MALFORMED_JSON));
            }
            return;
        }

        if(!invocation.expectsResult()) {
            invocation.succeed(response);
        } else {
            ErrorResponse errorResponse = jsonMapper.fromJson(response.toString(), ErrorResponse.class);

            Boolean isError = errorResponse.hasErrors();
            if(isError == null) {
                invocation.fail(new LobbyError(ErrorCode.UNEXPECTED_RESPONSE));
            } else if(isError) {
                invocation.fail(new LobbyError(errorResponse));
            } else {
                invocation.succeed(response);
            }
        }
    }

    private void invokeOnConnection(final List<HubInvocation> invocations, int priority) {
        // An empty batch sends no request and calls no callback.
        if(!invocations.isEmpty()) {
            Call<ResponseBody> call = api.sendBatch(connectionId, invocations);
            enqueueCall(call, priority, new ResponseCallback() {
                public void handleBody(ResponseBody body) {
                    try {
                        dispatchResults(invocations, new JSONArray(body.string()));
                    } catch(JSONException | IOException e) {
                        failUnexpectedResponse(invocations);
                    }
                }

                @Override
                public void onSuccess(Object response) {
                    handleBody((ResponseBody) response);
                }

                @Override
                public void onError(LobbyError error) {
                    // NOT_FOUND is taken to mean the server no longer knows this connection id.
                    if(error.hasCode() && error.getCode() == ErrorCode.NOT_FOUND) {
                        onDisconnected();
                    }
                    failAll(invocations, error);
                }
            });
        }
    }

    private synchronized void connect(final List<HubInvocation> invocations, int priority) {
        // The keep-alive sits at index 0 so it receives ReturnValues[0], which keeps the caller's
        // invocations aligned with the responses after it.
        invocations.add(0, new KeepAliveInvocation(1, this));
        Call<ResponseBody> call = api.batch(new BatchInvocation(methodNames, invocations));

        batchInFlight = true;
        enqueueCall(call, priority, new ResponseCallback() {
            @SuppressWarnings("ConstantConditions")
            public void handleBody(ResponseBody body) {
                try {
                    JSONObject json = new JSONObject(body.string());
                    // A missing ConnectionId throws, so the whole batch fails and connectionId
                    // stays null for the next attempt.
                    connectionId = json.getString("ConnectionId");
                    dispatchResults(invocations, json.getJSONArray("ReturnValues"));
                } catch(JSONException | IOException e) {
                    failUnexpectedResponse(invocations);
                } finally {
                    // The finally block makes sure parked batches are replayed even after a parse
                    // failure.
                    drainPending();
                }
            }

            @Override
            public void onSuccess(Object response) {
                handleBody((ResponseBody) response);
            }

            @Override
            public void onError(LobbyError error) {
                failAll(invocations, error);

                drainPending();
            }
        });
    }

    @Override
    public synchronized void invoke(HubInvocation... invocations) {
        synchronized (pendingBatches) {
            if(batchInFlight) {
                pendingBatches.add(invocations);
                return;
            }
        }

        // A batch takes the highest priority among its invocations, never less than 1. For
        // example, priorities 0, 3 and 2 give 3.
        int priority = 1;
        List<HubInvocation> list = new ArrayList<>(invocations.length);
        for(HubInvocation invocation : invocations) {
            list.add(invocation);

            priority = Math.max(priority, invocation.getPriority());
        }

        if(connectionId == null) {
            connect(list, priority);
        } else {
            invokeOnConnection(list, priority);
        }
    }

    @Override
    public void addListener(ConnectionListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public BaseData getData() {
        return (BaseData) getRawData();
    }

    @Override
    public void removeListener(ConnectionListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    @Override
    public void onDisconnected() {
        // The id is cleared before listeners run, so any invoke they make goes through connect.
        connectionId = null;

        synchronized (listeners) {
            for(ConnectionListener listener : listeners.toArray(new ConnectionListener[listeners.size()])) {
                listener.onDisconnected();
            }
        }
    }

    @SuppressWarnings("EmptyMethod")
    protected void onBaseData(BaseData baseData) {
    }

    @Override
    protected void handleBaseData(Object data) {
        onBaseData((BaseData)data);
    }
}
