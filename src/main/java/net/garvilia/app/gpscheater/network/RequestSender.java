/*
 * Sends JSON requests to a server and hands each reply to a ResponseCallback along with the
 * caller's request number. The constructor asks TlsHelper.createSslClient for a client stack and
 * passes it, or null when none could be built, to k.a to get the queue. Every sendJsonRequest call
 * adds its request to that shared queue, so the constructor must run first.
 */
package net.garvilia.app.gpscheater.network;

import android.content.Context;
import android.util.Log;

import com.a.b.a.g;
import com.a.b.a.h;
import com.a.b.a.k;
import com.a.b.n;
import com.a.b.o;
import com.a.b.t;

import org.json.JSONObject;

/**
 * Действия при отправке запроса на сервер
 */
public final class RequestSender {

    public Context context = null;
    public n queue = null;
    public String tag = "";

    public RequestSender(final Context context)
    {
        this.context = context;
        g clientStack = TlsHelper.createSslClient(context);
        try{
            if(clientStack != null) {
                this.queue = k.a(this.context, clientStack);
            }
            else
            {
                this.queue = k.a(this.context, null);
            }
        }
        catch(Exception ex) {

        }
    }

    /**
     * Отправка JSON запроса
     *
     * @param url          URL для запроса
     * @param jsonRequest  Данные запроса
     * @param requestId    Номер запроса
     * @param cb           Колбек получения ответа
     */
    
    public final void sendJsonRequest(final String url, final JSONObject jsonRequest,
                                final int requestId, final ResponseCallback cb) {

        h request = new h(
                url,
                jsonRequest,
                new o.b() {
                    @Override
                    public final void a(final Object response) {
                        JSONObject jsonObject = (JSONObject) response;
                        try {
                            // requestId is never passed to h; it is only echoed back so that one
                            // callback can tell apart several requests in flight, such as ids 1
                            // and 2 sent with the same cb.
                            cb.onResponse(jsonObject, requestId);
                        } catch (Exception e) {

                        }
                    }
                },
                new o.a() {
                    @Override
                    public final void a(t error) {
                        // Failures only reach the log under the ERROR tag, and cb is not called,
                        // so the caller gets no reply for that requestId.
                        Log.d("ERROR", error.toString());
                    }
                });

        queue.a(request);
    }
}
